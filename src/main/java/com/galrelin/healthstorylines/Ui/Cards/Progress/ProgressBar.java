/*
 * Pill-shaped white progress bar with a ProgressBarThumb child that slides right to mark progress
 * from 0 to 100. setProgress stores the target in mProgress. updateProgress then either jumps the
 * thumb and fill at once or animates both over 300 ms. onDraw draws the outline and fills the
 * track white from the current drawn value to the right end. mProgressBarOldValue is the value the
 * last finished update reached, and each new update is measured from it.
 */
package com.galrelin.healthstorylines.Ui.Cards.Progress;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.galrelin.healthstorylines.R;

public class ProgressBar extends RelativeLayout {

    private int mStrokeWidth;
    Rect rect = new Rect();
    Paint paintFill = new Paint();
    Paint paintStroke = new Paint();
    RectF arcRectFLeft = new RectF();
    RectF arcRectFRight = new RectF();

    private ProgressBarThumb mProgressBarThumb;
    private float mProgress = 0;
    /**
     * Value onDraw uses for the fill edge; it moves between the old value and mProgress during the
     * ramp animation.
     */
    private float mProgressBarNewValue = 0;
    private float mProgressBarOldValue = 0;
    private boolean onFirstPass = true;

    public ProgressBar(Context context) {
        super(context);
        init();
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        mStrokeWidth = (int) getResources().getDimension(R.dimen.progress_bar_stroke_width);

        mProgressBarThumb = new ProgressBarThumb(getContext());

        addView(mProgressBarThumb);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Before the first layout, getWidth and getHeight are 0, so any earlier placement used a
        // zero-length track. Running updateProgress once after layout recomputes the position with
        // the real size.
        if(onFirstPass){
            onFirstPass = false;
            updateProgress();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = canvas.getWidth();
        float height = canvas.getHeight();

        float strokeWidth = mStrokeWidth;
        // r is half the height and serves as the radius of both rounded ends.
        float r = height / 2;
        int rInt = (int)r;

        paintStroke.setColor(ContextCompat.getColor(getContext(), android.R.color.white));
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setStrokeWidth(strokeWidth);
        paintStroke.setAntiAlias(true);

        paintFill.setColor(ContextCompat.getColor(getContext(), android.R.color.white));
        paintFill.setStyle(Paint.Style.FILL);
        paintFill.setAntiAlias(true);

        //draw outer rect
        //draw arc
        arcRectFLeft.left = strokeWidth;
        arcRectFLeft.top = strokeWidth;
        arcRectFLeft.right = r * 2;
        arcRectFLeft.bottom = height - strokeWidth;

        // The left arc sweeps 180° from 90° (bottom) through the left side to the top. The right
        // arc runs from -90° (top) down to the bottom.
        canvas.drawArc(arcRectFLeft, 90, 180, false, paintStroke);

        arcRectFRight.left = width - r * 2;
        arcRectFRight.top = strokeWidth;
        arcRectFRight.right = width - strokeWidth;
        arcRectFRight.bottom = height - strokeWidth;

        canvas.drawArc(arcRectFRight, -90, 180, false, paintStroke);

        canvas.drawLine(r, strokeWidth, width - r, strokeWidth, paintStroke);
        canvas.drawLine(r, height - strokeWidth, width - r, height - strokeWidth, paintStroke);

        //draw inner rounder area at the end
        canvas.drawCircle(width - r, r, r - strokeWidth, paintFill);

        // Maps 0–100 onto the track between the two end centers. For example, width 300 and height
        // 40 give r = 20 and 2.6 px per percent, so 50 puts the fill edge at 130 + 20 = 150.
        float innerRect = ((width - r * 2) / 100) * mProgressBarNewValue;

        rect.left = (int) (innerRect + r);
        rect.top = (int)strokeWidth;
        rect.right = (int) (width - r);
        // rInt * 2 is the height rounded down to an even number of pixels.
        rect.bottom = (int) (rInt * 2 - strokeWidth);
        canvas.drawRect(rect,paintFill);
    }

    public void setProgress(int progress){
        mProgress = progress;
        updateProgress();
    }

    private void updateProgress(){
        float height = getHeight();
        float width = getWidth();
        float r = height / 2;

        float innerRect = ((width - r * 2) / 100) * mProgress;

        float difference = mProgress - mProgressBarOldValue;
        // Differences under 10, including every decrease since those are negative, jump straight
        // to the target. For example, 40→45 jumps, 40→60 animates and 60→20 jumps.
        if(difference < 10){
            mProgressBarThumb.setTranslationX(innerRect);
            mProgressBarNewValue = mProgress;
            mProgressBarOldValue = mProgress;
            invalidate();
        } else {
            animateProgress(innerRect);
        }
    }

    private void animateProgress(float progress){

        // The thumb animates from its current translation, so a new animation continues from
        // wherever an earlier one left it.
        ObjectAnimator translateX = ObjectAnimator.ofFloat(mProgressBarThumb,
                View.TRANSLATION_X, mProgressBarThumb.getTranslationX(), progress);
        translateX.setInterpolator(new AccelerateDecelerateInterpolator());
        translateX.setDuration(300);
        translateX.start();

        Animation ramp = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Each frame interpolates the drawn value from the old value toward mProgress and
                // redraws. The duration and interpolator match the thumb animation, so the fill
                // edge and the thumb move together.
                float value = mProgressBarOldValue + ((mProgress - mProgressBarOldValue) * interpolatedTime);

                mProgressBarNewValue = value;

                invalidate();

            }
        };
        ramp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The old value catches up only when the ramp finishes, so the next updateProgress
                // measures its difference from the last completed value.
                mProgressBarNewValue = mProgress;
                mProgressBarOldValue = mProgress;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ramp.setDuration(300);
        ramp.setInterpolator(new AccelerateDecelerateInterpolator());

        startAnimation(ramp);
    }

}
