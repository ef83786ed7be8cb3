/*
 * Builds a vertical, full-width row from the add_more_cards layout whose text and icon children
 * both pass taps on to this view's own click listener, so a caller sets one listener on the row.
 * setText changes the label after construction.
 */
package com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;

public class AddCardsView extends LinearLayout{
    private TextView mText;
    private View mIcon;

    public AddCardsView(Context context) {
        super(context);
        init();
    }

    public AddCardsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater =
                (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.add_more_cards, this, true);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        setOrientation(VERTICAL);

        // One listener is shared by both children; callOnClick runs whatever listener was set on
        // this row, so a tap on the text or the icon acts like a tap on the row.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(@SuppressWarnings("unused")View v) {
                callOnClick();
            }
        };
        mText = (TextView)findViewById(R.id.text);
        mText.setOnClickListener(listener);

        mIcon = findViewById(R.id.icon);
        mIcon.setOnClickListener(listener);

        setEnabled(false);
    }

    public void setText(String text) {
        mText.setText(text);
    }
}
