/*
 * Drives reminder alarms end to end under Robolectric. A signed-in user gets medications on Host's
 * test server, and a cards sync sets AlarmManager alarms. The tests then fire those alarms'
 * PendingIntents by hand and check the notification, the medication dialog, the saved entries and
 * the alarm set again afterwards. Alarms are found through the reminder id extra in their saved
 * intents, and reminder ids are read back from the server's quests. tearDown stops Host's services
 * after every test.
 */
package com.galrelin.healthstorylines.Sync.Notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.galrelin.healthstorylines.Host;
import com.galrelin.healthstorylines.MainActivity;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.Sync.Notification.NotificationAlarms.ReminderAlarmReceiver;
import com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.Medication.MedicationCard;
import com.galrelin.healthstorylines.Ui.Dialog.Medication.HSMedicationDialogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import hirondelle.date4j.DateTime;

@RunWith(RobolectricTestRunner.class)
public class ReminderJobsTest {

    /**
     * Runs after each test, whether it passed or failed, so services a test started are stopped
     * before the next one.
     */
    @After
    public void tearDown() throws Exception {
        Host.stopServices();
    }

    /**
     * The application's AlarmManager, whose Robolectric shadow lists every alarm set so far.
     */
    private static AlarmManager alarms() {
        return (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
    }

    /** The alarm set for the reminder with this id, or null. */
    private static ShadowAlarmManager.ScheduledAlarm alarmOf(long reminderId) {
        // Scans every scheduled alarm and returns the first whose saved intent carries this id in
        // the reminder id extra. The int extra is widened to long before comparing, and an intent
        // without the extra reads as 0.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getIntExtra(Host.app().getString(R.string.notifications_action_extra_reminder_id), 0) == reminderId) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Walks every quest's objectives on the test server and returns the id of the first reminder
     * of the first objective with this name.
     */
    private static long reminderId(long userId, String name) {
        for (com.google.gson.JsonElement quest : Host.server().getQuests(userId)) {
            for (com.google.gson.JsonElement objective : quest.getAsJsonObject().getAsJsonArray("objectives")) {
                if (name.equals(objective.getAsJsonObject().get("name").getAsString())) {
                    return objective.getAsJsonObject().getAsJsonArray("reminders").get(0).getAsJsonObject().get("id").getAsLong();
                }
            }
        }
        // No objective has the name, so the test fails with the name as its message.
        throw new AssertionError(name);
    }

    @Test
    public void syncedRemindersAreScheduledAtTheirNextTime() throws Exception {
        // Metformin is added at 830, weekly, with 1 as the last argument. The alarm found for it
        // must fall on week day 2 in date4j's numbering, where Sunday is 1, at 8:30.
        long userId = Host.signedInUser("alarms@example.com");
        Host.server().addMedication(userId, "Metformin", "830", "weekly", 1);
        Host.syncCards();

        ShadowAlarmManager.ScheduledAlarm alarm = alarmOf(reminderId(userId, "Metformin"));
        assertNotNull(alarm);
        DateTime next = DateTime.forInstant(alarm.getTriggerAtMs(), TimeZone.getDefault());
        assertEquals(Integer.valueOf(2), next.getWeekDay());
        assertEquals(Integer.valueOf(8), next.getHour());
        assertEquals(Integer.valueOf(30), next.getMinute());
        // It must be the next occurrence: the trigger has to be later than now.
        assertTrue(next.gt(DateTime.now(TimeZone.getDefault())));
    }

    @Test
    // The app's dates come from date4j, whose clock the test moves on.
    @Config(instrumentedPackages = "hirondelle.date4j")
    public void aFiredMedicationReminderNotifiesAndItsDialogSavesTheAnswer() throws Exception {
        // Puts Robolectric's SystemClock at the real current time before any date is read, so the
        // times below start from the present.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        long userId = Host.signedInUser("dialog@example.com");
        // Two minutes from now; Spillover lets a time near midnight roll into the next day. The
        // time is sent as hour * 100 + minute, so 14:07 becomes "1407".
        DateTime soon = DateTime.now(TimeZone.getDefault()).plus(0, 0, 0, 0, 2, 0, 0, DateTime.DayOverflow.Spillover);
        Host.server().addMedication(userId, "Metformin", String.valueOf(soon.getHour() * 100 + soon.getMinute()), "daily", null);
        Host.syncCards();
        long reminderId = reminderId(userId, "Metformin");

        // It fires at its time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        // Sends the alarm's PendingIntent as the alarm manager would, then runs the main looper
        // and starts the services the broadcast asked for.
        alarmOf(reminderId).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Host.startRequestedServices();
        NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the reminder id, cast to int, plus 2000; reminder 15 posts
        // notification 2015. runUntil polls until it appears, with 5000 as its limit.
        Host.runUntil(() -> shadowOf(notifications).getNotification((int) reminderId + 2000) != null, 5000);

        // The fired reminder also started the medication dialog, and its intent is used to build a
        // real activity.
        Intent dialogIntent = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(HSMedicationDialogActivity.class.getName(), dialogIntent.getComponent().getClassName());
        ActivityController<HSMedicationDialogActivity> controller = Robolectric.buildActivity(HSMedicationDialogActivity.class, dialogIntent).setup();
        HSMedicationDialogActivity dialog = controller.get();
        assertEquals("Metformin", ((TextView) dialog.findViewById(R.id.dialog_fragment_title)).getText().toString());
        // Tapping took must save one MedicationEntry, keep the medication list in the dialog and
        // remove the notification.
        dialog.findViewById(R.id.medication_dialog_took).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The taken answer is stored with a value column of 0.0.
        assertEquals(1, Host.count(HSContentProviderContract.URI_ENTRIES, "type = ? AND value = ?", "MedicationEntry", "0.0"));
        assertNotNull(dialog.findViewById(R.id.medication_list));
        assertEquals(null, shadowOf(notifications).getNotification((int) reminderId + 2000));
        // The next reminder is set for tomorrow, and carries its own time.
        ShadowAlarmManager.ScheduledAlarm next = alarmOf(reminderId);
        assertTrue(DateTime.forInstant(next.getTriggerAtMs(), TimeZone.getDefault())
                .gt(DateTime.today(TimeZone.getDefault()).plusDays(1)));
        // -1 is the default if REMINDER_TIME is missing, so the extra has to exist and equal the
        // trigger time.
        assertEquals(next.getTriggerAtMs(), shadowOf(next.operation).getSavedIntent().getLongExtra(ReminderAlarmReceiver.REMINDER_TIME, -1));
        // Runs the dialog through the rest of its lifecycle before the test ends.
        controller.pause().stop().destroy();
    }

    @Test
    @Config(qualifiers = "w360dp-h2400dp")
    public void aReminderTakenOnItsCardBeforeItsTimeDoesNotAskAgain() throws Exception {
        long userId = Host.signedInUser("early@example.com");
        DateTime soon = DateTime.now(TimeZone.getDefault()).plus(0, 0, 0, 0, 2, 0, 0, DateTime.DayOverflow.Spillover);
        // Uses the same hour * 100 + minute form, two minutes from now, daily.
        Host.server().addMedication(userId, "Metformin", String.valueOf(soon.getHour() * 100 + soon.getMinute()), "daily", null);
        MainActivity main = Host.mainScreenWithCards();
        View cards = main.findViewById(R.id.cardsRecyclerView);
        Host.runUntil(() -> !Host.find(cards, MedicationCard.class).isEmpty(), 10000);
        // Marks the medication taken on its card, before its alarm time.
        Host.find(cards, MedicationCard.class).get(0).findViewById(R.id.medication_card_taken).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        long reminderId = reminderId(userId, "Metformin");
        // Waits, with 10000 as the limit, until an alarm exists for the reminder.
        Host.runUntil(() -> alarmOf(reminderId) != null, 10000);
        // Drops activities started earlier, so the check below only sees what the fired alarm
        // starts.
        shadowOf(Host.app()).clearNextStartedActivities();
        alarmOf(reminderId).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Answered early, the fired alarm posts no notification and starts no dialog.
        assertNull(shadowOf(notifications).getNotification((int) reminderId + 2000));
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void theReminderDialogSkipsWithAReasonAndPostponesByTheMinutesPicked() throws Exception {
        long userId = Host.signedInUser("skip@example.com");
        // Time "1" is 00:01 in hour * 100 + minute form.
        Host.server().addMedication(userId, "Metformin", "1", "daily", null);
        Host.syncCards();
        long reminderId = reminderId(userId, "Metformin");
        // The alarm is fired straight away, without waiting for its time.
        alarmOf(reminderId).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dialogIntent = shadowOf(Host.app()).getNextStartedActivity();

        // Each activity gets its own copy of the dialog intent, so the skip run and the postpone
        // run do not share one Intent object.
        ActivityController<HSMedicationDialogActivity> skipController = Robolectric.buildActivity(HSMedicationDialogActivity.class, new Intent(dialogIntent)).setup();
        HSMedicationDialogActivity skip = skipController.get();
        // Skip shows a grid of reasons. Picking Side effects must save a MedicationEntry whose
        // text is that reason.
        skip.findViewById(R.id.medication_dialog_skip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<TextView> reasons = Host.find(skip.findViewById(R.id.medication_skip_grid_view), TextView.class);
        reasons.stream().filter(view -> "Side effects".contentEquals(view.getText())).findFirst().get().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Host.count(HSContentProviderContract.URI_ENTRIES, "type = ? AND text = ?", "MedicationEntry", "Side effects"));
        skipController.pause().stop().destroy();

        ActivityController<HSMedicationDialogActivity> postponeController = Robolectric.buildActivity(HSMedicationDialogActivity.class, new Intent(dialogIntent)).setup();
        HSMedicationDialogActivity postpone = postponeController.get();
        postpone.findViewById(R.id.medication_dialog_postpone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Taken just before the tap, so the postponed trigger minus this time gives the minutes
        // picked.
        long before = System.currentTimeMillis();
        postpone.findViewById(R.id.medication_dialog_postpone_right_double).performClick();
        ShadowAlarmManager.ScheduledAlarm postponed = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            // The postponed alarm is found by its request code, which is minus the reminder id
            // minus 1; reminder 15 gives -16.
            if (shadowOf(alarm.operation).getRequestCode() == -reminderId - 1) {
                postponed = alarm;
            }
        }
        assertNotNull(postponed);
        // As with the daily alarm, the postponed intent carries its own trigger time as
        // REMINDER_TIME.
        assertEquals(postponed.getTriggerAtMs(), shadowOf(postponed.operation).getSavedIntent().getLongExtra(ReminderAlarmReceiver.REMINDER_TIME, -1));
        // Whole minutes by integer division: a trigger 29 min 59.9 s after before floors to 29,
        // hence the 29 to 30 range.
        long minutes = (postponed.getTriggerAtMs() - before) / 60000;
        assertTrue(minutes >= 29 && minutes <= 30);
        postponeController.pause().stop().destroy();
    }

    @Test
    public void aReminderThatFiresInANewProcessIsSetAgain() throws Exception {
        long userId = Host.signedInUser("restart@example.com");
        Host.server().addMedication(userId, "Metformin", "1", "daily", null);
        Host.syncCards();
        long reminderId = reminderId(userId, "Metformin");
        // Keeps the PendingIntent so it can be fired after the process is made to look ended.
        PendingIntent fired = alarmOf(reminderId).operation;
        // The process ended: the reminders are only on disk, and the alarm is spent as it fires.
        Host.stopServices();
        // Empties the receiver's static mRemindersMap through reflection, so only the reminders on
        // disk are left to work from.
        Field reminders = ReminderAlarmReceiver.class.getDeclaredField("mRemindersMap");
        reminders.setAccessible(true);
        ((Map<?, ?>) reminders.get(null)).clear();
        // Cancels the alarm first, so any alarm found afterwards must have been set again when it
        // fired.
        alarms().cancel(fired);
        fired.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(alarmOf(reminderId));
    }

    @Test
    public void theBootReceiverStartsTheSyncServiceAgain() {
        // Drains every service start recorded so far, so the next started service can only come
        // from the boot receiver.
        while (shadowOf(Host.app()).getNextStartedService() != null) {
            // The services the app started on its own start.
        }
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // Calls onReceive directly with a boot-completed intent instead of sending a broadcast.
        new NotificationBootReceiver().onReceive(Host.app(), boot);
        assertEquals(NotificationSyncService.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
    }
}
