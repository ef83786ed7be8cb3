package com.galrelin.healthstorylines.Ui.Storylines.Adapter.DataItems;

/**
 * DataItem for View More Item.
 */

public class ViewMoreDataItem extends BaseDataItem {
    @Override
    public BaseItemType getBaseItemType() {
        // Has no fields. The row's content comes from its layout only.
        return BaseItemType.view_more;
    }
}
