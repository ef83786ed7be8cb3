/*
 * Stand-in for WilliamChart 2.x's com.db.chart.model.Point (not served by any registry):
 * a labelled value, drawn as a dot once one of its setters has been called.
 */
package com.db.chart.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class Point {
    final String mLabel;
    final float mValue;
    boolean mVisible;
    int mColor = Color.BLACK;
    int mStrokeColor = Color.BLACK;
    float mStrokeThickness;
    float mRadius = 5;
    float mShadowRadius, mShadowDx, mShadowDy;
    int mShadowColor;

    public Point(String label, float value) {
        mLabel = label;
        mValue = value;
    }

    public void setColor(int color) {
        mVisible = true;
        mColor = color;
    }

    public void setStrokeColor(int color) {
        mVisible = true;
        mStrokeColor = color;
    }

    public void setStrokeThickness(float thickness) {
        mVisible = true;
        mStrokeThickness = thickness;
    }

    public void setRadius(float radius) {
        mVisible = true;
        mRadius = radius;
    }

    public void setShadow(float radius, float dx, float dy, int color) {
        mVisible = true;
        mShadowRadius = radius;
        mShadowDx = dx;
        mShadowDy = dy;
        mShadowColor = color;
    }

    void draw(Canvas canvas, float x, float y) {
        if (!mVisible) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (mShadowRadius > 0) {
            paint.setShadowLayer(mShadowRadius, mShadowDx, mShadowDy, mShadowColor);
        }
        paint.setColor(mColor);
        canvas.drawCircle(x, y, mRadius, paint);
        if (mStrokeThickness > 0) {
            paint.clearShadowLayer();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(mStrokeThickness);
            paint.setColor(mStrokeColor);
            canvas.drawCircle(x, y, mRadius, paint);
        }
    }
}
