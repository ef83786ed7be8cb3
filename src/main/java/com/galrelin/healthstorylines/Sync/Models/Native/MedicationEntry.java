/*
 * Specializes Entry for medication records. It fixes the type to "MedicationEntry" and stores
 * taken or skipped status as the entry's numeric value, 0 for taken and 2 for skipped. It reads
 * the status back by comparing that value within a tolerance. The setters return this so calls can
 * be chained, and clear resets status, text and value.
 */
package com.galrelin.healthstorylines.Sync.Models.Native;

import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;

/**
 * Represents a medication entry tagged to an objective.
 */
public class MedicationEntry extends Entry {

    public static final String TYPE = "MedicationEntry";
    /**
     * Used by isSkipped and isTaken: a stored value of 2.004 counts as skipped, while 1.98 matches
     * neither status.
     */
    public static final double ROUNDING_ERROR_TOLLERANCE = 0.01;

    /**
     * Set only through setStatus and nulled by clear; the Entry copy constructor leaves it null,
     * so the status checks rely on the numeric value instead.
     */
    private MedicationEntryStatus mStatus;

    public enum MedicationEntryStatus {
        TAKEN(0),
        SKIPPED(2);
        private final int value;

        MedicationEntryStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public MedicationEntry(final long objectiveRemoteId) {
        setObjective_remote_id(objectiveRemoteId);
        setType(TYPE);
    }

    public MedicationEntry(final long objectiveRemoteId, final MedicationEntryStatus status, final String inputText, String reminderTimeDateString) {
        setObjective_remote_id(objectiveRemoteId);
        setType(TYPE);
        setStatus(status);
        // A null or empty input leaves the text unset rather than storing an empty string.
        if (!(inputText == null || inputText.isEmpty())) {
            setText(inputText);
        }
        setReminder_time(reminderTimeDateString);
    }

    /**
     * Use this constructor to create a {@link MedicationEntry} from the superclass {@link Entry}.
     */
    public MedicationEntry(Entry entry) {
        super(entry);
        setType(TYPE);
    }

    public MedicationEntry setObjectiveRemoteId(long objectiveRemoteId) {
        setObjective_remote_id(objectiveRemoteId);
        return this;
    }

    @Override
    public MedicationEntry setText(String text) {
        super.setText(text);
        return this;
    }

    public MedicationEntry setStatus(MedicationEntryStatus status) {
        mStatus = status;
        // The status is persisted only through the numeric value, which is what isTaken and
        // isSkipped read.
        setValue(mStatus.getValue());
        return this;
    }

    @Override
    public MedicationEntry setReminder_time(String reminder_time) {
        super.setReminder_time(reminder_time);
        return this;
    }

    /**
     * Clears the underlying data in {@link MedicationEntry}.
     */
    public MedicationEntry clear() {
        mStatus = null;
        super.setText(null);
        // -1 is more than the tolerance away from both 0 and 2, so after clear both isTaken and
        // isSkipped return false.
        setValue(-1);
        return this;
    }

    public boolean isSkipped() {
        double value = getValue();
        double requiredStatus = MedicationEntryStatus.SKIPPED.getValue();

        // With value 2.0 and SKIPPED at 2, the difference of 0 is within 0.01, so this returns
        // true.
        if (Math.abs(value - requiredStatus) <= ROUNDING_ERROR_TOLLERANCE) {
            return true;
        }
        return false;
    }

    public boolean isTaken() {
        double value = getValue();
        double requiredStatus = MedicationEntryStatus.TAKEN.getValue();

        if (Math.abs(value - requiredStatus) <= ROUNDING_ERROR_TOLLERANCE) {
            return true;
        }
        return false;
    }
}
