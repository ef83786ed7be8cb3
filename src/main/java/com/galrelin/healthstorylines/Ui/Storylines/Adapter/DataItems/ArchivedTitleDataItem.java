/*
 * A title row that reuses TitleDataItem's stored text but reports archivedTitle, ordinal 2,
 * instead of title, ordinal 4.
 */
package com.galrelin.healthstorylines.Ui.Storylines.Adapter.DataItems;

/**
 * DataItem for Archived Title Text Item.
 */

public class ArchivedTitleDataItem extends TitleDataItem {
    public ArchivedTitleDataItem(String title) {
        super(title);
    }

    @Override
    public BaseItemType getBaseItemType() {
        return BaseItemType.archivedTitle;
    }
}
