/*
 * Medication row for the archived section that keeps all of MedicationDataItem's data and getters
 * and changes only the type it reports.
 */
package com.galrelin.healthstorylines.Ui.Storylines.Adapter.DataItems;

import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Views.StorylinesMedicationObjectiveGroup;
import com.galrelin.healthstorylines.Sync.Models.Native.MedicationEntry;

import java.util.List;

/**
 * DataItem for Archived Medication Data.
 */

public class ArchivedMedicationDataItem extends MedicationDataItem {
    public ArchivedMedicationDataItem(List<List<MedicationEntry>> medicationEntries, StorylinesMedicationObjectiveGroup medicationObjectiveGroup, String reminderTime) {
        super(medicationEntries, medicationObjectiveGroup, reminderTime);
    }

    /**
     * Returns archivedMedication, ordinal 8, not medication, ordinal 9, so a row with the same
     * data still gets its own view type.
     */
    @Override
    public BaseItemType getBaseItemType() {
        return BaseItemType.archivedMedication;
    }
}
