/*
 * Medication step of onboarding, built on the shared list fragment. It supplies this step's
 * layouts, texts and analytics event names, wires each item view's reminder controls and buttons,
 * and hands the collected items to OnboardingActivity when moving on. For every item view,
 * customize attaches one fresh ReminderItemAdapter per interval to the three lists and keeps their
 * frequency in step with the spinner. It also shows only the list for the checked interval and
 * expands or collapses the reminder section as the switch changes. Searching itself happens in
 * MedicationAutoCompleteActivity, which getAutocompleteActivity returns.
 */
package com.galrelin.healthstorylines.Ui.Onboarding.Medication;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Ui.Onboarding.AnimationHelper;
import com.galrelin.healthstorylines.Ui.Onboarding.HighlightSpinnerOnClickListener;
import com.galrelin.healthstorylines.Ui.Onboarding.OnboardingActivity;
import com.galrelin.healthstorylines.Ui.Onboarding.OnboardingItemView;
import com.galrelin.healthstorylines.Ui.Onboarding.OnboardingListFragment;

import java.util.List;

public class OnboardingMedicationFragment extends OnboardingListFragment<MedicationItem> {

    /**
     * The progress percentage travels in the arguments bundle under "ARGS_PROGRESS", and Android
     * keeps fragment arguments when it recreates the fragment.
     */
    public static OnboardingMedicationFragment newInstance(int progressPercentage) {
        OnboardingMedicationFragment fragment = new OnboardingMedicationFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("ARGS_PROGRESS", progressPercentage);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means the container's layout parameters are not applied and
        // nothing is attached here. The framework attaches the returned view.
        View view = View.inflate(getActivity(), R.layout.fragment_onboarding_list, null);
        return view;
    }

    @Override
    protected int getItemViewResource() {
        return R.layout.onboarding_medication_list_item;
    }

    @Override
    protected String getHeaderText() {
        return getString(R.string.onboarding_medications_header_text);
    }

    @Override
    protected String getAddText() {
        return getString(R.string.onboarding_medications_add_text);
    }

    @Override
    protected String getSkipText() {
        return getString(R.string.onboarding_medications_skip_text);
    }

    /**
     * These four event names are string resources, so renaming an event means editing resources,
     * not code.
     */
    @Override
    protected String getSkipAnalyticsEvent() {
        return getString(R.string.analytics_onboarding_medication_skip);
    }

    @Override
    protected String getStartAddAnalyticsEvent() {
        return getString(R.string.analytics_onboarding_medication_start_adding);
    }

    @Override
    protected String getSelectedAnalyticsEvent() {
        return getString(R.string.analytics_onboarding_medication_selected);
    }

    @Override
    protected String getAddAnalyticsEvent() {
        return getString(R.string.analytics_onboarding_medication_add);
    }

    /**
     * Runs once per item view. Each call creates its own adapters and captures them in final
     * locals, so the listeners of one row only drive that row's lists.
     */
    @Override
    protected void customize(final OnboardingItemView<MedicationItem> itemView) {
        final ListView dailyListView, monthlyListView, weeklyListView;
        final ReminderItemAdapter monthlyAdapter, dailyAdapter, weeklyAdapter;
        // Final so the switch listener below can animate this section.
        final View reminderSection = itemView.findViewById(R.id.reminder_section);

        Switch reminderSwitch = (Switch) itemView.findViewById(R.id.reminder_switch);
        reminderSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Expanding also hands AnimationHelper a Runnable that scrolls the list to this
                // item view. Collapsing passes no follow-up action.
                if (isChecked) {
                    AnimationHelper.expand(reminderSection,
                            new Runnable() {
                                @Override
                                public void run() {
                                    scrollToView(itemView);
                                }
                            });
                } else {
                    AnimationHelper.collapse(reminderSection);
                }
            }
        });

        dailyListView = (ListView)itemView.findViewById(R.id.daily_times);
        // Each adapter gets the repeat type string it handles. These are the same "daily",
        // "weekly" and "monthly" values that MedicationItemView.updateEdit compares against when
        // routing saved reminders to a list.
        dailyAdapter = new ReminderItemAdapter("daily");
        dailyListView.setAdapter(dailyAdapter);
        // The adapter builds its own click listener from the hosting activity, so what happens
        // when a reminder row is tapped is decided by ReminderItemAdapter.
        dailyListView.setOnItemClickListener(dailyAdapter.createUpdateListener(getActivity()));

        weeklyListView = (ListView)itemView.findViewById(R.id.weekly_times);
        weeklyAdapter = new ReminderItemAdapter("weekly");
        weeklyListView.setAdapter(weeklyAdapter);
        weeklyListView.setOnItemClickListener(weeklyAdapter.createUpdateListener(getActivity()));

        monthlyListView = (ListView)itemView.findViewById(R.id.monthly_times);
        monthlyAdapter = new ReminderItemAdapter("monthly");
        monthlyListView.setAdapter(monthlyAdapter);
        monthlyListView.setOnItemClickListener(monthlyAdapter.createUpdateListener(getActivity()));

        Spinner frequencySpinner = (Spinner)itemView.findViewById(R.id.frequency_spinner);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                getActivity(), R.layout.onboarding_spinner_item,
                getResources().getStringArray(
                        R.array.onboarding_interval_array));
        dataAdapter
                .setDropDownViewResource(R.layout.onboarding_spinner_dropdown_item);
        frequencySpinner.setAdapter(dataAdapter);

        // The dropdown height limit is read from a dimension resource in pixels, so it scales with
        // screen density.
        limitSpinnerDropdownHeight(frequencySpinner, getResources().getDimensionPixelSize(R.dimen.onboarding_spinner_dropdown_height));

        // The initial selection is set without animation before the listener below is attached.
        frequencySpinner.setSelection(0, false);
        frequencySpinner
                .setOnItemSelectedListener(new HighlightSpinnerOnClickListener(
                        frequencySpinner) {

                    @Override
                    public void onSpinnerItemSelected(
                            AdapterView<?> parentView, View selectedItemView,
                            int position, long id) {
                        // Position p becomes frequency p + 1, so position 0 gives one reminder and
                        // position 2 gives three. All three adapters get the same count, so
                        // switching interval keeps the number of reminder rows.
                        dailyAdapter.setFrequency(position + 1);
                        weeklyAdapter.setFrequency(position + 1);
                        monthlyAdapter.setFrequency(position + 1);
                        scrollToView(itemView);
                    }

                });

        RadioGroup intervalRadioGroup = (RadioGroup) itemView
                .findViewById(R.id.interval_group);
        intervalRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group,
                                                 int checkedId) {
                        // Hidden lists are made INVISIBLE rather than GONE, so they still take
                        // part in layout while not being drawn.
                        if (checkedId == R.id.daily) {
                            dailyListView.setVisibility(View.VISIBLE);
                            weeklyListView.setVisibility(View.INVISIBLE);
                            monthlyListView.setVisibility(View.INVISIBLE);
                        } else if (checkedId == R.id.weekly) {
                            dailyListView.setVisibility(View.INVISIBLE);
                            weeklyListView.setVisibility(View.VISIBLE);
                            monthlyListView.setVisibility(View.INVISIBLE);
                        } else if (checkedId == R.id.monthly) {
                            dailyListView.setVisibility(View.INVISIBLE);
                            weeklyListView.setVisibility(View.INVISIBLE);
                            monthlyListView.setVisibility(View.VISIBLE);
                        }
                    }
                });
        // Starts with the daily list shown whatever the layout checks. A later check call, such as
        // the one in MedicationItemView.updateEdit, goes through the listener above, and
        // RadioGroup notifies it whenever the checked id changes.
        dailyListView.setVisibility(View.VISIBLE);
        weeklyListView.setVisibility(View.INVISIBLE);
        monthlyListView.setVisibility(View.INVISIBLE);

        itemView.findViewById(R.id.add).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Add, cancel and edit are handled by the base list fragment, given this
                        // item view; edit also receives the clicked button.
                        OnboardingMedicationFragment.this.add(itemView);
                    }

                });

        itemView.findViewById(R.id.cancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        OnboardingMedicationFragment.this.cancel(itemView);
                    }

                });

        itemView.findViewById(R.id.edit_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OnboardingMedicationFragment.this.edit(itemView, v);
                    }
                });

        itemView.findViewById(R.id.medication_info_section).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the MedicationItem stored as the view's tag, so this click relies
                        // on the tag already holding that row's item. The dialog then shows that
                        // item's medication.
                        MedicationIngredientDialog dialog = new MedicationIngredientDialog(getActivity(), ((MedicationItem)itemView.getTag()).getMedicationJSON());
                        dialog.show();
                    }
                });
    }

    @Override
    protected Class<? extends Activity> getAutocompleteActivity() {
        return MedicationAutoCompleteActivity.class;
    }

    @Override
    protected void next() {
        // The cast assumes the host is OnboardingActivity. The items are handed over before next
        // is called, so the activity already holds them when it advances.
        OnboardingActivity activity = (OnboardingActivity) getActivity();
        List<MedicationItem> items = getItems();
        activity.updateMedications(items);
        activity.next();
    }
}
