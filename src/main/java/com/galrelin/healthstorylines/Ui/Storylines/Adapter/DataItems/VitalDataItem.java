/*
 * Vital-sign row combining an objective, a blue flag, a unit from HSAPIUnitTools and entries
 * grouped as a list of lists. Values are set once and returned as given, and the type is always
 * vital, ordinal 7.
 */
package com.galrelin.healthstorylines.Ui.Storylines.Adapter.DataItems;

import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.Sync.HSAPIUnitTools;

import java.util.List;

/**
 * DataItem for Vital Data which maps to a single
 * item in the Storylines RecyclerView.
 */

public class VitalDataItem extends BaseDataItem {
    private final Objective mObjective;
    /**
     * Plain flag fixed at construction; this class derives nothing from it.
     */
    private final boolean mIsBlue;
    /**
     * The unit is kept alongside the entries; no conversion of entry values happens in this class.
     */
    private final HSAPIUnitTools.UNITS mUnit;
    private final List<List<Entry>> mEntriesMultiple;

    public VitalDataItem(final Objective objective,
                         final boolean isBlue,
                         final HSAPIUnitTools.UNITS unit,
                         final List<List<Entry>> entriesMultiple) {
        mObjective = objective;
        mIsBlue = isBlue;
        mUnit = unit;
        mEntriesMultiple = entriesMultiple;
    }

    @Override
    public BaseItemType getBaseItemType() {
        return BaseItemType.vital;
    }

    public Objective getObjective() {
        return mObjective;
    }

    public boolean isBlue() {
        return mIsBlue;
    }

    public HSAPIUnitTools.UNITS getUnit() {
        return mUnit;
    }

    public List<List<Entry>> getEntriesMultiple() {
        return mEntriesMultiple;
    }
}
