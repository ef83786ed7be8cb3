/*
 * Builds the paints for, and draws, the background grid of a view split into equal columns: solid
 * vertical dividers between the columns and one dashed horizontal line. Callers take both paints,
 * the divider offset and the divider padding from resources and pass them into
 * onDrawBackgroundLines, which uses getSectionWidth to space the dividers.
 */
package com.galrelin.healthstorylines.Ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.galrelin.healthstorylines.R;

/**
 * Helper for displaying the background grid using a column divider.
 */
@SuppressWarnings("ALL")
public class BackgroundDividerHelper {

    /**
     * Get the paint for drawing the background stroke.
     */
    public static Paint getBackgroundStrokePaint(Context context) {
        Resources res = context.getResources();
        int mBackgroundStrokeWidth = res
                .getDimensionPixelSize(R.dimen.mood_view_background_stroke_width);

        int mBackgroundStrokeSpacing = res
                .getDimensionPixelSize(R.dimen.mood_view_horizontal_background_stroke_spacing);
        int backgroundLineColor = ContextCompat.getColor(context, R.color.mood_view_background_lines);

        // The dash and the gap both equal the spacing dimension, and phase 0 starts with a dash; a
        // spacing of 4 px gives 4 px dashes with 4 px gaps.
        DashPathEffect pathEffect = new DashPathEffect(new float[]{mBackgroundStrokeSpacing, mBackgroundStrokeSpacing}, 0);

        Paint backgroundStrokePaint = new Paint();
        backgroundStrokePaint.setColor(backgroundLineColor);
        // STROKE is needed because the dashed line is drawn with drawPath, and filling an open
        // two-point path would draw nothing.
        backgroundStrokePaint.setStyle(Paint.Style.STROKE);
        backgroundStrokePaint.setStrokeWidth(mBackgroundStrokeWidth);
        backgroundStrokePaint.setPathEffect(pathEffect);

        return backgroundStrokePaint;
    }

    /**
     * Get the paint for drawing the column divider.
     */
    public static Paint getBackgroundDividerPaint(Context context) {

        int mBackgroundStrokeWidth = context.getResources()
                .getDimensionPixelSize(R.dimen.mood_view_background_stroke_width);

        int backgroundLineColor = ContextCompat.getColor(context, R.color.mood_view_background_lines);

        // The default style is fine here because this paint only goes to drawLine, which ignores
        // style.
        Paint dividerPaint = new Paint();
        dividerPaint.setColor(backgroundLineColor);
        dividerPaint.setStrokeWidth(mBackgroundStrokeWidth);

        return dividerPaint;
    }

    /**
     * @return the number of pixels that the divider should be offset to the left
     */
    public static int getDividerOffset(Context context) {
        // getDimension returns a float in pixels, and the cast truncates it, so 7.8 becomes 7.
        return (int) context.getResources().getDimension(R.dimen.storylines_divider_offset);
    }

    /**
     * Draws the background grid: vertical column dividers and a dashed horizontal line at yPosition.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    public static void onDrawBackgroundLines(Paint dividerPaint, Paint backgroundStrokePaint, View view, Canvas canvas,
                                    int numberOfColumns, int yPosition, int dividerPaddingVertical,
                                    int mDividerOffset) {

        final int paddingLeft = view.getPaddingLeft();
        final int paddingRight = view.getPaddingRight();
        final int width = view.getMeasuredWidth();

        final int paddingTop = view.getPaddingTop();
        final int paddingBottom = view.getPaddingBottom();
        final int height = view.getMeasuredHeight();
        // The dividers run from top to bottom, inset by dividerPaddingVertical inside the view's
        // own padding at each end.
        final int bottom = height - paddingBottom - dividerPaddingVertical;
        final int top = paddingTop + dividerPaddingVertical;

        int sectionWidth = getSectionWidth(view, numberOfColumns);
        // Starting at 1 and stopping before numberOfColumns draws only the inner boundaries. For
        // example, width 400, padding 20 on each side and 4 columns give a section width of 90 and
        // dividers at x = 110, 200 and 290, minus the offset.
        for (int i = 1; i < numberOfColumns; i++) {
            //Add the padding and then offset further to the left.
            int x = sectionWidth * i + paddingLeft - mDividerOffset;
            canvas.drawLine(x, top, x, bottom, dividerPaint);
        }

        Path path = new Path();
        // The line spans the content width, while yPosition is used as given, without adding
        // padding.
        path.moveTo(paddingLeft, yPosition);
        path.lineTo(width - paddingRight, yPosition);
        canvas.drawPath(path, backgroundStrokePaint);

    }

    /**
     * Integer division drops the remainder, leaving up to numberOfColumns - 1 pixels unused at the
     * right; numberOfColumns of zero throws ArithmeticException.
     */
    public static int getSectionWidth(View view, int numberOfColumns) {
        int width = view.getMeasuredWidth();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();

        int effectiveWidth = width - paddingLeft - paddingRight;
        return effectiveWidth / numberOfColumns;
    }

    public static int getDividerPadding(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.mood_view_divider_padding);
    }
}
