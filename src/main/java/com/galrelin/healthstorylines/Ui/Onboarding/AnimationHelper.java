package com.galrelin.healthstorylines.Ui.Onboarding;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Opens and closes a section of the onboarding rows by animating its height. The end callback,
 * which may be null, runs once the section has its final size.
 */
public class AnimationHelper {
    private static final int DURATION = 300;

    /**
     * Shows the view, growing it from nothing to its wrap_content height.
     */
    public static void expand(final View view, final Runnable end) {
        View parent = (View) view.getParent();
        int width = parent == null ? 0 : parent.getWidth();
        view.measure(View.MeasureSpec.makeMeasureSpec(width, width == 0 ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        animateHeight(view, 0, view.getMeasuredHeight(), new Runnable() {
            @Override
            public void run() {
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.requestLayout();
                if (end != null) {
                    end.run();
                }
            }
        });
    }

    public static void collapse(View view) {
        collapse(view, null);
    }

    /**
     * Shrinks the view to nothing, then hides it (GONE) and gives it back its wrap_content height.
     */
    public static void collapse(final View view, final Runnable end) {
        animateHeight(view, view.getHeight(), 0, new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                if (end != null) {
                    end.run();
                }
            }
        });
    }

    private static void animateHeight(final View view, int from, int to, final Runnable end) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                end.run();
            }
        });
        animator.start();
    }
}
