/*
 * Title row holding one text string; ArchivedTitleDataItem reuses the text and only changes the
 * reported type.
 */
package com.galrelin.healthstorylines.Ui.Storylines.Adapter.DataItems;

/**
 * DataItem for Title Text Item.
 */

public class TitleDataItem extends BaseDataItem {
    private final String mTitle;

    public TitleDataItem(String title) {
        mTitle = title;
    }

    @Override
    public BaseItemType getBaseItemType() {
        return BaseItemType.title;
    }

    public String getTitle() {
        return mTitle;
    }
}
