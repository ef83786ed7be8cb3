/*
 * Line chart view that paints background dividers behind the chart. Both constructors call init,
 * which reads the paints, divider offset, column count and two padding sizes once; onDraw hands
 * them to BackgroundDividerHelper and then lets the base chart draw.
 */
package com.galrelin.healthstorylines.Ui.Storylines;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.db.chart.view.LineChartView;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Ui.BackgroundDividerHelper;
import com.galrelin.healthstorylines.Ui.CalendarEntryFragment;

public class DailyVitalsView extends LineChartView {
    private Paint mBackgroundStrokePaint;
    private Paint mBackgroundDividerPaint;
    private int mDividerOffset;
    private int mNumberOfColumns;
    private int mBorderPaddingTop;
    private int mDividerPadding;

    public DailyVitalsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DailyVitalsView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mBackgroundStrokePaint = BackgroundDividerHelper.getBackgroundStrokePaint(context);
        mBackgroundDividerPaint = BackgroundDividerHelper.getBackgroundDividerPaint(context);
        mDividerOffset = BackgroundDividerHelper.getDividerOffset(context);
        // The column count is read once when the view is built, so it does not follow later size
        // changes of the view.
        mNumberOfColumns = CalendarEntryFragment.calculateNumberOfColumns(context);
        Resources resources = context.getResources();
        mBorderPaddingTop = (int) resources.getDimension(R.dimen.storylines_daily_vitals_background_padding_top);
        mDividerPadding = (int) resources.getDimension(R.dimen.storyline_daily_vital_divider_padding);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Background lines are drawn before super.onDraw so the chart's lines and points land on
        // top of them; reversing the order would cover the chart with the dividers.
        BackgroundDividerHelper.onDrawBackgroundLines(mBackgroundDividerPaint, mBackgroundStrokePaint, this, canvas, mNumberOfColumns, mBorderPaddingTop, mDividerPadding, mDividerOffset);
        super.onDraw(canvas);
    }
}
