package com.galrelin.healthstorylines.Ui.Settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.galrelin.healthstorylines.Host;
import com.galrelin.healthstorylines.R;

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
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        Preference time = fragment.findPreference(settings.getString(R.string.prefs_healthy_moment_set_time_key));
        time.getOnPreferenceClickListener().onPreferenceClick(time);

        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 15);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getScheduledAlarms().get(0);
        DateTime next = DateTime.forInstant(alarm.getTriggerAtMs(), TimeZone.getDefault());
        assertEquals(Integer.valueOf(7), next.getHour());
        assertEquals(Integer.valueOf(15), next.getMinute());
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }
}
