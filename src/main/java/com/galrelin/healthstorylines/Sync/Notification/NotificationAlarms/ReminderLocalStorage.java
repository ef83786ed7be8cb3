package com.galrelin.healthstorylines.Sync.Notification.NotificationAlarms;

import android.content.Context;
import android.content.SharedPreferences;

import com.galrelin.healthstorylines.R;

/**
 * Local metadata storage for {@link com.galrelin.healthstorylines.Sync.Models.Json.Reminder}s.
 *
 * As soon as the user marks a Reminder as taken, the scheduled time is recorded against the
 * ReminderId, persistently in here, so that particular instance of the Reminder can be identified
 * as having been taken.
 */
public class ReminderLocalStorage {

    /**
     * Utterly clear all metadata.
     */
    private static void clearMetadata(Context context) {
        SharedPreferences prefs = getMetadataPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Clears only this metadata file. Other preference files are left intact.
        editor.clear();
        editor.apply();
    }

    /**
     * Clear this metadata store.
     */
    public static void clear(Context context) {
        clearMetadata(context);
    }

    /**
     * Take note that a {@link com.galrelin.healthstorylines.Sync.Models.Json.Reminder} with the
     * specified scheduled time has been taken.
     */
    public static void setLastReminderTaken(Context context, long reminderId, long scheduledTickCheckTimestamp) {
        SharedPreferences prefs = getMetadataPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        // One entry per reminder id. A later taken mark overwrites the earlier timestamp.
        String key = context.getResources().getString(R.string.reminder_metadata_taken_key_prefix) + reminderId;
        editor.putLong(key, scheduledTickCheckTimestamp);
        editor.apply();
    }

    /**
     * Returns whether the Reminder keyed to the specified reminderId was last taken at the
     * specified scheduled time.
     *
     * Clears the Reminder taken metadata at this key as a cleanup measure.
     */
    public static boolean isLastReminderTaken(Context context, long reminderId, long scheduledTickCheckTimestamp) {
        SharedPreferences prefs = getMetadataPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        String key = context.getResources().getString(R.string.reminder_metadata_taken_key_prefix) + reminderId;
        // A missing key reads as -1. The receiver never passes -1, so a missing record never
        // counts as taken.
        long lastScheduledTimestamp = prefs.getLong(key, -1);
        // Removed on every check, match or not, so each record answers a single query.
        editor.remove(key);
        editor.apply();
        return lastScheduledTimestamp == scheduledTickCheckTimestamp;
    }

    //////////////////////////////////
    // SharedPrefs Helper Functions //
    //////////////////////////////////
    private static SharedPreferences getMetadataPrefs(Context context) {
        return context.getSharedPreferences(context.getResources().getString(R.string.reminder_metadata_pref),
                Context.MODE_PRIVATE);
    }
}
