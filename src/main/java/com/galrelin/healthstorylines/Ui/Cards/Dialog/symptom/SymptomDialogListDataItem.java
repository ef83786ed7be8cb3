/*
 * Holds one entry and the symptom name for a row of the dialog list, and reports the symptom type
 * through getType so the row can be identified as a symptom item.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog.symptom;

import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Ui.Storylines.StorylinesDialogListDataItem;

public class SymptomDialogListDataItem extends StorylinesDialogListDataItem{

    private final Entry mEntry;
    private final String mSymptomName;

    public SymptomDialogListDataItem(Entry symptomEntry, String symptomName) {
        mEntry = symptomEntry;
        mSymptomName = symptomName;
    }

    public Entry getEntry() {
        return mEntry;
    }

    public String getSymptomName() {
        return mSymptomName;
    }

    @Override
    public Type getType() {
        return Type.symptom;
    }
}
