/*
 * Builds a state-list drawable from a drawable resource and tints it with a color resource. The
 * color depends on whether the view state includes pressed or selected. The constructors register
 * the state entries. onStateChange then resets the SRC_ATOP color filter on every state change
 * before passing the state set on to the base class.
 */
package com.galrelin.healthstorylines.Ui.Cards;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;

/**
 * Makes a colored version of a drawable where you can set the pressed color and the default color of the drawable.
 */
public class CardSelectorDrawable extends StateListDrawable {

    /**
     * Both colors are resource ids and are resolved through mContext each time the state changes.
     */
    private int mSelectedColor;
    private int mDefaultColor;
    private Context mContext;

    public CardSelectorDrawable(int selectedColor, int defaultColor, int drawable, Context context){
        // Passing -1 means the unpressed state reuses the same drawable as the pressed and
        // selected states.
        this(selectedColor, defaultColor, drawable, -1, context);
    }
    public CardSelectorDrawable(int selectedColor, int defaultColor, int drawable, int defaultDrawable, Context context) {

        mSelectedColor = selectedColor;
        mDefaultColor = defaultColor;
        mContext = context;

        Drawable buttonDrawable = ContextCompat.getDrawable(context, drawable);

        // The first matching entry wins. A selected but unpressed view therefore matches the
        // selected entry before the not-pressed entry added below.
        this.addState(new int[]{android.R.attr.state_pressed}, buttonDrawable);

        this.addState(new int[]{android.R.attr.state_selected}, buttonDrawable);

        if(defaultDrawable != -1){
            buttonDrawable = ContextCompat.getDrawable(context, defaultDrawable);
        }
        this.addState(new int[]{-android.R.attr.state_pressed},
                buttonDrawable);
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {

        boolean selectedOrPressed = false;
        // Any pressed or selected flag in the set is enough to switch to the selected color.
        for(int state : stateSet){
            if(state == android.R.attr.state_pressed ||
                state == android.R.attr.state_selected){
                selectedOrPressed = true;
            }
        }

        // With no context the filter is left unchanged, but the state still reaches the base
        // class.
        if(mContext != null) {
            if (selectedOrPressed) {
                setColorFilter(ContextCompat.getColor(mContext, mSelectedColor), PorterDuff.Mode.SRC_ATOP);
            } else {
                setColorFilter(ContextCompat.getColor(mContext, mDefaultColor), PorterDuff.Mode.SRC_ATOP);
            }
        }

        return super.onStateChange(stateSet);
    }


}
