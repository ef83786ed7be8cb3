/*
 * Presents answer options as a two-column grid, with an optional skip button below, inflated into
 * this vertical layout. The constructor decides whether skip is wired or hidden. setContent then
 * supplies the options, tint and listener, and builds the grid. Option taps arrive from
 * GridAdapter as adapter positions. Like skip, they reach the listener only when one is set and
 * the local clickable flag is true.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog.GridOptionDialog;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Ui.Cards.CardSelectorDrawable;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.BaseDialog;

public class DialogGridResponseView extends LinearLayout {

    private DialogGridResponseListener mListener;
    private RecyclerView mRecyclerView;
    private boolean isClickable = true;
    private LinearLayout mSkipButtonContainer;
    private TextView mSkipButton;
    /**
     * Fixed at construction: init reads it once, so changing it later has no effect.
     */
    private boolean mShowSkip;
    @ColorRes private int mColorId;

    public DialogGridResponseView(Context context, boolean showSkip) {
        super(context);
        this.mShowSkip = showSkip;
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_grid_response, this, true);
        setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        setLayoutParams(layoutParams);

        mRecyclerView = findViewById(R.id.gridView);
        mSkipButtonContainer = findViewById(R.id.skipButtonContainer);
        mSkipButton = findViewById(R.id.skip);

        // When skip is hidden no click listener is attached, so onSkip never fires.
        if(mShowSkip) {
            mSkipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null && isClickable) {
                        mListener.onSkip();
                    }
                }
            });
        } else {
            mSkipButtonContainer.setVisibility(GONE);
        }
    }

    /**
     * Must be called after construction for the grid to show anything. The color is stored first
     * because addOptions hands it to the adapter. Each call adds one more GridItemDecoration to
     * the same RecyclerView.
     */
    public void setContent(String[] options, @ColorRes int colorId, DialogGridResponseListener l) {
        mColorId = colorId;
        mListener = l;
        setButtonColor();
        addOptions(options);
    }

    /**
     * Uses a fixed gray whatever mColorId holds, so the skip button stays neutral while the grid
     * items take the card color.
     */
    public void setButtonColor() {
        mSkipButton.setTextColor(BaseDialog.getColorStateList(R.color.darker_gray, android.R.color.white, getContext()));
        mSkipButton.setBackground(new CardSelectorDrawable(R.color.darker_gray, android.R.color.white, R.drawable.dialog_button_unpressed, getContext()));
        Drawable backgroundDrawable = mSkipButtonContainer.getBackground();
        backgroundDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.darker_gray), PorterDuff.Mode.SRC_ATOP);
        mSkipButtonContainer.setBackground(backgroundDrawable);
    }

    private void addOptions(String[] options) {
        // The span count of 2 appears in both the decoration and the layout manager. The two must
        // agree for the divider lines to match the columns.
        mRecyclerView.addItemDecoration(new GridItemDecoration(2));
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false));
        GridAdapter adapter = new GridAdapter(options, mColorId);
        adapter.setListener(new GridAdapter.GridAdapterListener() {
            @Override
            public void onButtonClicked(int position) {
                // position is the adapter index, so it maps directly onto the options array passed
                // to setContent.
                if(mListener != null && isClickable) {
                    mListener.onButtonClick(position);
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
    }


    /**
     * Does not call super, so only the flag checked by the skip and option handlers changes.
     */
    @Override
    public void setClickable(boolean clickable) {
        isClickable = clickable;
    }

    @Override
    public boolean isClickable() {
        return isClickable;
    }

    public interface DialogGridResponseListener {

        void onButtonClick(int position);

        void onSkip();
    }
}
