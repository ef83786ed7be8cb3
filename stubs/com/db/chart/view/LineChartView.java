/*
 * Stand-in for WilliamChart 2.x's com.db.chart.view.LineChartView (not served by any registry):
 * draws each line set inside the view's padding, x spread evenly over the points and y linear
 * between the axis border values, with fill, smoothing, shadow and dots. No axes or labels.
 */
package com.db.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.db.chart.model.LineSet;
import com.db.chart.renderer.AxisRenderer;

import java.util.ArrayList;
import java.util.List;

public class LineChartView extends View {
    private final List<LineSet> mData = new ArrayList<>();
    private float mBorderSpacing;
    private float mMinValue = 0;
    private float mMaxValue = 1;
    private boolean mShown;

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChartView(Context context) {
        super(context);
    }

    public void dismiss() {
        mData.clear();
        mShown = false;
        invalidate();
    }

    public void addData(LineSet set) {
        mData.add(set);
    }

    public void setBorderSpacing(float spacing) {
        mBorderSpacing = spacing;
    }

    public void setXLabels(AxisRenderer.LabelPosition position) {
    }

    public void setYLabels(AxisRenderer.LabelPosition position) {
    }

    public void setXAxis(boolean hasAxis) {
    }

    public void setYAxis(boolean hasAxis) {
    }

    public void setAxisBorderValues(int minValue, int maxValue) {
        mMinValue = minValue;
        mMaxValue = maxValue;
    }

    public void show() {
        mShown = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mShown) {
            return;
        }
        RectF plot = new RectF(getPaddingLeft() + mBorderSpacing, getPaddingTop(),
                getWidth() - getPaddingRight() - mBorderSpacing, getHeight() - getPaddingBottom());
        for (LineSet set : mData) {
            set.draw(canvas, plot, mMinValue, mMaxValue);
        }
    }
}
