/*
 * Callback that reports a FiveDaysStorylinesFragment's page and scroll offset.
 */
package com.galrelin.healthstorylines.Ui.Storylines;

public interface OnPageAdapterScrollPositionSyncListener {
    void onScrollPositionChange(FiveDaysStorylinesFragment source, int page, int offset);
}
