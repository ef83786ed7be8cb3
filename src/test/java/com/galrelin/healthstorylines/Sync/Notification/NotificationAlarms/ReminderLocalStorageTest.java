/*
 * Checks that a reminder marked taken for an id and a scheduled time is matched only by that same
 * pair, and only on the first check after it was set.
 */
package com.galrelin.healthstorylines.Sync.Notification.NotificationAlarms;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReminderLocalStorageTest {

    @Test
    public void takenReminderIsRecognisedOnceForItsScheduledTime() {
        Context context = RuntimeEnvironment.getApplication();
        ReminderLocalStorage.setLastReminderTaken(context, 7, 1000L);

        // A different id with the same time does not match, and this miss leaves the mark for id 7
        // in place, as the next line shows.
        assertFalse(ReminderLocalStorage.isLastReminderTaken(context, 8, 1000L));
        assertTrue(ReminderLocalStorage.isLastReminderTaken(context, 7, 1000L));
        // The first match used up the mark, so asking again fails.
        assertFalse(ReminderLocalStorage.isLastReminderTaken(context, 7, 1000L));
    }
}
