/*
 * Collects StorylinesMedication rows that share one objective id and quest id, keeping them in
 * insertion order. The group-level accessors derive their results from those rows, either from the
 * first row that has a value or from all rows.
 */
package com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Views;

import java.util.ArrayList;
import java.util.List;

public class StorylinesMedicationObjectiveGroup {
    /**
     * Primitive longs, fixed at construction; each added medication is not checked against them.
     */
    private final long mObjectiveRemoteId;
    private final long mQuestRemoteId;
    private final List<StorylinesMedication> mStorylineMedications;

    public StorylinesMedicationObjectiveGroup(long objectiveRemoteId, long questRemoteId) {
        mStorylineMedications = new ArrayList<>();

        mObjectiveRemoteId = objectiveRemoteId;
        mQuestRemoteId = questRemoteId;
    }

    public long getObjectiveRemoteId() {
        return mObjectiveRemoteId;
    }

    public long getQuestRemoteId() { return mQuestRemoteId; }

    /**
     * Null medications are silently dropped, so they never reach the loops below.
     */
    public void add(StorylinesMedication storylinesMedication) {
        if (storylinesMedication != null) {
            mStorylineMedications.add(storylinesMedication);
        }
    }

    /**
     * Returns the first non-null display name in insertion order, or null if the group is empty or
     * every name is null.
     */
    public String getDisplayName() {
        for (StorylinesMedication storylinesMedication : mStorylineMedications) {
            String displayName = storylinesMedication.getDisplayName();

            if (displayName != null) {
                return displayName;
            }
        }

        return null;
    }

    // The first medication decides the repeat type of the whole group
    public boolean isWeekly() {
        // The loop body returns on its first pass, so an empty group falls through to false.
        for (StorylinesMedication storylinesMedication : mStorylineMedications) {
            return storylinesMedication.isWeekly();
        }
        return false;
    }

    /**
     * Keeps duplicates and insertion order and skips null day numbers. Two rows with days 2 and 2
     * plus one with null give [2, 2].
     */
    public List<Integer> getDayNumbers() {
        List<Integer> dayNumbers = new ArrayList<>();
        for (StorylinesMedication storylinesMedication : mStorylineMedications) {
            Integer dayNumber = storylinesMedication.getDayNumber();

            if (dayNumber != null) {
                dayNumbers.add(dayNumber);
            }
        }
        return dayNumbers;
    }

    /**
     * Same first-row rule as isWeekly: only the first medication's repeat type counts, and an
     * empty group gives false.
     */
    public boolean isMonthly(){
        for (StorylinesMedication storylinesMedication : mStorylineMedications) {
            return storylinesMedication.isMonthly();
        }
        return false;
    }
}
