/*
 * Settings screen built from the preferences XML. It removes the server target choice from the
 * general category and shows the healthy moment time, read from a separate SharedPreferences file
 * with a resource default. It also adds vibration switches and notification ringtone pickers to
 * the medication and notification categories in code. Picking a new healthy moment time updates
 * the summary, stores it as a time integer and reschedules the healthy moment alarm through
 * ReminderAlarmReceiver.
 */
package com.galrelin.healthstorylines.Ui.Settings;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.preference.SwitchPreference;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.HSAPITools;
import com.galrelin.healthstorylines.Sync.Notification.NotificationAlarms.ReminderAlarmReceiver;

import hirondelle.date4j.DateTime;

public class PreferencesFragment extends PreferenceFragment {
    Preference mHealthyMomentPref;
    SwitchPreference mMedicationVibrationPref;
    RingtonePreference mMedicationRingtonePref;

    SwitchPreference mNotificationVibrationPref;
    RingtonePreference mNotificationRingtonePref;

    /**
     * Last loaded or chosen healthy moment time; it seeds the time picker so reopening it starts
     * at the current value.
     */
    int mCurrentHour;
    int mCurrentMinute;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);

        SharedPreferences sharedPref = getActivity().getSharedPreferences(
                getActivity().getResources().getString(R.string.healthy_moment_shared_pref),
                Context.MODE_PRIVATE);

        // When no time has been saved yet, the integer resource supplies the default.
        int time = sharedPref.getInt(
                getActivity().getResources().getString(R.string.healthy_moment_shared_pref_time),
                getActivity().getResources().getInteger(R.integer.healthy_moment_time));

        DateTime dateTime = HSAPITools.parseTime(String.valueOf(time));
        mCurrentHour = dateTime.getHour();
        mCurrentMinute = dateTime.getMinute();

        PreferenceCategory generalCat = (PreferenceCategory) findPreference(getString(R.string.prefs_general_category));
        ListPreference listPref = (ListPreference) findPreference(getString(R.string.prefs_server_target_key));
        // The server target choice is dropped from the screen every time the fragment is created.
        generalCat.removePreference(listPref);

        mHealthyMomentPref = findPreference(getString(R.string.prefs_healthy_moment_set_time_key));
        mHealthyMomentPref.setSummary(timeToString(mCurrentHour, mCurrentMinute,
                DateFormat.is24HourFormat(getActivity())));

        mHealthyMomentPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // The picker follows the device's 12/24-hour setting, just like the summary text.
                TimePickerDialog mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // The fields are updated before saving so the next picker opens at the
                        // newly chosen time.
                        mCurrentHour = selectedHour;
                        mCurrentMinute = selectedMinute;
                        setNewTime(mCurrentHour, mCurrentMinute, DateFormat.is24HourFormat(getActivity()));

                    }
                }, mCurrentHour, mCurrentMinute, DateFormat.is24HourFormat(getActivity()));
                mTimePicker.show();

                return true;
            }
        });

        PreferenceCategory medCat = (PreferenceCategory) findPreference(getString(R.string.prefs_medication_reminder_category_key));
        mMedicationVibrationPref = setupVibrationPrefs(getString(R.string.prefs_medication_reminder_vibration_key), getString(R.string.prefs_medication_reminder_vibration_title));
        mMedicationRingtonePref = setupRingtonePrefs(getString(R.string.prefs_medication_reminder_ringtone_key), getString(R.string.prefs_medication_reminder_ringtone_title));
        medCat.addPreference(mMedicationVibrationPref);
        medCat.addPreference(mMedicationRingtonePref);

        PreferenceCategory notificationCat = (PreferenceCategory) findPreference(getString(R.string.prefs_notification_category_key));
        mNotificationVibrationPref = setupVibrationPrefs(getString(R.string.prefs_notification_vibration_key), getString(R.string.prefs_notification_vibration_title));
        mNotificationRingtonePref = setupRingtonePrefs(getString(R.string.prefs_notification_ringtone_key), getString(R.string.prefs_notification_ringtone_title));
        notificationCat.addPreference(mNotificationVibrationPref);
        notificationCat.addPreference(mNotificationRingtonePref);
    }

    /**
     * With no stored value under the key, the switch shows as on by default.
     */
    public SwitchPreference setupVibrationPrefs(String key, String title) {

        SwitchPreference pref = new SwitchPreference(getActivity());
        pref.setKey(key);
        pref.setTitle(title);
        pref.setDefaultValue(true);

        return pref;
    }

    public RingtonePreference setupRingtonePrefs(final String key, String title) {

        final RingtonePreference pref = new RingtonePreference(getActivity());
        pref.setKey(key);
        pref.setTitle(title);
        pref.setShowDefault(true);
        pref.setShowSilent(true);

        pref.setRingtoneType(RingtoneManager.TYPE_NOTIFICATION);
        pref.setPersistent(true);

        // Writes the chosen ringtone to the default SharedPreferences under the same key and
        // returns false, which tells the preference framework not to apply and store the change
        // itself.
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString(key, (String) newValue);
                editor.apply();

                return false;
            }
        });
        return pref;
    }

    /**
     * Formats without locale data: (7, 5, 24-hour) gives "07:05", (0, 30, 12-hour) gives "12:30
     * AM", (12, 0, 12-hour) gives "12:00 PM", and (15, 45, 12-hour) gives "3:45 PM".
     */
    private String timeToString(int hour, int minute, boolean is24Hour) {

        String minS;

        if (minute < 10) {
            minS = "0" + minute;
        } else {
            minS = String.valueOf(minute);
        }

        String time;
        if (is24Hour) {
            if (hour < 10) {
                time = "0" + hour;
            } else {
                time = "" + hour;
            }
            time = time + ":" + minS;
        } else if (hour >= 12) {
            time = (hour == 12 ? 12 : hour - 12) + ":" + minS + " PM";
        } else {
            time = (hour == 0 ? 12 : hour) + ":" + minS + " AM";
        }
        return time;
    }

    /**
     * Updates the summary, stores the time, and then replaces the scheduled healthy moment alarm,
     * in that order.
     */
    private void setNewTime(int hour, int minute, boolean is24Hour) {
        mHealthyMomentPref.setSummary(timeToString(hour, minute, is24Hour));

        SharedPreferences sharedPref = getActivity().getSharedPreferences(
                getActivity().getResources().getString(R.string.healthy_moment_shared_pref),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putInt(getActivity().getResources().getString(R.string.healthy_moment_shared_pref_time)
                , HSAPITools.toTimeInteger(minute,hour));
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // later reads of this file already see the new time.
        editor.apply();

        // When a time change is detected we need to re schedule a new reminder alarm
        AlarmManager alarmMgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        ReminderAlarmReceiver remAlarmReceiver = new ReminderAlarmReceiver();
        // cancel old alarm if it exists
        remAlarmReceiver.cancelAlarm(getActivity(), alarmMgr, 0L);

        // setup new alarm for healthy moments in ReminderAlarmReceiver
        remAlarmReceiver.setupHealthyMomentAlarm(getActivity());
    }
}
