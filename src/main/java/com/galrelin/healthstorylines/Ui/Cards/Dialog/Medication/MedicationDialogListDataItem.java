package com.galrelin.healthstorylines.Ui.Cards.Dialog.Medication;

import com.galrelin.healthstorylines.Sync.Models.Native.MedicationEntry;
import com.galrelin.healthstorylines.Ui.Storylines.StorylinesDialogListDataItem;

/**
 * List data for one medication entry of a day.
 */
public class MedicationDialogListDataItem extends StorylinesDialogListDataItem {

    private final MedicationEntry mEntry;
    private final String mMedicationName;

    public MedicationDialogListDataItem(MedicationEntry entry, String medicationName) {
        mEntry = entry;
        mMedicationName = medicationName;
    }

    public MedicationEntry getEntry() {
        return mEntry;
    }

    public String getMedicationName() {
        return mMedicationName;
    }

    @Override
    public Type getType() {
        return Type.medication;
    }
}
