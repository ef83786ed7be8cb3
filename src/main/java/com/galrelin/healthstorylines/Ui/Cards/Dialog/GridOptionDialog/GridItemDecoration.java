/*
 * Draws gray grid divider lines under the items of a RecyclerView. The lines are spaced evenly
 * over the whole canvas rather than following item bounds.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog.GridOptionDialog;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;

import com.galrelin.healthstorylines.R;

public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;

    public GridItemDecoration(int spanCount) {
        this.spanCount = spanCount;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);

        float cw = c.getWidth();
        float ch = c.getHeight();
        // Lines stop one thirtieth of the canvas width short of each edge, e.g. 15 px on a 450 px
        // canvas.
        float padding = cw / 30;

        Paint paintStroke = new Paint();
        paintStroke.setColor(ContextCompat.getColor(parent.getContext(), R.color.lighter_gray));
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setStrokeWidth(3);

        // Row count comes from the attached child views, rounded up. For example, 5 children in 2
        // columns give 3 rows, so horizontal lines fall at ch/3 and 2ch/3, and the single vertical
        // line falls at cw/2.
        int rows = (int) Math.ceil(parent.getChildCount() / (double) spanCount);

        //draw horizontal lines
        for (int i = 1; i < rows; i++) {
            c.drawLine(padding, (ch / rows) * i, cw - padding, (ch / rows) * i, paintStroke);
        }

        // draw vertical lines
        for (int i = 1; i < spanCount; i++) {
            c.drawLine(i * (cw / spanCount), padding, i * (cw / spanCount), ch - padding, paintStroke);
        }

    }
}
