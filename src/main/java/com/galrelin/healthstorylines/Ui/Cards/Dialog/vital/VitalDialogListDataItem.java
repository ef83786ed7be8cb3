/*
 * Row model for the vital entries list: it pairs one entry with the unit used to display it and
 * reports the vital row type, so the list manager can choose how to render it.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog.vital;

import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.HSAPIUnitTools;
import com.galrelin.healthstorylines.Ui.Storylines.StorylinesDialogListDataItem;

public class VitalDialogListDataItem extends StorylinesDialogListDataItem
{
    private final Entry mEntry;
    private final HSAPIUnitTools.UNITS mSelectedUnit;

    public VitalDialogListDataItem(Entry entry, HSAPIUnitTools.UNITS selectedUnit )
    {
        mEntry = entry;
        mSelectedUnit = selectedUnit;
    }

    @Override
    public Type getType()
    {
        return Type.vital;
    }

    public Entry getEntry()
    {
        return mEntry;
    }

    public HSAPIUnitTools.UNITS getSelectedUnit()
    {
        return mSelectedUnit;
    }
}
