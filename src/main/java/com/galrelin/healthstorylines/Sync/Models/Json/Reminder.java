package com.galrelin.healthstorylines.Sync.Models.Json;

import android.database.Cursor;

import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Reminders;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.TimeZone;

import hirondelle.date4j.DateTime;

/**
 * A reminder of an objective, as the server sends it and the Reminders table stores it. time is
 * an HHMM number ("930" is 9:30). Daily reminders repeat every day; weekly ones on day_number
 * (1 = Monday ... 7 = Sunday); monthly ones on day_number of each month, or on the month's last
 * day when it is shorter. start_date and end_date ("yyyy-MM-dd...") bound the occurrences.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Reminder implements Serializable {
    public static final String REPEAT_DAILY = "daily";
    public static final String REPEAT_WEEKLY = "weekly";
    public static final String REPEAT_MONTHLY = "monthly";

    public Long id;
    public Long quest_id;
    public Long objective_id;
    public String note;
    public String time;
    public Boolean repeat;
    public String repeat_type;
    public String start_date;
    public String end_date;
    public String category_name;
    public Integer day_number;
    public String display_name;
    public Long user_id;
    public String report_type;

    public Reminder(Long id, Long questId, Long objectiveId, String note, String time, Boolean repeat, String repeatType,
                    String startDate, String endDate, String categoryName, Integer dayNumber, String displayName) {
        this.id = id;
        this.quest_id = questId;
        this.objective_id = objectiveId;
        this.note = note;
        this.time = time;
        this.repeat = repeat;
        this.repeat_type = repeatType;
        this.start_date = startDate;
        this.end_date = endDate;
        this.category_name = categoryName;
        this.day_number = dayNumber;
        this.display_name = displayName;
    }

    public Reminder(Cursor cursor) {
        this(Reminders.Columns.ID.getLong(cursor),
                Reminders.Columns.QUEST_ID.getLong(cursor),
                Reminders.Columns.OBJECTIVE_ID.getLong(cursor),
                Reminders.Columns.NOTE.getString(cursor),
                Reminders.Columns.TIME.getString(cursor),
                Reminders.Columns.REPEAT.getBoolean(cursor),
                Reminders.Columns.REPEAT_TYPE.getString(cursor),
                Reminders.Columns.START_DATE.getString(cursor),
                Reminders.Columns.END_DATE.getString(cursor),
                Reminders.Columns.CATEGORY_NAME.getString(cursor),
                Reminders.Columns.DAY_NUMBER.getInteger(cursor),
                Reminders.Columns.DISPLAY_NAME.getString(cursor));
    }

    public Long getId() {
        return id;
    }

    public Long getQuestId() {
        return quest_id;
    }

    public Long getObjectiveId() {
        return objective_id;
    }

    public String getNote() {
        return note;
    }

    public String getTime() {
        return time;
    }

    public Boolean getRepeat() {
        return repeat;
    }

    public String getRepeatType() {
        return repeat_type;
    }

    public String getStartDate() {
        return start_date;
    }

    public String getEndDate() {
        return end_date;
    }

    public String getCategoryName() {
        return category_name;
    }

    public Integer getDayNumber() {
        return day_number;
    }

    public String getDisplayName() {
        return display_name;
    }

    public int legacyGetId() {
        return id == null ? -1 : id.intValue();
    }

    public int legacyGetQuestId() {
        return quest_id == null ? -1 : quest_id.intValue();
    }

    public int legacyObjectiveId() {
        return objective_id == null ? -1 : objective_id.intValue();
    }

    /**
     * The HHMM time as a number, or -1 when it can't be read.
     */
    public int legacyGetTime() {
        try {
            return Integer.parseInt(time.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    public int legacyGetDayNumber() {
        return day_number == null ? -1 : day_number;
    }

    public boolean isDailyReminder() {
        return repeat_type == null || REPEAT_DAILY.equals(repeat_type);
    }

    /**
     * Whether the remote copy of this reminder differs from this one in anything that is stored.
     */
    public boolean isUpdated(Reminder remote) {
        return remote == null
                || !same(quest_id, remote.quest_id)
                || !same(objective_id, remote.objective_id)
                || !same(note, remote.note)
                || !same(time, remote.time)
                || !same(repeat, remote.repeat)
                || !same(repeat_type, remote.repeat_type)
                || !same(start_date, remote.start_date)
                || !same(end_date, remote.end_date)
                || !same(category_name, remote.category_name)
                || !same(day_number, remote.day_number)
                || !same(display_name, remote.display_name);
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * The next occurrence after now, or null when there is none.
     */
    public DateTime getNextTime() {
        return getNextTime(DateTime.now(TimeZone.getDefault()));
    }

    /**
     * The first occurrence at or after from, or null when the time can't be read or the
     * reminder has ended by then.
     */
    public DateTime getNextTime(DateTime from) {
        int hhmm = legacyGetTime();
        if (hhmm < 0) {
            return null;
        }
        DateTime day = from.getStartOfDay();
        DateTime start = toDay(start_date);
        if (start != null && start.gt(day)) {
            day = start;
        }
        DateTime next = null;
        // Every rule has an occurrence within the next 62 days.
        for (int i = 0; i <= 62 && next == null; i++) {
            DateTime candidate = atTime(day.plusDays(i), hhmm);
            if (fallsOn(candidate) && !candidate.lt(from)) {
                next = candidate;
            }
        }
        DateTime end = toDay(end_date);
        if (next != null && end != null && next.getStartOfDay().gt(end)) {
            return null;
        }
        return next;
    }

    private boolean fallsOn(DateTime day) {
        if (isDailyReminder() || day_number == null) {
            return true;
        }
        if (REPEAT_WEEKLY.equals(repeat_type)) {
            // date4j counts weekdays from Sunday = 1; reminders from Monday = 1.
            return (day.getWeekDay() + 5) % 7 + 1 == day_number;
        }
        if (REPEAT_MONTHLY.equals(repeat_type)) {
            return day.getDay() == Math.min(day_number, day.getNumDaysInMonth());
        }
        return true;
    }

    /**
     * The next time of day timeOnly after now: today when it is still to come, else tomorrow.
     */
    public static DateTime getNextDailyTime(DateTime now, DateTime timeOnly) {
        DateTime today = new DateTime(now.getYear(), now.getMonth(), now.getDay(),
                timeOnly.getHour(), timeOnly.getMinute(), 0, 0);
        return today.gt(now) ? today : today.plusDays(1);
    }

    private static DateTime atTime(DateTime day, int hhmm) {
        return new DateTime(day.getYear(), day.getMonth(), day.getDay(), hhmm / 100, hhmm % 100, 0, 0);
    }

    private static DateTime toDay(String date) {
        if (date == null || date.length() < 10) {
            return null;
        }
        try {
            DateTime day = new DateTime(date.substring(0, 10));
            return day.getStartOfDay();
        } catch (Exception e) {
            return null;
        }
    }
}
