/*
 * A frame layout that inflates its content from cards_empty_view in its XML constructor; callers
 * show or hide it through setViewVisibility.
 */
package com.galrelin.healthstorylines.Ui.Cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.galrelin.healthstorylines.R;

/**
 * Shown over the cards when none are left for today.
 */
public class CardsEmptyView extends FrameLayout {

    public CardsEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the inflated views are added straight into this frame.
        LayoutInflater.from(context).inflate(R.layout.cards_empty_view, this, true);
    }

    public void setViewVisibility(int visibility) {
        setVisibility(visibility);
    }
}
