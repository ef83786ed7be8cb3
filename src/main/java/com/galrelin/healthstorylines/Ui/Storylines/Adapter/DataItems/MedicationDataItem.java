/*
 * Medication row for the Storylines list that stores entries grouped as a list of lists, the
 * objective group they belong to and a reminder time, all fixed at construction.
 * ArchivedMedicationDataItem extends it and only overrides the reported type, so every getter here
 * serves both rows.
 */
package com.galrelin.healthstorylines.Ui.Storylines.Adapter.DataItems;

import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Views.StorylinesMedicationObjectiveGroup;
import com.galrelin.healthstorylines.Sync.Models.Native.MedicationEntry;

import java.util.List;

/**
 * DataItem for Medication Data which maps to a single
 * item in the Storylines RecyclerView.
 */

public class MedicationDataItem extends BaseDataItem {
    /**
     * The nested list is assigned directly, not copied, so changes the caller makes to it after
     * construction show through getMedicationEntries.
     */
    private final List<List<MedicationEntry>> mMedicationEntries;
    private final StorylinesMedicationObjectiveGroup mMedicationObjectiveGroup;
    /**
     * Kept as text; no parsing or format check happens here.
     */
    private final String mReminderTime;

    public MedicationDataItem(final List<List<MedicationEntry>> medicationEntries,
                              final StorylinesMedicationObjectiveGroup medicationObjectiveGroup,
                              final String reminderTime) {
        mMedicationEntries = medicationEntries;
        mMedicationObjectiveGroup = medicationObjectiveGroup;
        mReminderTime = reminderTime;
    }

    @Override
    public BaseItemType getBaseItemType() {
        return BaseItemType.medication;
    }

    public List<List<MedicationEntry>> getMedicationEntries() {
        return mMedicationEntries;
    }

    public StorylinesMedicationObjectiveGroup getmMedicationObjectiveGroup() {
        return mMedicationObjectiveGroup;
    }

    public String getReminderTime() {
        return mReminderTime;
    }
}
