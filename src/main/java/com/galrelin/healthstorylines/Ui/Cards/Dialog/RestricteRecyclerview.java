/*
 * Caps a RecyclerView's height at half the display height. On every measure pass it reads the
 * display size into a reused Point and replaces the incoming height spec with an AT_MOST bound.
 * The width spec is passed through unchanged.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.WindowManager;

public class RestricteRecyclerview extends RecyclerView {

    private final Context mContext;
    private Point mSize  = new Point();

    public RestricteRecyclerview(Context context) {
        super(context);
        mContext = context;
    }

    public RestricteRecyclerview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public RestricteRecyclerview(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext  = context;
    }


    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {

        WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);

        // The parent's own height spec is thrown away. On a display 1920 pixels tall the list can
        // grow to at most 960 pixels, and it shrinks when fewer items need less.
        wm.getDefaultDisplay().getSize(mSize);

        //Limit the height to at most half of the screen
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(mSize.y/2, MeasureSpec.AT_MOST));
    }
}
