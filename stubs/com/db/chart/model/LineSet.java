/*
 * Stand-in for WilliamChart 2.x's com.db.chart.model.LineSet (not served by any registry):
 * the points of one line with its colour, fill, thickness, smoothing, shadow and drawn range.
 */
package com.db.chart.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * WilliamChart's LineSet only holds data and its chart view draws it; this stub's draw paints the
 * line itself, spacing x over all points even when beginAt or endAt trims the range, and scaling y
 * linearly from min at the bottom to max at the top.
 */
public class LineSet {
    final List<Point> mPoints = new ArrayList<>();
    int mColor = Color.BLACK;
    int mFillColor;
    boolean mHasFill;
    float mThickness = 4;
    boolean mSmooth;
    int mBegin;
    int mEnd;
    float mShadowRadius, mShadowDx, mShadowDy;
    int mShadowColor;

    public LineSet(String[] labels, float[] values) {
        for (int i = 0; i < labels.length; i++) {
            mPoints.add(new Point(labels[i], values[i]));
        }
        mEnd = mPoints.size();
    }

    public int size() {
        return mPoints.size();
    }

    public String getLabel(int index) {
        return mPoints.get(index).mLabel;
    }

    public Point getEntry(int index) {
        return mPoints.get(index);
    }

    public void setFill(int color) {
        mHasFill = true;
        mFillColor = color;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setThickness(float thickness) {
        mThickness = thickness;
    }

    public void setSmooth(boolean smooth) {
        mSmooth = smooth;
    }

    public void beginAt(int index) {
        mBegin = index;
    }

    public void endAt(int index) {
        mEnd = index;
    }

    public void setShadow(float radius, float dx, float dy, int color) {
        mShadowRadius = radius;
        mShadowDx = dx;
        mShadowDy = dy;
        mShadowColor = color;
    }

    /** Draws the points [begin, end) into the plot rectangle, y linear from min (bottom) to max (top). */
    public void draw(Canvas canvas, RectF plot, float min, float max) {
        int end = Math.min(mEnd, mPoints.size());
        if (end - mBegin < 1) {
            return;
        }
        float[] xs = new float[end];
        float[] ys = new float[end];
        for (int i = mBegin; i < end; i++) {
            xs[i] = mPoints.size() < 2 ? plot.centerX() : plot.left + i * plot.width() / (mPoints.size() - 1);
            ys[i] = plot.bottom - plot.height() * (mPoints.get(i).mValue - min) / (max - min);
        }
        Path line = new Path();
        line.moveTo(xs[mBegin], ys[mBegin]);
        for (int i = mBegin + 1; i < end; i++) {
            if (mSmooth) {
                float midX = (xs[i - 1] + xs[i]) / 2;
                line.cubicTo(midX, ys[i - 1], midX, ys[i], xs[i], ys[i]);
            } else {
                line.lineTo(xs[i], ys[i]);
            }
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (mHasFill) {
            Path fill = new Path(line);
            fill.lineTo(xs[end - 1], plot.bottom);
            fill.lineTo(xs[mBegin], plot.bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(mFillColor);
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(mColor);
        paint.setStrokeWidth(mThickness);
        if (mShadowRadius > 0) {
            paint.setShadowLayer(mShadowRadius, mShadowDx, mShadowDy, mShadowColor);
        }
        canvas.drawPath(line, paint);
        for (int i = mBegin; i < end; i++) {
            mPoints.get(i).draw(canvas, xs[i], ys[i]);
        }
    }
}
