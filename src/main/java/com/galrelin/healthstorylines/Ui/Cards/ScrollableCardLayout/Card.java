package com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.galrelin.healthstorylines.R;

/**
 * A card of a card group: the content a subclass supplies, with a divider below it that separates
 * it from the next card. The content is built and attached by this constructor, before the
 * subclass's own fields are set.
 */
public abstract class Card extends LinearLayout {
    private View mDivider;

    public Card(Context context) {
        super(context);
        init();
    }

    public Card(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        addView(getContent());
        mDivider = new View(getContext());
        mDivider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lighter_gray));
        addView(mDivider, new LayoutParams(LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.card_divider_height)));
    }

    public abstract View getContent();

    public void setDividerVisibility(int visibility) {
        mDivider.setVisibility(visibility);
    }
}
