package com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.Medication;

import com.galrelin.healthstorylines.Sync.Models.Json.Reminder;
import com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.CardContainerItem;

import java.util.HashMap;
import java.util.Map;

/**
 * The medications due at one reminder time (HHMM; -1 for those without a reminder), with the
 * reminder of each, keyed by the objective's remote id.
 */
public class MedicationCardContainerItem extends CardContainerItem {
    private int mMedicationTime = -1;
    private Map<Long, Reminder> mObjectiveRemoteIdToReminder = new HashMap<>();

    public MedicationCardContainerItem() {
        setCardContainerItemType(CardContainerItemType.Medication);
    }

    public MedicationCardContainerItem(MedicationCardContainerItem item) {
        super(item);
        setCardContainerItemType(CardContainerItemType.Medication);
        mMedicationTime = item.getMedicationTime();
        mObjectiveRemoteIdToReminder = new HashMap<>(item.mObjectiveRemoteIdToReminder);
    }

    public int getMedicationTime() {
        return mMedicationTime;
    }

    public void setMedicationTime(int medicationTime) {
        mMedicationTime = medicationTime;
    }

    public void addReminder(Reminder reminder) {
        mObjectiveRemoteIdToReminder.put(reminder.getObjectiveId(), reminder);
    }

    /**
     * Null for a medication without a reminder at this time.
     */
    public Reminder getReminder(long objectiveRemoteId) {
        return mObjectiveRemoteIdToReminder.get(objectiveRemoteId);
    }

    /**
     * Two groups of the same medications at different times are different items.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o) && o instanceof MedicationCardContainerItem
                && ((MedicationCardContainerItem) o).getMedicationTime() == mMedicationTime;
    }
}
