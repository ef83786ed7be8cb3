package com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.Medication;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Ui.Cards.CardSelectorDrawable;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.BaseDialog;

/**
 * A round medication action button (taken, skip, postpone): its label in the action's colour on
 * white, turning white on the colour while pressed or selected.
 */
public class MedicationReminderCardButton extends TextView {

    public MedicationReminderCardButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setClickable(true);
        setColor(R.color.myPrimaryColor, R.color.myPrimaryColor);
    }

    /**
     * Both are colour resources: the label's colour, and the fill while pressed or selected.
     */
    public void setColor(int colorRes, int pressedColorRes) {
        setTextColor(BaseDialog.getColorStateList(colorRes, android.R.color.white, getContext()));
        setBackground(new CardSelectorDrawable(pressedColorRes, android.R.color.white, R.drawable.circle_white, getContext()));
    }
}
