/*
 * Builds a vertical view holding a comment text field and a done button. The view inflates its
 * layout into itself and fills a RelativeLayout parent, centered vertically. When the field gains
 * focus, the soft keyboard is forced open, and focus changes in both directions are reported to
 * the registered listener. Pressing done hides the keyboard and reports completion, but only while
 * a listener is set and the local clickable flag is true. The caller attaches the listener after
 * construction and reads the text with getComment.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog.GridOptionDialog;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Ui.Cards.CardSelectorDrawable;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.BaseDialog;

public class DialogCommentResponseView extends LinearLayout {

    /**
     * Optional: every callback checks it for null, so events that happen before setListener are
     * dropped.
     */
    private CommentResponseListener mListener;
    /**
     * Gates only the done button. It is separate from the View's built-in clickable state, which
     * setClickable here leaves unchanged.
     */
    private boolean isClickable = true;
    private InputMethodManager inputMethodManager;
    @ColorRes private int mColorId;
    private EditText mEditText;
    private String mHint;
    private TextView mDoneButtonText;
    private View mDoneButtonContainer;

    /**
     * Color and hint are stored before init runs because init applies both right away.
     */
    public DialogCommentResponseView(Context context, @ColorRes int colorId, String hint) {
        super(context);
        mColorId = colorId;
        mHint = hint;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dialog_comment_response, this, true);

        // This is for keyboards
        setFocusable(true);
        setFocusableInTouchMode(true);
        // These params only take effect inside a RelativeLayout parent. MATCH_PARENT on both axes
        // lets the view fill the dialog area.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        setLayoutParams(layoutParams);

        setOrientation(LinearLayout.VERTICAL);
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mEditText = findViewById(R.id.comment);
        // Add focus change listener in order to ensure lifecycle of Keyboard shows and Hides.
        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which the
                    // done button handler does.
                    inputMethodManager.toggleSoftInputFromWindow(
                            getApplicationWindowToken(),
                            InputMethodManager.SHOW_FORCED, 0);
                    if (mListener != null) {
                        mListener.onKeyboardChange(true);
                    }
                } else {
                    if (mListener != null) {
                        mListener.onKeyboardChange(false);
                    }
                }
            }
        });

        mEditText.setHint(mHint);

        mDoneButtonContainer = findViewById(R.id.doneButtonContainer);
        mDoneButtonText = findViewById(R.id.done);

        mDoneButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null && isClickable) {
                    inputMethodManager.hideSoftInputFromWindow(
                            getApplicationWindowToken(), 0);
                    mListener.onDoneButtonListener();
                }
            }
        });

        setButtonColor(mColorId);
    }

    /**
     * Takes a color resource id, not a color value. It drives the pressed and unpressed text
     * colors, the selector background of the done text, and a SRC_ATOP tint over the container's
     * existing background, so the container must have a background in the layout.
     */
    public void setButtonColor(int colorId) {
        mDoneButtonText.setTextColor(BaseDialog.getColorStateList(colorId, android.R.color.white, getContext()));
        mDoneButtonText.setBackground(new CardSelectorDrawable(colorId, android.R.color.white, R.drawable.dialog_button_unpressed, getContext()));
        Drawable backgroundDrawable = mDoneButtonContainer.getBackground();
        backgroundDrawable.setColorFilter(ContextCompat.getColor(getContext(), colorId), PorterDuff.Mode.SRC_ATOP);
        mDoneButtonContainer.setBackground(backgroundDrawable);
    }

    public String getComment() {
        return mEditText.getText().toString();
    }

    public void setListener(CommentResponseListener listener) {
        this.mListener = listener;
    }

    /**
     * Does not call super, so it only toggles the flag checked by the done button handler.
     */
    public void setClickable(boolean clickable) {
        isClickable = clickable;
    }

    public boolean isClickable() {
        return isClickable;
    }

    public interface CommentResponseListener {

        void onKeyboardChange(boolean keyboardShowing);

        void onDoneButtonListener();
    }
}
