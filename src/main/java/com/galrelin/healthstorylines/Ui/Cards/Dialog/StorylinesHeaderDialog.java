/*
 * Dialog with a colored header, holding a title and date, above a container that shows one content
 * view at a time. Earlier views are kept on a stack for back navigation. showContent swaps in a
 * new view and pushes the displaced one. showPreviousContent discards the current view and
 * restores the last pushed one, or dismisses the dialog when the stack is empty.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;

import java.util.Stack;

public abstract class StorylinesHeaderDialog extends StorylinesDialog {

    private ViewGroup mMainContainer;
    private TextView mHeader;
    private TextView mDate;
    private View mHeaderContainer;
    private View mContent;
    private Stack<View> mContentViewStack = new Stack<>();

    public StorylinesHeaderDialog(Context context) {
        super(context, R.layout.storylines_header_dialog);
        init();
    }

    private void init() {
        mMainContainer = findViewById(R.id.storylines_dialog_main_container);
        mHeader = findViewById(R.id.storylines_dialog_header);
        mDate = findViewById(R.id.storylines_dialog_header_date);
        mHeaderContainer = findViewById(R.id.header_container);

        // This abstract call runs inside the constructor, before subclass fields are initialized,
        // so implementations should return a constant resource.
        mHeaderContainer.setBackgroundResource(getHeaderBackground());
    }

    protected void showContent(View content) {
        // A null view is ignored, leaving the current content and the stack unchanged.
        if(content != null) {
            View previousContent = removeContent();
            if(previousContent != null) {
                mContentViewStack.push(previousContent);
            }
            addDialogContent(content);
        }

    }

    protected void showPreviousContent() {
        if(mContentViewStack.size() == 0) {
            dismiss();
        } else {
            // The removed view is not pushed, so going back never returns to it.
            removeContent();
            View previousContent = mContentViewStack.pop();
            addDialogContent(previousContent);
        }
    }

    /**
     * Replaces the tracked view without removing the old one from the container. Callers other
     * than showContent and showPreviousContent must call removeContent first.
     */
    protected void addDialogContent(View view) {
        mContent = view;
        mMainContainer.addView(mContent);
    }

    protected View removeContent() {
        View previousView = null;
        if(mContent != null) {
            previousView = mContent;
            mMainContainer.removeView(mContent);
        }
        mContent = null;
        return previousView;
    }

    protected void setHeaderBackground(@DrawableRes int drawableId) {
        mHeaderContainer.setBackgroundResource(drawableId);
    }

    protected void setHeader(String header) {
        mHeader.setText(header);
    }

    protected void setHeaderColor(@ColorInt int color) {
        mHeader.setTextColor(color);
    }

    protected void setDate(String dateString, Context context) {
        String formattedDateString = DialogHelper.formatDate(dateString, context);
        mDate.setText(formattedDateString);
    }

    protected void setDateColor(@ColorInt int color) {
        mDate.setTextColor(color);
    }

    protected abstract int getHeaderBackground();
}
