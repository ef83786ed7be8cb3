/*
 * Form row for editing one medication in the onboarding list. It holds a text field for the chosen
 * medication, a reminder switch, a frequency spinner, a daily/weekly/monthly radio group and three
 * reminder lists, each backed by a ReminderItemAdapter. The selected MedicationJSON lives in
 * jsonObject: updateField sets it from an autocomplete pick, updateEdit sets it from an existing
 * item, and clearEdit resets it. createItem reads it back together with the reminders of the
 * checked interval. The adapters are fetched from the list views, so they must already be attached
 * (as OnboardingMedicationFragment.customize does) before updateEdit or createItem run.
 */
package com.galrelin.healthstorylines.Ui.Onboarding.Medication;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.Models.Json.MedicationJSON;
import com.galrelin.healthstorylines.Sync.Models.Json.Reminder;
import com.galrelin.healthstorylines.Ui.Onboarding.OnboardingItemView;

import java.util.List;

public class MedicationItemView extends OnboardingItemView<MedicationItem> {
    /**
     * The currently selected medication. createItem wraps whatever this holds, including null.
     */
    private MedicationJSON jsonObject;

    public MedicationItemView(Context context) {
        super(context);
    }

    public MedicationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MedicationItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void clearEdit() {
        TextView conditionField = (TextView)findViewById(R.id.input_text_field);
        // Dropping the selection along with the text means a createItem before the next pick
        // builds an item with no medication, whose name reads as empty.
        jsonObject = null;
        conditionField.clearFocus();
        conditionField.setText("");
    }

    @Override
    public void updateEdit(MedicationItem item) {
        TextView medicationField = (TextView)findViewById(R.id.input_text_field);
        // The field shows display_name through getName, whereas updateField shows the medication's
        // name.
        medicationField.setText(item.getName());
        jsonObject = item.getMedicationJSON();

        Switch reminderSwitch = (Switch)findViewById(R.id.reminder_switch);
        Spinner frequencySpinner = (Spinner)findViewById(R.id.frequency_spinner);
        RadioGroup intervalRadioGroup = (RadioGroup)findViewById(R.id.interval_group);
        ListView dailyListView = (ListView)findViewById(R.id.daily_times);
        ListView weeklyListView = (ListView)findViewById(R.id.weekly_times);
        ListView monthlyListView = (ListView)findViewById(R.id.monthly_times);

        ReminderItemAdapter dailyAdapter = (ReminderItemAdapter)dailyListView.getAdapter();
        ReminderItemAdapter weeklyAdapter = (ReminderItemAdapter)weeklyListView.getAdapter();
        ReminderItemAdapter monthlyAdapter = (ReminderItemAdapter)monthlyListView.getAdapter();

        List<Reminder> reminders = item.getReminders();
        // With no reminders, the spinner returns to its first entry, every adapter goes back to
        // frequency 1 and the switch is turned off. The radio group is left as it was.
        if (reminders == null || reminders.size() <= 0) {
            frequencySpinner.setSelection(0);
            dailyAdapter.setFrequency(1);
            weeklyAdapter.setFrequency(1);
            monthlyAdapter.setFrequency(1);
            reminderSwitch.setChecked(false);
        } else {
            reminderSwitch.setChecked(true);
            // Frequency equals the reminder count, and spinner positions start at zero. Three
            // reminders therefore select position 2 and set each adapter to 3, matching the
            // fragment's listener, which maps position p to frequency p + 1.
            int frequency = reminders.size();
            frequencySpinner.setSelection(frequency - 1);
            dailyAdapter.setFrequency(frequency);
            weeklyAdapter.setFrequency(frequency);
            monthlyAdapter.setFrequency(frequency);

            // Only the first reminder's repeat type decides which list receives all the reminders.
            // An unrecognized type leaves every list and the radio group untouched, even though
            // the switch is on.
            Reminder firstReminder = reminders.get(0);
            String repeatType = firstReminder.getRepeatType();
            if ("monthly".equals(repeatType)) {
                monthlyAdapter.set(reminders);
                intervalRadioGroup.check(R.id.monthly);
            } else if ("weekly".equals(repeatType)) {
                weeklyAdapter.set(reminders);
                intervalRadioGroup.check(R.id.weekly);
            } else if ("daily".equals(repeatType)) {
                dailyAdapter.set(reminders);
                intervalRadioGroup.check(R.id.daily);
            }
        }
    }

    @Override
    public void updateSummary(MedicationItem item) {
        TextView medicationNameField = (TextView)findViewById(R.id.medication_name);
        medicationNameField.setText(item.getName());
    }

    @Override
    public MedicationItem createItem() {
        TextView medicationNameField = (TextView)findViewById(R.id.input_text_field);
        // The item wraps jsonObject, not the field's text, so typed text without a pick or an edit
        // yields no medication.
        MedicationItem item = new MedicationItem(jsonObject);

        Switch reminderSwitch = (Switch)findViewById(R.id.reminder_switch);
        RadioGroup intervalRadioGroup = (RadioGroup)findViewById(R.id.interval_group);
        ListView dailyListView = (ListView)findViewById(R.id.daily_times);
        ReminderItemAdapter dailyAdapter = (ReminderItemAdapter)dailyListView.getAdapter();
        ListView weeklyListView = (ListView)findViewById(R.id.weekly_times);
        ReminderItemAdapter weeklyAdapter = (ReminderItemAdapter)weeklyListView.getAdapter();
        ListView monthlyListView = (ListView)findViewById(R.id.monthly_times);
        ReminderItemAdapter monthlyAdapter = (ReminderItemAdapter)monthlyListView.getAdapter();

        // With the switch off, or no interval checked, the item keeps the empty reminder list it
        // starts with. Only the checked interval's adapter contributes reminders.
        if (reminderSwitch.isChecked()) {
            int checkedRadioButtonId = intervalRadioGroup.getCheckedRadioButtonId();
            if (checkedRadioButtonId == R.id.daily) {
                item.setReminders(dailyAdapter.getReminders());
            } else if (checkedRadioButtonId == R.id.weekly) {
                item.setReminders(weeklyAdapter.getReminders());
            } else if (checkedRadioButtonId == R.id.monthly) {
                item.setReminders(monthlyAdapter.getReminders());
            }
        }

        return item;
    }

    @Override
    public void updateField(Object json) {

        // The argument must be a MedicationJSON or null; any other type throws ClassCastException.
        // Null clears both the selection and the field.
        jsonObject = (MedicationJSON) json;
        TextView conditionField = (TextView)findViewById(R.id.input_text_field);
        if(jsonObject != null) {
            conditionField.setText(jsonObject.name);
        } else {
            conditionField.setText("");
        }
    }
}
