/*
 * Builds the medication step of a healthy moment. From the quest's objective ids it keeps the
 * medication objectives that have no entry for today, gives each one the earliest of today's
 * reminder times, and shows them one at a time in a HealthyMomentMedicationFragment. The
 * constructor does all reading from disk and the database and fills mMedications once. next() and
 * prev() then move currentMedIndex and push the selected medication into the fragment, which
 * starts from the first item through its arguments.
 */
package com.galrelin.healthstorylines.Ui.Dialog.HealthyMoment.Framework;

import android.content.Context;
import android.os.Bundle;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Reminders;
import com.galrelin.healthstorylines.Sync.Models.Json.HealthyMomentQuestJSON;
import com.galrelin.healthstorylines.Sync.Models.Json.LongListJSON;
import com.galrelin.healthstorylines.Sync.Models.Json.Reminder;
import com.galrelin.healthstorylines.Ui.Cards.CardsHelper;
import com.galrelin.healthstorylines.Ui.Cards.ObjectiveDataHelper;
import com.galrelin.healthstorylines.Ui.Dialog.HealthyMoment.HealthyMomentMedicationFragment;
import com.galrelin.healthstorylines.Ui.Storylines.EntryDataHelper;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class MedicationHealthyMoment extends HealthyMoment {
    public static final String TAG = MedicationHealthyMoment.class.getSimpleName();
    public static final String TYPE = "Medication";




    /**
     * One medication to show: its name, objective remote id and formatted reminder time, which
     * stays null when the objective has no reminders at all.
     */
    private class MedicationObjective {
        public String medication;
        public long id;
        public String reminder_time;

        public MedicationObjective(String medication, long id, String reminder_time) {
            this.medication = medication;
            this.id = id;
            this.reminder_time = reminder_time;
        }
    }


    protected List<MedicationObjective> mMedications = new ArrayList<>();
    /**
     * Index into mMedications of the medication the fragment is showing; 0 matches the initial
     * fragment arguments.
     */
    protected int currentMedIndex = 0;





    public MedicationHealthyMoment(Context context, long id, HealthyMomentQuestJSON questJSON) {
        super(id, questJSON);

        LongListJSON objectiveIDs = questJSON.getObjective_ids();
        //Convert to a set for quick lookup
        Set<Long> objectiveIdsSet = new HashSet<>(objectiveIDs);


        StringBuilder stringBuilder = new StringBuilder();
        for ( Long l : objectiveIDs ) {
            stringBuilder.append(String.valueOf(l));
            stringBuilder.append(",");
        }
        if (stringBuilder.length() > 0) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }


        Map<Long, Reminder> reminders = Reminders.readRemindersMapFromDisk(context);

        Map<Long, List<Entry>> medicationEntries = EntryDataHelper.getEntriesByType(context,
                DateTime.today(TimeZone.getDefault()), 1, 0, "MedicationEntry");



        String[] medicationObjective = {context.getString(R.string.storylines_medication_objective)};
        // Starts from every stored objective of the medication kind; the loop below narrows these
        // by quest id and by today's entries.
        List<Objective> allMedicationObjectivesList = ObjectiveDataHelper.getObjectivesFromDatabase(context, medicationObjective);
        List<Objective> validMedicationObjectivesList = new ArrayList<>();

        for(Objective objective: allMedicationObjectivesList) {
            if(objectiveIdsSet.contains(objective.getRemote_id())  &&
                    !medicationEntries.containsKey(objective.getRemote_id())) {
                //Medication is needed by the healthy moment and has no entry recorded yet
                validMedicationObjectivesList.add(objective);
            }
        }


        // Groups every reminder by objective id, whatever day it is for; below it only decides
        // whether an objective has any reminder at all.
        Map<Long, List<Reminder>> allReminderMap = new HashMap<>();
        for(Reminder reminder: reminders.values()) {
            List<Reminder> reminderList = allReminderMap.get(reminder.getObjectiveId());
            if(reminderList == null) {
                reminderList = new ArrayList<Reminder>();
                allReminderMap.put(reminder.getObjectiveId(), reminderList);
            }
            reminderList.add(reminder);
        }


        // Same grouping, but limited to reminders that CardsHelper counts as due today.
        Map<Long, List<Reminder>> objectiveRemoteIdToReminder = new HashMap<>();
       for(Reminder reminder: reminders.values()) {
            if(CardsHelper.isReminderForToday(reminder)) {
                List<Reminder> medicationReminderList = objectiveRemoteIdToReminder.get(reminder.getObjectiveId());
                if (medicationReminderList == null) {
                    medicationReminderList = new ArrayList<>();
                    objectiveRemoteIdToReminder.put(reminder.getObjectiveId(), medicationReminderList);
                }
                medicationReminderList.add(reminder);
            }
        }


        // Each objective ends one of three ways: reminders today give the earliest time, no
        // reminders at all give a null time, and reminders only on other days leave the objective
        // out of the step.
        for(Objective objective: validMedicationObjectivesList) {
            if(objectiveRemoteIdToReminder.containsKey(objective.getRemote_id())) {
                List<Reminder> reminderList = objectiveRemoteIdToReminder.get(objective.getRemote_id());
                //Use the earliest of today's reminder times
                int time = reminderList.get(0).legacyGetTime();
                if(reminderList.size() > 1) {
                    // For example, legacyGetTime values 900, 730 and 1015 end with time 730, which
                    // getReminderDateString then formats for the fragment.
                    for(int i = 1; i < reminderList.size(); i++) {
                        if(time > reminderList.get(i).legacyGetTime()) {
                            time = reminderList.get(i).legacyGetTime();
                        }
                    }
                }
                mMedications.add(new MedicationObjective(objective.getDetail_name(), objective.getRemote_id(),
                        CardsHelper.getReminderDateString(time)));

            } else {
                 if(allReminderMap.get(objective.getRemote_id()) == null) {
                    mMedications.add(new MedicationObjective(objective.getDetail_name(), objective.getRemote_id(), null));
                }

            }
        }



        mFragment = new HealthyMomentMedicationFragment();

        // An empty list leaves the fragment without arguments; the factory then discards the step
        // because count() is 0.
        if(mMedications.size() > 0) {
            Bundle args = new Bundle();
            args.putString("HS_HEALTHY_MOMENT_INITIAL_MED", mMedications.get(0).medication);
            args.putLong("HS_HEALTHY_MOMENT_INITIAL_OBJECTIVE_ID",  mMedications.get(0).id);
            args.putString("HS_HEALTHY_MOMENT_INITIAL_MED_REMINDER_TIME", mMedications.get(0).reminder_time);
            mFragment.setArguments(args);
        }
    }




    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public boolean hasNext() {
        // False for zero or one medication, since size() - 1 is then -1 or 0.
        return currentMedIndex < mMedications.size() - 1;
    }

    @Override
    public boolean hasPrev() {
        return currentMedIndex > 0;
    }



    @Override
    public void next() {
        // At the last item the index stays put and the fragment is not called, so extra calls have
        // no effect.
        HealthyMomentMedicationFragment medicationFragment = (HealthyMomentMedicationFragment) mFragment;
        if(currentMedIndex < mMedications.size() - 1) {
            ++currentMedIndex;
            MedicationObjective medicationObjective = mMedications.get(currentMedIndex);
            medicationFragment.nextMedication(medicationObjective.medication,
                    medicationObjective.id,  medicationObjective.reminder_time);
        }
    }

    @Override
    public void prev() {
        // At the first item nothing changes and the fragment is not called.
        HealthyMomentMedicationFragment medicationFragment = (HealthyMomentMedicationFragment) mFragment;
        if(currentMedIndex > 0) {
            --currentMedIndex;
            MedicationObjective medicationObjective = mMedications.get(currentMedIndex);
            medicationFragment.previousMedication(medicationObjective.medication,
                    medicationObjective.id,  medicationObjective.reminder_time);
        }
    }

    @Override
    public int count() {
        return mMedications.size();
    }

    public static boolean canHandleType(String type) {
        // Exact, case-sensitive match against TYPE.
        return type.equals(TYPE);
    }



}
