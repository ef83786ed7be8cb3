/*
 * Runs the onboarding step where the user lists diagnosed conditions, built on the generic list
 * fragment. For each condition row the base class creates, customize sets up the diagnosis-year
 * spinner. It also wires the row's add, cancel and edit buttons to the base class handlers. The
 * remaining overrides supply the row layout, the texts, the analytics event names and the
 * autocomplete screen to launch. next hands the collected items to the hosting OnboardingActivity
 * and moves the flow forward.
 */
package com.galrelin.healthstorylines.Ui.Onboarding.Condition;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Ui.Onboarding.HighlightSpinnerOnClickListener;
import com.galrelin.healthstorylines.Ui.Onboarding.OnboardingActivity;
import com.galrelin.healthstorylines.Ui.Onboarding.OnboardingItemView;
import com.galrelin.healthstorylines.Ui.Onboarding.OnboardingListFragment;

import java.util.List;

public class OnboardingConditionFragment extends OnboardingListFragment<ConditionItem> {

    /**
     * The percentage goes into the fragment arguments under ARGS_PROGRESS, so it survives the
     * system re-creating the fragment.
     */
    public static OnboardingConditionFragment newInstance(int percentage) {
        OnboardingConditionFragment frag = new OnboardingConditionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("ARGS_PROGRESS", percentage);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the inflated root is not attached here; the fragment machinery adds
        // the returned view to the container.
        return View.inflate(getActivity(), R.layout.fragment_onboarding_list, null);
    }

    @Override
    protected void customize(final OnboardingItemView<ConditionItem> itemView) {

        ArrayAdapter<String> dataAdapter = createYearAdapter();

        Spinner yearSpinner = (Spinner) itemView.findViewById(R.id.year_spinner);
        yearSpinner.setAdapter(dataAdapter);
        // Passing false selects the last year without animating the change.
        yearSpinner.setSelection(dataAdapter.getCount() - 1, false);
        yearSpinner.setOnItemSelectedListener(new HighlightSpinnerOnClickListener(yearSpinner));
        int dropdownHeight = getResources().getDimensionPixelSize(R.dimen.onboarding_spinner_dropdown_height);
        // Applies the dimension resource, already converted to pixels, as the limit on the
        // dropdown's height.
        limitSpinnerDropdownHeight(yearSpinner, dropdownHeight);

        View add = itemView.findViewById(R.id.add);
        // Each listener captures its own itemView, so each button acts on the row it belongs to,
        // not on whichever row was created last.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add(itemView);
            }
        });

        View cancel = itemView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel(itemView);
            }
        });

        View edit = itemView.findViewById(R.id.edit_button);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit(itemView, v);
            }
        });
        // Called last, once the row's spinner and buttons are fully wired.
        scrollToBottom();
    }

    @Override
    protected int getItemViewResource() {
        return R.layout.onboarding_condition_list_item;
    }

    @Override
    protected String getHeaderText() {
        return getString(R.string.onboarding_conditions_header_text);
    }

    @Override
    protected String getAddText() {
        return getString(R.string.onboarding_conditions_add_text);
    }

    @Override
    protected String getSkipText() {
        return getString(R.string.onboarding_conditions_skip_text);
    }

    @Override
    protected String getSkipAnalyticsEvent() {
        return getString(R.string.analytics_onboarding_condition_skip);
    }

    @Override
    protected String getStartAddAnalyticsEvent() {
        return getString(R.string.analytics_onboarding_condition_start_adding);
    }

    @Override
    protected String getSelectedAnalyticsEvent() {
        return getString(R.string.analytics_onboarding_condition_selected);
    }

    @Override
    protected String getAddAnalyticsEvent() {
        return getString(R.string.analytics_onboarding_condition_add);
    }

    @Override
    protected Class<? extends Activity> getAutocompleteActivity() {
        // The base class launches this activity to pick a condition; its results are ConditionJSON
        // objects, which is what ConditionItemView.updateField casts to.
        return ConditionAutoCompleteActivity.class;
    }

    @Override
    protected void next() {
        // The cast requires this fragment to be hosted by OnboardingActivity. The conditions are
        // stored before next is called, so the following step can see them.
        OnboardingActivity activity = (OnboardingActivity) getActivity();
        List<ConditionItem> items = getItems();
        activity.updateConditions(items);
        activity.next();
    }
}
