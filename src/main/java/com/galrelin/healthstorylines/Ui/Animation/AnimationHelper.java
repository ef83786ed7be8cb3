/*
 * Builds ObjectAnimators for a view: one fades alpha and one rotates with an overshoot. Each
 * animator starts from the view's current value, and the caller has to start it.
 */
package com.galrelin.healthstorylines.Ui.Animation;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * Simple helper class for animations.
 */

public class AnimationHelper {

    /**
     * Animates from the current alpha to 1 when in is true, or to 0 when it is false.
     */
    public static ObjectAnimator getFader(View view, boolean in, int duration){
        return ObjectAnimator.ofFloat(view, View.ALPHA,
                view.getAlpha(),
                in ? 1 : 0).setDuration(duration);
    }

    /**
     * Turns from the current rotation to 180 degrees, or back to 0, and overshoots the target
     * before settling.
     */
    public static ObjectAnimator getRotateAnimator(View view, boolean in, int duration){
        ObjectAnimator o = ObjectAnimator.ofFloat(view, View.ROTATION,
                view.getRotation(),
                in ? 180 : 0).setDuration(duration);
        o.setInterpolator(new OvershootInterpolator());
        return o;
    }
}
