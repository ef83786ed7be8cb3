/*
 * Header row holding a name and a color resource id, both fixed at construction and read back by
 * getters; its type is header, ordinal 3.
 */
package com.galrelin.healthstorylines.Ui.Storylines.Adapter.DataItems;

/**
 * DataItem for Header.
 */

public class HeaderDataItem extends BaseDataItem {
    private final String mHeaderName;
    /**
     * Stored exactly as passed; nothing here checks that it names a valid resource.
     */
    private final int mColorResource;

    public HeaderDataItem(String headerName, int colorResource) {
        mHeaderName = headerName;
        mColorResource = colorResource;
    }

    public String getHeaderName() {
        return mHeaderName;
    }

    public int getColorResource() {
        return mColorResource;
    }

    @Override
    public BaseItemType getBaseItemType() {
        return BaseItemType.header;
    }
}
