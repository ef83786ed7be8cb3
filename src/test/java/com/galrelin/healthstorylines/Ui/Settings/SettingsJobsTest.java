/*
 * Drives the preferences screen under Robolectric and checks that its choices reach the code that
 * acts on them. One test picks a new healthy-moment time through the time picker and reads back
 * the alarm left scheduled. The other turns medication-reminder vibration off and picks silence,
 * then starts NotificationSchedulingService with a reminder intent and inspects the notification
 * it posts. Each test builds PreferencesActivity, drains the main looper, then finds the
 * PreferenceFragment in android.R.id.content before touching any preference.
 */
package com.galrelin.healthstorylines.Ui.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.RingtonePreference;
import android.preference.SwitchPreference;

import com.galrelin.healthstorylines.Host;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.Notification.NotificationAlarms.NotificationSchedulingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

import hirondelle.date4j.DateTime;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @Test
    public void aNewHealthyMomentTimeMovesItsDailyAlarm() {
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        // Runs the main looper's queued work so the fragment is in place before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        Preference time = fragment.findPreference(settings.getString(R.string.prefs_healthy_moment_set_time_key));
        // Invokes the click listener directly; the time picker it shows becomes the latest dialog
        // ShadowDialog has seen, which the cast below relies on.
        time.getOnPreferenceClickListener().onPreferenceClick(time);

        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 15);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
        // get(0) throws if nothing was scheduled; the size check below then shows that the new
        // time left one alarm, not two.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getScheduledAlarms().get(0);
        // The trigger time is read in the default zone, so the hour and minute compare as local
        // time; date4j returns Integer, hence the Integer.valueOf on the expected values.
        DateTime next = DateTime.forInstant(alarm.getTriggerAtMs(), TimeZone.getDefault());
        assertEquals(Integer.valueOf(7), next.getHour());
        assertEquals(Integer.valueOf(15), next.getMinute());
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void vibrationAndSoundChosenForMedicationRemindersReachTheirNotifications() throws Exception {
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ((SwitchPreference) fragment.findPreference(settings.getString(R.string.prefs_medication_reminder_vibration_key))).setChecked(false);
        // The ringtone picker's "silent" choice.
        RingtonePreference ringtone = (RingtonePreference) fragment.findPreference(settings.getString(R.string.prefs_medication_reminder_ringtone_key));
        // Hands the value straight to the listener the settings screen set on the preference,
        // without opening the ringtone picker.
        ringtone.getOnPreferenceChangeListener().onPreferenceChange(ringtone, "");

        Intent reminder = new Intent(Host.app(), NotificationSchedulingService.class);
        reminder.putExtra(settings.getString(R.string.notifications_action_extra_reminder_notes), "Metformin");
        reminder.putExtra(settings.getString(R.string.notifications_action_extra_reminder_id), 4);
        reminder.putExtra(NotificationSchedulingService.NOTIFICATION_EXTRA_DISMISS_ACTION, settings.getString(R.string.medication_category));
        // Flags 0 and start id 1, as for a first start of the service.
        Robolectric.buildService(NotificationSchedulingService.class, reminder).create().startCommand(0, 1);

        NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls until a notification with id 2004 is posted or the limit of 5000 passes; the
        // assertions below read that same id.
        Host.runUntil(() -> shadowOf(notifications).getNotification(2004) != null, 5000);
        Notification notification = shadowOf(notifications).getNotification(2004);
        assertNull(notification.vibrate);
        assertNull(notification.sound);
    }
}
