/*
 * Holds the header text for the archived medication section, set once at construction, and reports
 * archivedMedicationHeader, whose ordinal 1 becomes its view type.
 */
package com.galrelin.healthstorylines.Ui.Storylines.Adapter.DataItems;

/**
 * DataItem for Archived Medications headers.
 */

public class ArchivedMedicationHeaderDataItem extends BaseDataItem {
    private final String mHeaderName;

    public ArchivedMedicationHeaderDataItem(String headerName) {
        mHeaderName = headerName;
    }

    public String getHeaderName() {
        return mHeaderName;
    }

    @Override
    public BaseItemType getBaseItemType() {
        return BaseItemType.archivedMedicationHeader;
    }
}
