/*
 * Posts a reminder notification when an alarm intent arrives, then releases the wake lock that the
 * alarm receiver held. The intent's extras decide the result: a dismiss-action string picks the
 * activity opened on tap, the sound and the vibration, and other extras supply the title, text and
 * reminder id. Sound and vibration come from default shared preferences, with medication reminders
 * reading their own ringtone and vibration keys. The two public static helpers read those
 * preferences for any Context.
 */
package com.galrelin.healthstorylines.Sync.Notification.NotificationAlarms;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.flurry.android.FlurryAgent;
import com.galrelin.healthstorylines.R;

import java.util.HashMap;
import java.util.Map;

public class NotificationSchedulingService extends IntentService {

    /**
     * Android vibration patterns alternate off and on durations in milliseconds, starting with the
     * delay before the first buzz. This pattern gives two 0.3 s buzzes, 0.7 s in total.
     */
    private static final long[] VIBRATION_PATTERN_NOTIFICATION = new long[]{
            0,   // Starts immediately
            300, // ON T 0.3
            100, // OFF T 0.1
            300, // ON T 0.3
    };

    /**
     * Read in the same off/on order, this gives six buzzes in two groups of short, long, short.
     * The total is 0 + 100 + 100 + 300 + 100 + 100 + 300 + 100 + 100 + 300 + 100 + 100 = 1700 ms.
     */
    private static final long[] VIBRATION_PATTERN_MEDICATION = new long[]{
            0,   // Starts immediately
            100, // ON T 0.1
            100, // OFF T 0.1
            300, // ON T 0.3
            100, // OFF T 0.1
            100, // ON T 0.1
            300, // OFF T 0.3
            100, // ON T 0.1
            100, // OFF T 0.1
            300, // ON T 0.3
            100, // OFF T 0.1
            100, // ON T 0.1
    };

    /**
     * Added to the reminder id to form both the notification id and the PendingIntent request
     * code, so reminder 5 gives 2005. Without extras, or without a reminder id, the value is 2000,
     * so such notifications replace one another.
     */
    public static final int NOTIFICATION_ID_OFFSET = 2000;
    /**
     * Extra key whose value is compared against resource strings to choose the tap target, sound
     * and vibration.
     */
    public static final String NOTIFICATION_EXTRA_DISMISS_ACTION = "hs.scc.com.hs.NotificationsExtra.DISMISS_ACTION";
    private NotificationManager mNotificationManager;
    /**
     * Preference value meaning the system default notification sound; it is also the fallback when
     * the ringtone preference is unset.
     */
    private static final String DEFAULT_RINGTONE = "Default";

    public NotificationSchedulingService() {
        // Names the worker thread, on which IntentService handles intents one at a time.
        super("SchedulingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();
        // The notification is posted before the wake lock is released, so the device stays awake
        // until notify returns.
        sendNotification(extras);

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        ReminderAlarmReceiver.completeWakefulIntent(intent);
    }

    /**
     * Picks the tap intent from the dismiss action, then fills the title, text and id from extras,
     * then adds sound and vibration before posting.
     */
    private void sendNotification(Bundle extras) {

        Intent actionIntent;
        // Medication and healthy-moment notifications stay in the shade after a tap; all others
        // are removed when tapped.
        boolean autoCancelNotification = true;

        // Null extras or a missing dismiss action fall through to the main-activity branch.
        String dismissAction = extras != null ? extras.getString(NOTIFICATION_EXTRA_DISMISS_ACTION, null) : null;

        if (dismissAction != null && dismissAction.equals(getString(R.string.medication_category))) {
            // If Medication Dismissal Action Type, open dialog box
            autoCancelNotification = false;
            // Returns null unless the notes, quest id and objective id are all present. The
            // fallback then opens the main activity, but the notification still does not
            // auto-cancel.
            actionIntent = ReminderActionIntentGenerator.medicationDialogIntent(this, extras);
            if (actionIntent == null) {
                Map<String, String> errorMap = new HashMap<>();
                errorMap.put(getString(R.string.analytics_error_reason), "Trying to launch Medication reminder dialog without objectiveID or questID or title. Ignored.");
                FlurryAgent.logEvent(getString(R.string.analytics_reminder_error), errorMap);
                actionIntent = ReminderActionIntentGenerator.mainActivityIntent(this);
            }
        } else if (dismissAction != null && dismissAction.equals(getString(R.string.notifications_action_extra_reminder_category_healthy_moment))) {
            // If Healthy Moment Dismissal Action Type, open the Healthy Moment
            // dialog activity.
            autoCancelNotification = false;
            actionIntent = ReminderActionIntentGenerator.healthyMomentIntent(this);
        } else if (dismissAction != null && dismissAction.equals(getString(R.string.notifications_action_extra_reminder_category_my_storylines))) {
            actionIntent = ReminderActionIntentGenerator.myStorylinesIntent(this);
        } else {
            actionIntent = ReminderActionIntentGenerator.mainActivityIntent(this);
        }

        // A subtitle extra beats a notes extra, which beats this no-notes string, so with both
        // extras set the subtitle is shown.
        String subtitle = getString(R.string.reminder_medication_no_notes);
        String title = getString(R.string.app_name);
        int notificationId = NOTIFICATION_ID_OFFSET;
        if (extras != null) {
            String notesString = extras.getString(getString(R.string.notifications_action_extra_reminder_notes));
            if (notesString != null) {
                subtitle = notesString;
            }

            String titleExtra = extras.getString(getString(R.string.notifications_action_extra_reminder_title));
            if (titleExtra != null) {
                title = titleExtra;
            }

            String subtitleExtra = extras.getString(getString(R.string.notifications_action_extra_reminder_subtitle));
            if (subtitleExtra != null) {
                subtitle = subtitleExtra;
            }

            int reminderId = extras.getInt(getString(R.string.notifications_action_extra_reminder_id), 0);
            notificationId = reminderId + NOTIFICATION_ID_OFFSET;

            // A copy of every extra goes onto the tap intent, so the opened screen receives the
            // reminder data, such as the quest and objective ids the medication dialog checks for.
            Bundle actionExtras = (Bundle) extras.clone();
            actionIntent.putExtras(actionExtras);
        }

        // set the action to be performed upon tapping the notification
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                notificationId, actionIntent, PendingIntent.FLAG_CANCEL_CURRENT);


        // Looked up on every call; the field is read only within this method.
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Only lights use system defaults; sound and vibration are set below from preferences.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(title)
                        .setContentText(subtitle)
                        .setContentIntent(contentIntent)
                        .setDefaults(Notification.DEFAULT_LIGHTS)
                        .setAutoCancel(autoCancelNotification);

        // Set sound of the notification
        Uri notificationSoundUri = getNotificationSoundUri(this, dismissAction);
        // Null when the chosen ringtone is an empty string, which leaves the notification silent.
        if (notificationSoundUri != null) {
            mBuilder.setSound(notificationSoundUri);
        }

        // set vibration if needed
        long[] pattern = toVibrateForNotification(this, dismissAction);
        // An empty pattern means vibration is turned off, so none is set.
        if (pattern.length > 0) {
            mBuilder.setVibrate(pattern);
        }

        // Posting again with the same id replaces the earlier notification for that reminder.
        mNotificationManager.notify(notificationId, mBuilder.build());

    }


    /**
     * Medication reminders read their own ringtone key, while all others share one. "Default" or
     * null maps to the system notification sound, an empty string maps to null (no sound), and
     * anything else is parsed as a URI string.
     */
    public static Uri getNotificationSoundUri(Context context, String dismissAction){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // Check if the sound needs to be played for the notification
        String soundString;
        Uri soundUri = null;
        if (dismissAction != null && dismissAction.equals(context.getString(R.string.medication_category))){
            soundString = sharedPref.getString(context.getString(R.string.prefs_medication_reminder_ringtone_key), DEFAULT_RINGTONE);
        }else{
            soundString = sharedPref.getString(context.getString(R.string.prefs_notification_ringtone_key), DEFAULT_RINGTONE);
        }

        // Parse the soundString to get the URI
        if (soundString == null || soundString.equals(DEFAULT_RINGTONE)){
            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }else if (!soundString.isEmpty()){
            soundUri = Uri.parse(soundString);
        }

        return soundUri;
    }

    /**
     * Returns the medication or plain pattern when its vibration preference is on, which it is
     * when unset. It returns an empty array when vibration is off, never null, so callers test the
     * length.
     */
    public static long[] toVibrateForNotification(Context context, String dismissAction){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // Check if the notification should vibrate
        boolean shouldVibrate;
        long[] vibrationPattern = new long[0];
        if (dismissAction != null && dismissAction.equals(context.getString(R.string.medication_category))){
            shouldVibrate = sharedPref.getBoolean(context.getString(R.string.prefs_medication_reminder_vibration_key), true);
            if (shouldVibrate) {
                vibrationPattern = VIBRATION_PATTERN_MEDICATION;
            }
        }else{
            shouldVibrate = sharedPref.getBoolean(context.getString(R.string.prefs_notification_vibration_key), true);
            if (shouldVibrate) {
                vibrationPattern = VIBRATION_PATTERN_NOTIFICATION;
            }
        }

        return vibrationPattern;
    }
}
