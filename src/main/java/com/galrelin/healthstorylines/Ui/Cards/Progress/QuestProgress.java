/*
 * Groups the progress items recorded for one quest and counts completed actions across several
 * quests.
 */
package com.galrelin.healthstorylines.Ui.Cards.Progress;

import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Quest;

import java.util.ArrayList;
import java.util.List;

public class QuestProgress {
    private Quest mQuest;
    /**
     * The getter returns this list itself, so callers that sort it, as ProgressListView does,
     * reorder it here.
     */
    private List<ProgressItem> mProgressItems = new ArrayList<>();

    public void setQuest(Quest quest){
        mQuest = quest;
    }

    public Quest getQuest(){
        return mQuest;
    }

    /**
     * Title and remote id are both read from the quest, so setQuest must be called before either
     * getter.
     */
    public String getQuestTitle(){
        return mQuest.getTitle();
    }

    public void addProgressItem(ProgressItem progressItem){
        mProgressItems.add(progressItem);
    }

    public List<ProgressItem> getProgressItems(){
        return mProgressItems;
    }

    public void setProgressItems(List<ProgressItem> progressItems){
        mProgressItems = progressItems;
    }

    public int getCount(){
        return mProgressItems.size();
    }

    public Long getQuestRemoteId(){
        return mQuest.getRemote_id();
    }

    /**
     * Counts distinct objectives per quest, using ProgressItem.equals on remote objective ids, and
     * sums the counts. Example: one quest with items for objectives 7, 7 and 9 and another with
     * objective 7 gives 2 + 1 = 3.
     */
    public static int getActionCompleted(List<QuestProgress> questProgresses){
        int actionCompleted = 0;
        for(QuestProgress questProgress : questProgresses){
            List<ProgressItem> count = new ArrayList<>();
            List<ProgressItem> progressItems = questProgress.getProgressItems();
            for(ProgressItem progressItem:progressItems){
                if(!count.contains(progressItem)){
                    count.add(progressItem);
                }
            }
            actionCompleted += count.size();
        }
        return actionCompleted;
    }
}
