/*
 * Checks how a Reminder computes its next firing time from a given moment for daily, weekly and
 * monthly repeats, when it has none, and when a fetched reminder counts as changed. The reminder
 * helper fixes every constructor field but the time, repeat type, day number and end date, and all
 * times are measured from noon on Wednesday 2018-08-01 unless a test gives another start.
 */
package com.galrelin.healthstorylines.Sync.Models.Json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import hirondelle.date4j.DateTime;

public class ReminderTest {
    // A Wednesday.
    private static final DateTime WEDNESDAY_NOON = new DateTime("2018-08-01 12:00:00.000000000");

    /**
     * Times are written as hours and minutes without a separator, so "2030" is 20:30 and "905" is
     * 09:05.
     */
    private static Reminder reminder(String time, String repeatType, Integer dayNumber, String endDate) {
        return new Reminder(1L, 2L, 3L, "Metformin", time, true, repeatType, null, endDate, "Medication", dayNumber, "Metformin");
    }

    @Test
    public void dailyReminderFallsTodayUntilItsTimeThenTomorrow() {
        assertEquals(new DateTime("2018-08-01 20:30:00.000000000"), reminder("2030", "daily", null, null).getNextTime(WEDNESDAY_NOON));
        assertEquals(new DateTime("2018-08-02 09:05:00.000000000"), reminder("905", "daily", null, null).getNextTime(WEDNESDAY_NOON));
    }

    @Test
    public void weeklyReminderFallsOnItsWeekdayCountedFromMonday() {
        // 1 = Monday, 7 = Sunday
        assertEquals(new DateTime("2018-08-06 09:00:00.000000000"), reminder("900", "weekly", 1, null).getNextTime(WEDNESDAY_NOON));
        // Day 7 is Sunday, and the next one after this Wednesday is 2018-08-05.
        assertEquals(new DateTime("2018-08-05 09:00:00.000000000"), reminder("900", "weekly", 7, null).getNextTime(WEDNESDAY_NOON));
        // From the start of a Wednesday, a Wednesday 09:00 reminder falls on the same day.
        assertEquals(new DateTime("2018-08-01 09:00:00.000000000"), reminder("900", "weekly", 3, null).getNextTime(WEDNESDAY_NOON.getStartOfDay()));
    }

    @Test
    public void monthlyReminderFallsOnItsDayOrTheMonthsLastDay() {
        assertEquals(new DateTime("2018-08-15 08:00:00.000000000"), reminder("800", "monthly", 15, null).getNextTime(WEDNESDAY_NOON));
        // The 1st of August has passed, so the next one is the 1st of September.
        assertEquals(new DateTime("2018-09-01 08:00:00.000000000"), reminder("800", "monthly", 1, null).getNextTime(WEDNESDAY_NOON));
        // February 2018 has no 30th, so day 30 falls on the 28th.
        assertEquals(new DateTime("2018-02-28 08:00:00.000000000"), reminder("800", "monthly", 30, null).getNextTime(new DateTime("2018-02-10 00:00:00.000000000")));
    }

    @Test
    public void noNextTimeAfterTheEndDateOrWithoutATime() {
        // An end date the day before leaves no next time, and a time that is not a number gives
        // none either.
        assertNull(reminder("800", "daily", null, "2018-07-31").getNextTime(WEDNESDAY_NOON));
        assertNull(reminder("later", "daily", null, null).getNextTime(WEDNESDAY_NOON));
    }

    @Test
    public void nextDailyTimeIsTodayWhileStillToCome() {
        DateTime eightPm = DateTime.forTimeOnly(20, 0, 0, 0);
        assertEquals(new DateTime("2018-08-01 20:00:00.000000000"), Reminder.getNextDailyTime(WEDNESDAY_NOON, eightPm));
        // At 21:00, the 20:00 slot has passed, so the next one is the following day.
        assertEquals(new DateTime("2018-08-02 20:00:00.000000000"), Reminder.getNextDailyTime(new DateTime("2018-08-01 21:00:00.000000000"), eightPm));
    }

    @Test
    public void aChangedFieldMakesTheRemoteReminderAnUpdate() {
        Reminder local = reminder("800", "weekly", 2, null);
        // The same values mean no update; a different time or a different day number each count as
        // one.
        assertEquals(false, local.isUpdated(reminder("800", "weekly", 2, null)));
        assertEquals(true, local.isUpdated(reminder("830", "weekly", 2, null)));
        assertEquals(true, local.isUpdated(reminder("800", "weekly", 3, null)));
    }
}
