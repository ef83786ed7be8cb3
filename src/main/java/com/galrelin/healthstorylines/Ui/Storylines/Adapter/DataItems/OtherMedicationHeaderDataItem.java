/*
 * A header row with no data of its own; only its type, otherMedicationHeader with ordinal 0, sets
 * its view type.
 */
package com.galrelin.healthstorylines.Ui.Storylines.Adapter.DataItems;

/**
 * DataItem for Medications headers.
 */

public class OtherMedicationHeaderDataItem extends BaseDataItem{
    @Override
    public BaseItemType getBaseItemType() {
        return BaseItemType.otherMedicationHeader;
    }
}
