/*
 * Dialog that edits one reminder's time and, for weekly or monthly reminders, its day. The
 * constructor preloads the time picker from the reminder and configures the day spinner for its
 * repeat type. Set reads the picker and spinner into mTime and mDayNumber, marks the dialog as
 * updated and dismisses it, while Cancel only dismisses. The reminder itself is never modified;
 * after dismissal, callers read getTime, getDayNumber and shouldUpdate.
 */
package com.galrelin.healthstorylines.Ui.Onboarding.Medication;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.HSAPITools;
import com.galrelin.healthstorylines.Sync.Models.Json.Reminder;

import hirondelle.date4j.DateTime;

import java.util.LinkedList;
import java.util.List;

public class ReminderPickerDialog extends Dialog {

    private static final int MONTH_START = 1;
    /**
     * The monthly spinner offers days 1 to 30, so position p stands for day p + 1.
     */
    private static final int MONTH_END = 30;

    private int mTime;
    /**
     * Stays 0 for daily reminders because updateReminder assigns it only for weekly or monthly.
     */
    private int mDayNumber;
    private boolean mShouldUpdate;

    public ReminderPickerDialog(Context context, Reminder initialReminder) {
        super(context);
        View view = View.inflate(context, R.layout.onboarding_reminder_picker, null);

        int time = initialReminder.legacyGetTime();
        DateTime dateTime = HSAPITools.parseTime(String.valueOf(time));
        final TimePicker picker = (TimePicker) view.findViewById(R.id.time_picker);
        picker.setCurrentHour(dateTime.getHour());
        picker.setCurrentMinute(dateTime.getMinute());

        final Spinner spinner = (Spinner) view.findViewById(R.id.time_spinner);
        View spinnerParent = view.findViewById(R.id.spinner_parent);
        setupSpinner(context, initialReminder, spinner, spinnerParent);

        View cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The anonymous click listener can capture only a final local, hence this final alias of
        // the parameter.
        final Reminder reminder = initialReminder;
        View set = view.findViewById(R.id.set);
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateReminder(picker, reminder, spinner);
                dismiss();
            }
        });

        // Android requires window features to be requested before setContentView, so these two
        // calls must stay in this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
    }

    private void updateReminder(TimePicker picker, Reminder reminder, Spinner spinner) {

        int minute = picker.getCurrentMinute();
        int hour = picker.getCurrentHour();
        // toTimeInteger takes the minute first and the hour second.
        mTime = HSAPITools.toTimeInteger(minute,hour);

        String repeatType = reminder.getRepeatType();
        if ("weekly".equals(repeatType)) {
            // For compatibility go by 1-7 to represent mon-sun
            mDayNumber = spinner.getSelectedItemPosition() + 1;
        } else if ("monthly".equals(repeatType)) {
            // Spinner position 0 becomes day 1 and position 29 becomes day 30, matching
            // MONTH_START..MONTH_END.
            mDayNumber = spinner.getSelectedItemPosition() + 1;
        }
        // Set only after both values are stored, so the dismiss handler never sees shouldUpdate
        // true with stale values.
        mShouldUpdate = true;
    }

    private void setupSpinner(Context context, Reminder initialReminder, Spinner spinner, View spinnerParent) {
        String repeatType = initialReminder.getRepeatType();
        // Daily reminders hide the day selector; an unrecognised repeat type leaves its visibility
        // as the layout defines it and gives the spinner no adapter.
        if ("daily".equals(repeatType)) {
            spinnerParent.setVisibility(View.GONE);
        } else {
            if ("weekly".equals(repeatType)) {
                spinnerParent.setVisibility(View.VISIBLE);

                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(context, R.layout.onboarding_spinner_dropdown_item,
                        context.getResources().getStringArray(R.array.onboarding_week_list));
                spinner.setAdapter(spinnerArrayAdapter);
                // need to be 0 indexed
                spinner.setSelection(initialReminder.legacyGetDayNumber() - 1);

            } else if ("monthly".equals(repeatType)) {
                spinnerParent.setVisibility(View.VISIBLE);
                List<String> monthList = new LinkedList<>();

                for (int i = MONTH_START; i <= MONTH_END; ++i) {
                    // Uses the same month display format as the adapter's row text, so list and
                    // spinner label days alike.
                    String dayString = String.format(context.getString(R.string.onboarding_month_display), String.valueOf(i));
                    monthList.add(dayString);
                }

                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(context, R.layout.onboarding_spinner_dropdown_item, monthList);
                spinner.setAdapter(spinnerArrayAdapter);
                // need to be 0 indexed
                spinner.setSelection(initialReminder.legacyGetDayNumber() - 1);
            }
        }
    }

    public int getTime() {
        return mTime;
    }

    public int getDayNumber() {
        return mDayNumber;
    }

    public boolean shouldUpdate() {
        return mShouldUpdate;
    }
}
