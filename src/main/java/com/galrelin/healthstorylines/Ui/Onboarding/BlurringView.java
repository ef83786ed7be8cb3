package com.galrelin.healthstorylines.Ui.Onboarding;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws another view blurred over its own bounds: the view is drawn at a size reduced by the blur
 * radius, then scaled back up with filtering. It draws the view even while that view is
 * transparent. The radius (animated by animator/blur) runs from about 0, sharp, to 25.
 */
public class BlurringView extends View {
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect mBounds = new Rect();
    private View mBlurredView;
    private float mBlurRadius = 1;

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurredView(View blurredView) {
        mBlurredView = blurredView;
        invalidate();
    }

    public void setBlurRadius(float radius) {
        mBlurRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBlurredView == null || mBlurredView.getWidth() == 0 || mBlurredView.getHeight() == 0) {
            return;
        }
        float scale = Math.max(1f, mBlurRadius);
        Bitmap small = Bitmap.createBitmap(Math.max(1, (int) (mBlurredView.getWidth() / scale)),
                Math.max(1, (int) (mBlurredView.getHeight() / scale)), Bitmap.Config.ARGB_8888);
        Canvas smallCanvas = new Canvas(small);
        smallCanvas.scale(small.getWidth() / (float) mBlurredView.getWidth(), small.getHeight() / (float) mBlurredView.getHeight());
        mBlurredView.draw(smallCanvas);
        mBounds.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(small, null, mBounds, mPaint);
        small.recycle();
    }
}
