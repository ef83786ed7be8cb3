/*
 * Base fragment for onboarding steps that collect a list of items of type T. Each item is edited
 * in an OnboardingItemView row inside a LinearLayout. Tapping a row's input opens an autocomplete
 * activity; its result fills the row and reveals its details, and add() then stores the row's item
 * and flips the row to summary. Confirmed items live in items, and the row awaiting an
 * autocomplete result is tracked by currentViewIndex; both survive recreation through
 * onSaveInstanceState and restoreFromSaved. Continue commits rows still being edited and calls
 * next(), while skip calls next() directly.
 */
package com.galrelin.healthstorylines.Ui.Onboarding;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

abstract public class OnboardingListFragment<T> extends OnboardingFragment {
    private static final int REQUEST_AUTO_COMPLETE = 100;
    private static final String STATE_CURRENT_VIEW_STATE = "STATE_CURRENT_VIEW_STATE";
    private static final String STATE_CURRENT_VIEW_INDEX = "STATE_CURRENT_VIEW_INDEX";
    private static final String STATE_ITEMS = "STATE_ITEMS";

    /**
     * Confirmed items. Each row showing a confirmed item also carries that item as its view tag,
     * which hasData and the edit/delete menu rely on.
     */
    private ArrayList<T> items = new ArrayList<>();
    private LinearLayout listView;
    private ScrollView scrollView;
    private TextView addButton;
    private View continueButton;
    private View skip;
    /**
     * Child index of the row whose autocomplete result is pending, or -1 when none is.
     */
    private int currentViewIndex = -1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() must already return the layout here; it is created by the subclass's
        // onCreateView.
        View view = getView();
        listView = (LinearLayout) view.findViewById(R.id.item_list);
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        listView.setContentDescription("UITEST_SCROLLABLE");
        addButton = (TextView) view.findViewById(R.id.add_item_button);
        // Hidden until the first item is confirmed; updateAddItemButton controls it afterwards.
        addButton.setVisibility(View.INVISIBLE);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addView();
                // Hidden again after appending a blank row. It reappears only when add() or a
                // delete calls updateAddItemButton.
                addButton.setVisibility(View.INVISIBLE);
            }
        });
        addButton.setText(getAddText());
        continueButton = view.findViewById(R.id.continue_button);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows that are filled in but not confirmed are committed first so their content
                // is not lost. add() ignores a row whose createItem returns null.
                for (int i = 0; i < listView.getChildCount(); i++) {
                    OnboardingItemView<T> childView = (OnboardingItemView<T>) listView.getChildAt(i);
                    if (childView.isEditing()) {
                        add(childView);
                    }
                }
                next();
            }
        });
        skip = view.findViewById(R.id.skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnboardingActivity activity = (OnboardingActivity) getActivity();
                activity.trackEvent(getSkipAnalyticsEvent());
                next();
            }
        });
        TextView skipText = (TextView) view.findViewById(R.id.skip_text);
        skipText.setText(getSkipText());
        TextView headerText = (TextView) view.findViewById(R.id.header);
        headerText.setText(getHeaderText());

        if (savedInstanceState != null) {
            restoreFromSaved(savedInstanceState);
        } else {
            addView();
        }
        updateAddItemButton();
        updateContinueButton();
    }

    @SuppressWarnings("unchecked")
    private void restoreFromSaved(Bundle savedInstanceState) {
        // Rebuilds one row per saved item, in order, each with details shown. The row at the saved
        // currentViewIndex is refilled from the saved in-progress state and left in edit mode;
        // every other row shows its summary.
        items = (ArrayList<T>) savedInstanceState.getSerializable(STATE_ITEMS);
        if (items == null) {
            items = new ArrayList<>();
        }

        currentViewIndex = savedInstanceState.getInt(STATE_CURRENT_VIEW_INDEX, -1);
        T currentViewSavedState = (T) savedInstanceState.getSerializable(STATE_CURRENT_VIEW_STATE);

        int size = items.size();
        for (int i = 0; i < size; i++) {
            T item = items.get(i);
            OnboardingItemView itemView = addView();
            itemView.setTag(item);
            itemView.updateSummary(item);
            itemView.showDetails(true);
            if (i == currentViewIndex) {
                itemView.updateEdit(currentViewSavedState);
                itemView.showEdit();
            } else {
                itemView.showSummary();
            }
        }

        // A pending index past the last item means the pending row was a new, unconfirmed one, so
        // a fresh row is appended and refilled. For example, 2 items with index 2 give two summary
        // rows plus a third editing row. Index -1 with no items gives one blank row.
        if (currentViewIndex > items.size() - 1) {
            OnboardingItemView itemView = addView();
            itemView.updateEdit(currentViewSavedState);
        } else if (currentViewIndex == -1 && items.size() == 0) {
            addView();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Only the pending row's unsaved content is captured, through createItem. It and every
        // item in items must be Serializable, or the cast or the Bundle write fails.
        if (currentViewIndex != -1) {
            OnboardingItemView<T> itemView = (OnboardingItemView<T>) listView.getChildAt(currentViewIndex);
            savedInstanceState.putSerializable(STATE_CURRENT_VIEW_STATE, (Serializable) itemView.createItem());
            savedInstanceState.putInt(STATE_CURRENT_VIEW_INDEX, currentViewIndex);
        }

        savedInstanceState.putSerializable(STATE_ITEMS, items);
    }

    private OnboardingItemView addView() {
        // Inflates a row from the subclass layout, puts it in its initial edit state and copies
        // the step's progress percentage into it. It then wires the input to the autocomplete
        // flow, lets the subclass customize the row, and appends it, returning it for the caller
        // to fill.
        final OnboardingItemView itemView = (OnboardingItemView) View.inflate(getActivity(), getItemViewResource(), null);
        itemView.init();
        OnboardingProgress progress = (OnboardingProgress) itemView.findViewById(R.id.progress_bar);
        progress.setProgress(getArguments().getInt(ARGS_PROGRESS));
        final TextView inputField = (TextView) itemView.findViewById(R.id.input_text_field);
        inputField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the autocomplete is not opened and currentViewIndex is left
                // unchanged.
                if (!isNetworkConnected()) {
                    showNoInternetToast();
                } else {
                    OnboardingActivity activity = (OnboardingActivity) getActivity();
                    activity.trackEvent(getStartAddAnalyticsEvent());
                    // The index is recorded before launching, so onActivityResult and
                    // onSaveInstanceState know which row the result belongs to.
                    currentViewIndex = listView.indexOfChild(itemView);
                    scrollToView(itemView);
                    Intent intent = new Intent(getActivity(), getAutocompleteActivity());
                    Bundle extras = new Bundle();
                    // The row's current text is passed along as INPUT_TEXT.
                    extras.putString("INPUT_TEXT", inputField.getText().toString());
                    intent.putExtras(extras);
                    startActivityForResult(intent, REQUEST_AUTO_COMPLETE);
                }
            }
        });
        // setScrollBarFadeDuration needs API 16.
        if (Build.VERSION.SDK_INT >= 16) {

            inputField.setScrollBarFadeDuration(0);
        }
        customize(itemView);
        listView.addView(itemView);
        return itemView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_AUTO_COMPLETE) {
            // The pending index is cleared before any early return, so no row stays pending.
            // resultCode is not checked: a missing data Intent or a missing RESULT extra is what
            // leaves the row unchanged.
            int selectedIndex = currentViewIndex;
            currentViewIndex = -1;

            if (data == null || selectedIndex == -1) return;

            final OnboardingItemView<T> currentView = (OnboardingItemView<T>) listView.getChildAt(selectedIndex);
            // getChildAt returns null if the row was removed in the meantime.
            if (currentView != null) {
                final TextView inputField = (TextView) currentView.findViewById(R.id.input_text_field);
                Serializable selected = data.getSerializableExtra("RESULT");
                if (selected != null) {
                    OnboardingActivity activity = (OnboardingActivity) getActivity();
                    activity.trackEvent(getSelectedAnalyticsEvent());
                    currentView.updateField(selected);
                    final View scrollTo = currentView;
                    // Scrolling waits for the expand to finish, so the row's measured height
                    // already includes the details.
                    currentView.showDetailsAnimated(true, new Runnable() {
                        @Override
                        public void run() {
                            scrollToView(scrollTo);
                        }
                    });
                    dismissKeyboard();
                    inputField.clearFocus();
                }
            }
        }
    }

    protected abstract String getAddAnalyticsEvent();

    protected abstract String getSelectedAnalyticsEvent();

    protected abstract String getStartAddAnalyticsEvent();

    protected abstract String getSkipAnalyticsEvent();

    protected abstract void next();

    protected abstract Class<? extends Activity> getAutocompleteActivity();

    protected abstract void customize(OnboardingItemView<T> itemView);

    protected abstract String getAddText();

    protected abstract String getSkipText();

    protected abstract String getHeaderText();

    /**
     * Skip is offered only while no items are confirmed; continue replaces it once at least one
     * exists.
     */
    protected void updateContinueButton() {
        skip.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
        continueButton.setVisibility(items.size() == 0 ? View.GONE : View.VISIBLE);
    }

    protected void updateAddItemButton() {
        addButton.setVisibility(items.isEmpty() ? View.INVISIBLE : View.VISIBLE);
    }

    protected void scrollToView(final View view) {
        // Posting defers the scroll until after pending layout, so the top and height values are
        // current. The target puts the view's bottom at the viewport's bottom: top 800, height 200
        // and viewport 600 give a scroll position of 400.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, view.getTop() + view.getMeasuredHeight() - scrollView.getMeasuredHeight());
            }
        });
    }

    protected void scrollToBottom() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // The target is the scroll view's own bottom edge in its parent, not its content
                // height. smoothScrollTo clamps the target to the scrollable range.
                scrollView.smoothScrollTo(0, scrollView.getBottom());
            }
        });
    }

    private boolean hasData(OnboardingItemView itemView) {
        // A row has data once add() has stored an item as its tag.
        return itemView.getTag() != null;
    }

    final protected void add(OnboardingItemView itemView) {
        // A null item means the row is incomplete, so nothing changes and the row stays in edit
        // mode.
        T item = (T) itemView.createItem();
        if (item != null) {
            OnboardingActivity activity = (OnboardingActivity) getActivity();
            activity.trackEvent(getAddAnalyticsEvent());
            // On replacement the new item takes the place of the old one, found by equals, so
            // items keeps the same order as the rows.
            if (hasData(itemView)) {
                T oldItem = (T) itemView.getTag();
                items.set(items.indexOf(oldItem), item);
            } else {
                items.add(item);
            }
            itemView.setTag(item);
            itemView.updateSummary(item);
            updateContinueButton();
            updateAddItemButton();
            itemView.showSummaryAnimated(new Runnable() {
                @Override
                public void run() {
                    scrollToBottom();
                }
            });
        }
    }

    /**
     * For a confirmed row, restores the edit fields from the tagged item and returns to summary.
     * For a new row, collapses the details and clears the fields, keeping it in edit mode.
     */
    final protected void cancel(OnboardingItemView itemView) {
        if (hasData(itemView)) {
            itemView.updateEdit((T) itemView.getTag());
            itemView.showSummaryAnimated(null);
        } else {
            itemView.showDetailsAnimated(false, null);
            itemView.clearEdit();
            updateContinueButton();
        }
        dismissKeyboard();
    }

    /**
     * Shows a popup anchored to editButton with two entries. Position 0 reopens the row for
     * editing; any other position deletes it.
     */
    final protected void edit(final OnboardingItemView itemView, final View editButton) {
        List<String> data = new LinkedList<>();
        data.add(getString(R.string.onboarding_edit_item));
        data.add(getString(R.string.onboarding_delete_item));
        final ListPopupWindow listPopupWindow = createList(editButton, data);
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    itemView.updateEdit((T) itemView.getTag());
                    itemView.showEditAnimated(new Runnable() {
                        @Override
                        public void run() {
                            scrollToView(itemView);
                        }
                    });
                } else {
                    T item = (T) itemView.getTag();
                    // Removal matches by equals and then drops the row's view. When no items
                    // remain, a blank row is appended.
                    items.remove(item);
                    ((ViewGroup) itemView.getParent()).removeView(itemView);
                    if (items.size() == 0) {
                        addView();
                    }
                    updateContinueButton();
                    updateAddItemButton();
                }
                listPopupWindow.dismiss();
            }
        });
        listPopupWindow.show();
    }

    /**
     * Returns the live list, not a copy, so changes made through it alter the fragment's own
     * state.
     */
    protected List<T> getItems() {
        return items;
    }

    abstract protected int getItemViewResource();
}
