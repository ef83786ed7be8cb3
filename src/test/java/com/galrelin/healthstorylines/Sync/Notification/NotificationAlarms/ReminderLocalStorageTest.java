package com.galrelin.healthstorylines.Sync.Notification.NotificationAlarms;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// AndroidApplication joins the build with the rest of the app; until then a plain Application hosts.
@Config(application = Application.class)
public class ReminderLocalStorageTest {

    @Test
    public void takenReminderIsRecognisedOnceForItsScheduledTime() {
        Context context = RuntimeEnvironment.getApplication();
        ReminderLocalStorage.setLastReminderTaken(context, 7, 1000L);

        assertFalse(ReminderLocalStorage.isLastReminderTaken(context, 8, 1000L));
        assertTrue(ReminderLocalStorage.isLastReminderTaken(context, 7, 1000L));
        assertFalse(ReminderLocalStorage.isLastReminderTaken(context, 7, 1000L));
    }
}
