/*
 * Spaces list items by a full margin left and right and half a margin top and bottom, so
 * neighbours are a full margin apart, while the list's outer top and bottom get the full margin.
 */
package com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int mOffset;

    public VerticalSpaceItemDecoration(int verticalMargin) {
        mOffset = verticalMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With offset 16, neighbours each give 8, making 16 between them; in a one-item list only
        // the top becomes 16, since the else-if skips the bottom.
        outRect.top = mOffset / 2;
        outRect.bottom = mOffset /2;
        outRect.left = mOffset;
        outRect.right = mOffset;
        // Add top margin only for the first item to avoid double space between items
        if(parent.getChildAdapterPosition(view) == 0) {
            outRect.top = mOffset;
        } else if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() -1) {
            outRect.bottom = mOffset;
        }
    }
}
