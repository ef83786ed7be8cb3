/*
 * Symptom row holding the symptom's Objective, a display name and entries grouped as a list of
 * lists; all are set once and exposed through getters, with the type fixed to symptom, ordinal 6.
 */
package com.galrelin.healthstorylines.Ui.Storylines.Adapter.DataItems;

import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;

import java.util.List;

/**
 * DataItem for Symptom Data which maps to a single
 * item in the Storylines RecyclerView.
 */

public class SymptomDataItem extends BaseDataItem {
    private final Objective mSymptomObjective;
    /**
     * Stored separately from the objective; nothing here derives it from the objective or checks
     * it against it.
     */
    private final String mSymptomName;
    private final List<List<Entry>> mEntries;

    public SymptomDataItem(final Objective symptomObjective,
                           final String symptomName,
                           final List<List<Entry>> entries) {
        mSymptomObjective = symptomObjective;
        mSymptomName = symptomName;
        mEntries = entries;
    }

    @Override
    public BaseItemType getBaseItemType() {
        return BaseItemType.symptom;
    }

    public Objective getSymptomObjective() {
        return mSymptomObjective;
    }

    public String getSymptomName() {
        return mSymptomName;
    }

    public List<List<Entry>> getEntries() {
        return mEntries;
    }
}
