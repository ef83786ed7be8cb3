/*
 * Backs a list of reminder rows that all share one repeat type ("daily", "weekly" or "monthly")
 * and turns each reminder's time and day into display text. The adapter keeps a reminder list that
 * can be longer than the number of rows shown: setFrequency and set choose the visible count and
 * pad the list with default reminders when it is too short. createUpdateListener opens a
 * ReminderPickerDialog for a tapped row. When that dialog is dismissed after its Set button, the
 * tapped reminder is replaced in place by a copy carrying the new time and day, and the list is
 * refreshed.
 */
package com.galrelin.healthstorylines.Ui.Onboarding.Medication;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.HSAPITools;
import com.galrelin.healthstorylines.Sync.Models.Json.Reminder;

import hirondelle.date4j.DateTime;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReminderItemAdapter extends BaseAdapter {

    private static final int DEFAULT_TIME = 900;
    private static final int DEFAULT_WEEKLY_DAY = 1; // Monday
    private static final int DEFAULT_MONTHLY_DAY = 15;
    /**
     * English symbols keep weekday names in English whatever the device locale; getWeekdays is
     * indexed from 1 (Sunday) to 7 (Saturday), with index 0 unused.
     */
    private static DateFormatSymbols symbols = new DateFormatSymbols(Locale.ENGLISH);

    private final String repeatType;

    /**
     * Number of visible rows; it can be smaller than reminders.size() because setFrequency never
     * removes entries, so hidden reminders come back if the count is raised again.
     */
    private int frequency;

    private List<Reminder> reminders = new ArrayList<>();

    public ReminderItemAdapter(String repeatType) {
        this.repeatType = repeatType;
        // Starts the adapter with exactly one default reminder row.
        setFrequency(1);
    }

    /**
     * Each default carries only the default time string and this adapter's repeat type, plus a
     * default day for weekly or monthly; every other field is null.
     */
    private Reminder createDefault() {

        Reminder reminder;
        if ("weekly".equals(this.repeatType)) {
            reminder = new Reminder(null,
                    null,
                    null,
                    null,
                    Integer.toString(DEFAULT_TIME),
                    null,
                    this.repeatType,
                    null,
                    null,
                    null,
                    DEFAULT_WEEKLY_DAY,
                    null);
        } else if ("monthly".equals(this.repeatType)) {
            reminder = new Reminder(null,
                    null,
                    null,
                    null,
                    Integer.toString(DEFAULT_TIME),
                    null,
                    this.repeatType,
                    null,
                    null,
                    null,
                    DEFAULT_MONTHLY_DAY,
                    null);
        } else {
            // Any other repeat type, including "daily" or null, gets no day number.
            reminder = new Reminder(null,
                    null,
                    null,
                    null,
                    Integer.toString(DEFAULT_TIME),
                    null,
                    this.repeatType,
                    null,
                    null,
                    null,
                    null,
                    null);
        }

        return reminder;
    }

    /**
     * Only grows the list: with 3 stored reminders, a frequency of 5 appends 2 defaults, while a
     * frequency of 2 removes nothing and just hides the third.
     */
    public void setFrequency(int frequency) {
        this.frequency = frequency;

        int actualSize = this.reminders.size();
        if (actualSize < frequency) {
            for (int i = 0; i < frequency - actualSize; ++i) {
                this.reminders.add(createDefault());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list object itself, so later padding and in-place edits change that same
     * list; setting the frequency to its size shows every entry and adds nothing.
     */
    public void set(List<Reminder> reminders) {
        this.reminders = reminders;
        setFrequency(reminders.size());
    }

    public List<Reminder> getReminders() {
        // Returns a subList view of the first frequency entries, leaving out hidden extras; it is
        // backed by the internal list, not a separate copy.
        return this.reminders.subList(0, this.frequency);
    }

    @Override
    public int getCount() {
        return this.frequency;
    }

    @Override
    public Object getItem(int position) {
        return this.reminders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = View.inflate(parent.getContext(), R.layout.onboarding_reminder_item, null);
        }

        Reminder reminder = (Reminder) getItem(position);

        TextView timeTitle = (TextView) view.findViewById(R.id.reminder_item_header);
        // A single row gets the plain header; otherwise the header format receives the 1-based row
        // number, so position 0 shows "1".
        if (getCount() == 1) {
            timeTitle.setText(parent.getContext().getString(R.string.reminder_item_header_single));
        } else {
            String display = parent.getContext().getString(R.string.reminder_item_header_multiple);
            display = String.format(display, String.valueOf(position + 1));
            timeTitle.setText(display);
        }

        TextView timeText = (TextView) view.findViewById(R.id.time_text);

        // Only the parsed hour and minute are copied onto today's date, purely so SimpleDateFormat
        // can render them as 12-hour time with an AM/PM marker.
        DateTime dateTime = HSAPITools.parseTime(String.valueOf(reminder.getTime()));
        java.util.Date date = new java.util.Date();
        date.setHours(dateTime.getHour());
        date.setMinutes(dateTime.getMinute());
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
        String time = sdf.format(date);
        String text = "";
        if ("daily".equals(this.repeatType)) {
            text = time;
        } else if ("weekly".equals(this.repeatType)) {
            int dayNum = reminder.legacyGetDayNumber();
            String[] weekdays = symbols.getWeekdays();
            // Day numbers run 1–7 for Monday–Sunday, so 7 wraps to 0 before the +1 shift: 1 maps
            // to weekdays[2] (Monday), 6 to weekdays[7] (Saturday), and 7 to weekdays[1] (Sunday).
            if (dayNum == 7) {
                dayNum = 0;
            }
            text = weekdays[dayNum + 1] + ", " + time;
        } else if ("monthly".equals(this.repeatType)) {
            int dayNum = reminder.legacyGetDayNumber();
            // The day number and formatted time are joined, for example "15, " plus the time, and
            // placed into the month display format string.
            String inner = dayNum + ", " + time;
            text = String.format(parent.getResources().getString(R.string.onboarding_month_display), inner);
        }

        timeText.setText(text);
        return view;
    }

    public AdapterView.OnItemClickListener createUpdateListener(final Context context) {

        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Reminder oldReminder = (Reminder) getItem(position);
                final ReminderPickerDialog reminderDialog = new ReminderPickerDialog(context, oldReminder);
                reminderDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // shouldUpdate is true only after the dialog's Set button, so Cancel or
                        // any other dismissal leaves the list unchanged.
                        boolean shouldUpdate = reminderDialog.shouldUpdate();
                        if (shouldUpdate && legacyUpdateReminderFlow(reminderDialog, oldReminder)) {
                            notifyDataSetChanged();
                        }
                    }
                });
                reminderDialog.show();
            }
        };
    }

    /**
     * Finds the first reminder that is the same object as oldReminder or shares its non-null id,
     * searching the whole list including hidden entries. It rebuilds that reminder with the
     * dialog's time and day, copying every other field, and returns false when any argument is
     * null or nothing matches.
     */
    private boolean legacyUpdateReminderFlow(ReminderPickerDialog reminderDialog, Reminder oldReminder) {
        if (this.reminders != null && oldReminder != null && reminderDialog != null) {
            int newTime = reminderDialog.getTime();
            int newDayNumber = reminderDialog.getDayNumber();
            for (int i = 0; i < this.reminders.size(); ++i) {
                Reminder checkReminder = this.reminders.get(i);
                Long oldRId = oldReminder.getId();
                Long checkId = checkReminder.getId();
                if (checkReminder == oldReminder || (oldRId != null && oldRId.equals(checkId))) {
                    Reminder newReminder = new Reminder(checkId,
                            checkReminder.getQuestId(),
                            checkReminder.getObjectiveId(),
                            checkReminder.getNote(),
                            Integer.toString(newTime),
                            checkReminder.getRepeat(),
                            checkReminder.getRepeatType(),
                            checkReminder.getStartDate(),
                            checkReminder.getEndDate(),
                            checkReminder.getCategoryName(),
                            newDayNumber,
                            checkReminder.getDisplayName());
                    // user_id and report_type are not constructor parameters, so they are copied
                    // separately or the new reminder would lose them.
                    newReminder.user_id = checkReminder.user_id;
                    newReminder.report_type = checkReminder.report_type;
                    // Removing and then inserting at index i keeps the edited reminder in the same
                    // row position.
                    this.reminders.remove(checkReminder);
                    this.reminders.add(i, newReminder);
                    return true;
                }
            }

            return false;
        }
        return false;
    }
}
