/*
 * Dialog that shows a grid of text options and can then switch to a free-text comment view.
 * setContent colours the header, sets its name, message and icon, and shows the grid. Tapping a
 * cell stores its index, marks that option as selected, can swap the header icon and name through
 * the index-to-resource map, and reports the index to the listener. gotToCommentResponseView swaps
 * in the comment view, and tapping the selected option restores the default header and the grid.
 * Both content views are built lazily and kept in fields for reuse.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog.GridOptionDialog;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.BaseDialogReceiver;

import java.util.Map;

public class GridOptionDialog extends BaseDialogReceiver {

    private String mDefaultName;
    private int mDefaultResourceId;
    private CardDialogListOptionListener mListener;
    private int mColorId;
    private String mHint;
    private DialogCommentResponseView mCommentResponseView;
    private DialogGridResponseView mGridResponseView;
    private String[] mOptions;
    private boolean mShowSkip;
    private int mOptionSelectedId;
    /**
     * Optional map from option index to drawable resource; with no map, or no entry for an index,
     * a selection leaves the header icon and name unchanged.
     */
    private Map<Integer, Integer> mIndexToResource;


    /**
     * showSkip is kept and handed to the grid view when it is first built.
     */
    public GridOptionDialog(Context context, boolean showSkip){
        super(context);
        mShowSkip = showSkip;
        init();
    }

    /**
     * The header tree is walked only once, here, so only views present at construction get the
     * keyboard-hiding touch listener.
     */
    private void init(){
        View root = findViewById(R.id.cardDialogHeader);
        setupUI(root);
    }

    public void setListener(CardDialogListOptionListener listener){
        mListener = listener;
    }

    /**
     * Fields are stored before getGridOptionsView runs because the grid is built with mColorId.
     */
    public void setContent(String[] options, int colorId, String defaultName, String message, int defaultResourceId, String hint){
        mColorId = colorId;
        mHint = hint;
        mOptions = options;
        mDefaultName = defaultName;
        mDefaultResourceId = defaultResourceId;
        setHeaderColor(mColorId);
        swapContent(getGridOptionsView(mOptions));
        setName(defaultName);
        setMessage(message);
        setIcon(defaultResourceId);
    }

    public void setResourceMap(Map<Integer, Integer> indexToResourceId){
        mIndexToResource = indexToResourceId;
    }

    /**
     * buttonId must be a valid index into mOptions. Example: with options {"Low","High"}, a tap on
     * 1 selects "High"; if the map has key 1, the header shows that icon and the name "High", then
     * the listener gets 1.
     */
    private void buttonClicked(int buttonId){
        mOptionSelectedId = buttonId;
        setSelectedOption(mOptions[buttonId], true);
        if(mIndexToResource != null && mIndexToResource.containsKey(buttonId)){
            setIcon(mIndexToResource.get(buttonId));
            setName(mOptions[buttonId]);
        }
        if(mListener != null){
            mListener.onOptionSelected(mOptionSelectedId);
        }
    }

    public final void gotToCommentResponseView(){
        fixContentHeight();
        View contentView = swapContent(getCommentResponseView());
        // The returned view is kept as the grid cache only if it is a grid view; otherwise the
        // cache is cleared, and onSelectedOptionClicked then does not swap back.
        mGridResponseView = DialogGridResponseView.class.isInstance(contentView) ? (DialogGridResponseView) contentView : null;
    }

    private View getCommentResponseView(){
        if(mCommentResponseView != null){
            return mCommentResponseView;
        }
        mCommentResponseView = new DialogCommentResponseView(getContext(), mColorId, mHint);
        // Done reports the typed comment to the listener, and keyboard show or hide collapses or
        // expands the header.
        mCommentResponseView.setListener(new DialogCommentResponseView.CommentResponseListener(){
            @Override
            public void onDoneButtonListener() {
                String text = mCommentResponseView.getComment();
                mListener.onTextInput(text);
            }
            @Override
            public void onKeyboardChange(boolean show){
                GridOptionDialog.this.collapseHeader(show);
            }
        });
        return mCommentResponseView;
    }

    private View getGridOptionsView(String[] options){
        if(mGridResponseView != null){
            return mGridResponseView;
        }
        // Options and colour are applied only on the first build; later calls return the cached
        // view as it is.
        mGridResponseView = new DialogGridResponseView(getContext(), mShowSkip);
        mGridResponseView.setContent(options, mColorId, new DialogGridResponseView.DialogGridResponseListener(){
            @Override
            public void onButtonClick(int buttonIndex){
                buttonClicked(buttonIndex);
            }
            @Override
            public void onSkip(){
                if(mListener != null){
                    mListener.onSkip();
                }
            }
        });
        return mGridResponseView;
    }

    @Override
    public void onSelectedOptionClicked() {
        clearSelectedOption(false);
        setIcon(mDefaultResourceId);
        setName(mDefaultName);
        if(mGridResponseView != null){
            View contentView = swapContent(mGridResponseView);
            // Mirrors gotToCommentResponseView: the comment cache is kept only if swapContent
            // returns a comment view.
            mCommentResponseView = DialogCommentResponseView.class.isInstance(contentView) ? (DialogCommentResponseView) contentView : null;
        }
    }

    private void setupUI(final View view) {

        // EditText is skipped so that tapping a text field does not dismiss the keyboard;
        // returning false lets the touch go on to the view's normal handling.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    private void hideSoftKeyboard(){
        View view = getCurrentFocus();
        if(view != null) {
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public interface CardDialogListOptionListener {
        void onSkip();
        void onOptionSelected(int index);
        void onTextInput(String message);
    }
}
