/*
 * Base row view for onboarding lists. Each row switches between a summary section and an edit
 * section, and the edit section can also show or hide a details area; all three are found by fixed
 * ids in the inflated layout. Subclasses convert between the row's widgets and an item of type T
 * through createItem, updateSummary, updateEdit, clearEdit and updateField. init must run once
 * after inflation so the row starts in edit mode with its details hidden.
 */
package com.galrelin.healthstorylines.Ui.Onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.galrelin.healthstorylines.R;

abstract public class OnboardingItemView<T> extends LinearLayout {
    public OnboardingItemView(Context context) {
        super(context);
    }

    public OnboardingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnboardingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows or hides only the details area and leaves the summary/edit switch alone.
     */
    public void showDetails(boolean show) {
        View editDetails = findViewById(R.id.edit_details);
        editDetails.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showSummary() {
        View summarySection = findViewById(R.id.summary_section);
        View editSection = findViewById(R.id.edit_section);
        summarySection.setVisibility(View.VISIBLE);
        editSection.setVisibility(View.GONE);
    }

    public void showEdit() {
        View summarySection = findViewById(R.id.summary_section);
        View editSection = findViewById(R.id.edit_section);
        editSection.setVisibility(View.VISIBLE);
        summarySection.setVisibility(View.GONE);
    }

    /**
     * A row counts as editing only when both the edit section and its details are visible. A fresh
     * row with hidden details does not count, so the list's continue button will not try to commit
     * it.
     */
    public boolean isEditing() {
        View editSection = findViewById(R.id.edit_section);
        View editDetails = findViewById(R.id.edit_details);
        return editSection.getVisibility() == View.VISIBLE && editDetails.getVisibility() == View.VISIBLE;
    }

    public void showDetailsAnimated(boolean show, Runnable endEvent) {
        View editDetails = findViewById(R.id.edit_details);
        if (show) {
            AnimationHelper.expand(editDetails, endEvent);
        } else {
            AnimationHelper.collapse(editDetails, endEvent);
        }
    }

    /**
     * The same endEvent is passed to both the collapse and the expand animation.
     */
    public void showSummaryAnimated(Runnable endEvent) {
        View summarySection = findViewById(R.id.summary_section);
        View editSection = findViewById(R.id.edit_section);
        AnimationHelper.collapse(editSection, endEvent);
        AnimationHelper.expand(summarySection, endEvent);
    }

    public void showEditAnimated(Runnable endEvent) {
        View summarySection = findViewById(R.id.summary_section);
        View editSection = findViewById(R.id.edit_section);
        AnimationHelper.collapse(summarySection, endEvent);
        AnimationHelper.expand(editSection, endEvent);
    }

    /**
     * Starting state for a new row: edit section open, details hidden, summary hidden.
     */
    public void init() {
        View summarySection = findViewById(R.id.summary_section);
        View editSection = findViewById(R.id.edit_section);
        View editDetails = findViewById(R.id.edit_details);
        summarySection.setVisibility(View.GONE);
        editSection.setVisibility(View.VISIBLE);
        editDetails.setVisibility(View.GONE);
    }

    abstract public T createItem();

    abstract public void clearEdit();

    abstract public void updateSummary(T item);

    abstract public void updateEdit(T item);

    /**
     * Receives the Serializable RESULT returned by the autocomplete activity for this row.
     */
    abstract public void updateField(Object result);
}
