/*
 * Quest progress for a medication, holding a reminder time where -1 marks progress without a
 * reminder. The static helpers work on a mixed QuestProgress list. One indexes medication progress
 * that has a reminder by its time, and one picks the reminder-less entry. The third rebuilds the
 * list with one medication progress per reminder time, with duplicate items removed, followed by
 * the reminder-less medication entries and all non-medication progress.
 */
package com.galrelin.healthstorylines.Ui.Cards.Progress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MedicationQuestProgress extends QuestProgress{

    private int mMedicationTime;

    public void setMedicationTime(int medicationTime){
        mMedicationTime = medicationTime;
    }

    public int getMedicationTime(){
        return mMedicationTime;
    }

    /**
     * Only medication entries with a time other than -1 are kept. When two share a time, the later
     * one in the list overwrites the earlier one; for example [A at 480, B at 480] maps 480 to B.
     */
    public static Map<Integer, MedicationQuestProgress> getReminderTimeToQuestProgress(List<QuestProgress> medicationQuestProgresses){
        List<MedicationQuestProgress> questProgresses = new ArrayList<>();
        for(QuestProgress questProgress: medicationQuestProgresses){
            if(questProgress instanceof MedicationQuestProgress){
                if(((MedicationQuestProgress) questProgress).getMedicationTime() != -1){
                    questProgresses.add((MedicationQuestProgress) questProgress);
                }
            }
        }
        Map<Integer, MedicationQuestProgress> reminderTimeToQuestProgress = new HashMap<>();
        for(MedicationQuestProgress medicationQuestProgress : questProgresses){
            reminderTimeToQuestProgress.put(medicationQuestProgress.getMedicationTime(), medicationQuestProgress);
        }
        return reminderTimeToQuestProgress;
    }

    /**
     * If several entries have no reminder, the last one in the list is returned; null if there are
     * none.
     */
    public static MedicationQuestProgress getNoReminderQuestProgress(List<QuestProgress> medicationQuestProgresses){
        MedicationQuestProgress questProgressToReturn = null;
        for(QuestProgress questProgress : medicationQuestProgresses){
            if(questProgress instanceof MedicationQuestProgress){
                if(((MedicationQuestProgress) questProgress).getMedicationTime() == -1){
                    questProgressToReturn = (MedicationQuestProgress)questProgress;
                }
            }
        }
        return questProgressToReturn;
    }

    /**
     * Medication entries that share a reminder time collapse to the last one, and the items of the
     * dropped entries are not merged in. Rebuilt entries come first in HashMap key order, not
     * input order, and the rest follow in input order.
     */
    public static List<QuestProgress> removeDuplicateMedicationEntries(List<QuestProgress> questProgresses){

        List<QuestProgress> questProgressesToReturn = new ArrayList<>();
        Map<Integer, MedicationQuestProgress> reminderTimeToQuestProgress = getReminderTimeToQuestProgress(questProgresses);
        for(int time : reminderTimeToQuestProgress.keySet()){
            MedicationQuestProgress medicationQuestProgress = reminderTimeToQuestProgress.get(time);

            List<ProgressItem> progressItemsToReturn = new ArrayList<>();
            List<ProgressItem> progressItems = medicationQuestProgress.getProgressItems();
            for(ProgressItem progressItem : progressItems){
                // Duplicates are judged by ProgressItem.equals, and the first occurrence of each
                // is kept in its original order.
                if(!progressItemsToReturn.contains(progressItem)){
                    progressItemsToReturn.add(progressItem);
                }
            }

            // A fresh object is built, so the input progress is not changed, but the progress
            // items and quest are shared with it.
            MedicationQuestProgress medicationQuestProgressToReturn = new MedicationQuestProgress();
            medicationQuestProgressToReturn.setMedicationTime(medicationQuestProgress.getMedicationTime());
            medicationQuestProgressToReturn.setQuest(medicationQuestProgress.getQuest());

            for(ProgressItem progressItem : progressItemsToReturn){
                medicationQuestProgressToReturn.addProgressItem(progressItem);
            }

            questProgressesToReturn.add(medicationQuestProgressToReturn);

        }

        // Every reminder-less medication entry is appended unchanged, without item deduplication,
        // along with every non-medication entry.
        for(QuestProgress questProgress : questProgresses){
            if(questProgress instanceof MedicationQuestProgress){
                if(((MedicationQuestProgress) questProgress).getMedicationTime() == -1){
                    questProgressesToReturn.add(questProgress);
                }
            } else {
                questProgressesToReturn.add(questProgress);
            }
        }

        return questProgressesToReturn;
    }
}
