/*
 * Handles each reminder alarm broadcast and keeps the AlarmManager schedule in step with the
 * user's reminders. onReceive branches on the category extra: medication reminders queue a dialog
 * unless already marked taken, healthy moments first post a request and only build their dialog
 * from stored JSON in a callback, and anything else shows a toast. Each branch that notifies hands
 * the extras to NotificationSchedulingService through a wakeful start. onReceive then arms the
 * next occurrence unless the alarm was a one-off. The static mRemindersMap holds the incoming
 * reminder set, which updateAlarms diffs against the disk copy to cancel, reschedule and persist
 * alarms. Each alarm is identified by its PendingIntent request code: the reminder id, 0 for the
 * healthy moment, -id-1 for postponed alarms and -1 for ad hoc medication alarms.
 */
package com.galrelin.healthstorylines.Sync.Notification.NotificationAlarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Quest;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Reminders;
import com.galrelin.healthstorylines.Sync.HSAPITools;
import com.galrelin.healthstorylines.Sync.Models.Json.HealthyMomentJSON;
import com.galrelin.healthstorylines.Sync.Models.Json.Reminder;
import com.galrelin.healthstorylines.Sync.Models.Json.ReminderList;
import com.galrelin.healthstorylines.Sync.Notification.NotificationBootReceiver;
import com.galrelin.healthstorylines.Sync.Notification.NotificationSyncService;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.PostHealthyMomentRequest;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.PostHealthyMomentRequestListener;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * This {@link android.content.BroadcastReceiver} is triggered by the {@link android.app.AlarmManager} scheduled
 * for each medication reminders. It pulls some information from the extras of the intent and pops up a dialog.
 */
public class ReminderAlarmReceiver extends WakefulBroadcastReceiver {

    /**
     * Extra holding the alarm's scheduled epoch milliseconds; createNewAlarm writes it, and
     * onReceive compares it with the taken timestamp stored by ReminderLocalStorage.
     */
    public static final String REMINDER_TIME = "REMINDER_TIME";
    /**
     * Type tag passed to ReminderQueue with the dialog intent so medication and healthy moment
     * dialogs can be told apart in the queue.
     */
    public static final String REMINDER_TYPE_MEDICATION_REMINDER = "REMINDER_TYPE_MEDICATION_REMINDER";
    public static final String REMINDER_TYPE_HEALTHY_MOMENT = "REMINDER_TYPE_HEALTHY_MOMENT";

    /**
     * When true, onReceive skips arming the next occurrence; postponeAlarm and
     * createMedicationReminder set it so their one-off alarms do not chain into a repeating
     * schedule.
     */
    public static final String REMINDER_NO_REPEAT = "hs.scc.com.hs.NotificationsExtra.NO_REPEAT";

    // Fixed reminder id used for the healthy moment alarm.
    public static final int HEALTHY_MOMENT_REMINDER_ID = 0;

    /**
     * Static, so it is shared by every receiver instance in the process and lost when the process
     * dies; setReminders refills it in place and loadLocalReminders replaces it with the disk
     * copy.
     */
    private static Map<Long, Reminder> mRemindersMap = new HashMap<Long, Reminder>();

    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // The category decides the branch below: the medication category, the healthy moment
        // category, or anything else.
        String category = extras.getString(context.getString(R.string.notifications_action_extra_reminder_category_name), null);

        String medicationCategory = context.getString(R.string.medication_category);
        String healthyMomentCategory = context.getString(R.string.notifications_action_extra_reminder_category_healthy_moment);
        final Intent DialogIntent;
        boolean reminderNoRepeat = extras.getBoolean(REMINDER_NO_REPEAT, false);
        // The -1 defaults mark a missing extra; the rescheduling step at the end runs only when
        // both values are zero or more.
        int reminderTime = extras.getInt(context.getString(R.string.notifications_action_extra_reminder_time), -1);
        int reminderId = extras.getInt(context.getString(R.string.notifications_action_extra_reminder_id), -1);

        if(category.equals(medicationCategory)) {
            // Skip the dialog if this scheduled reminder has already been marked as taken.

            DialogIntent = ReminderActionIntentGenerator.medicationDialogIntent(context, extras);
            if(DialogIntent != null){
                // Alarms armed through createNewAlarm carry REMINDER_TIME, so -1 means there is no
                // scheduled time to compare and the dialog is always shown.
                long reminderTimestamp = extras.getLong(REMINDER_TIME, -1);
                boolean isTaken = false;
                if(reminderTimestamp != -1){
                    // isLastReminderTaken also deletes the stored entry, so the check is one-shot:
                    // after setLastReminderTaken(ctx, 5, 1000), an alarm for id 5 with
                    // REMINDER_TIME 1000 returns true and is skipped, but a second check for id 5
                    // returns false.
                    isTaken = ReminderLocalStorage.isLastReminderTaken(context, reminderId, reminderTimestamp);
                }

                if(!isTaken) {
                    // Written into the shared extras before both uses, so the notification and the
                    // dialog both carry the dismiss category.
                    extras.putString("hs.scc.com.hs.NotificationsExtra.DISMISS_ACTION", medicationCategory);
                    intent.putExtras(extras);
                    notifyReminder(context, intent);

                    DialogIntent.putExtras(extras);

                    // The dialog is queued under the reminder id and type and then shown through
                    // the queue, not started directly.
                    ReminderQueue queue = ReminderQueue.getInstance();
                    queue.queue(reminderId, REMINDER_TYPE_MEDICATION_REMINDER, DialogIntent);
                    queue.showIfNotAlreadyOpen(context);
                }

            } else {
                // A null dialog intent means the generator could not build one from the extras;
                // the event is logged and the user still gets the toast and notification.
                Map<String, String> eventParams = new HashMap<>();
                eventParams.put(context.getString(R.string.analytics_error_reason),
                        "Trying to launch Medication reminder dialog without objectiveID or questID or title. Ignored.");
                FlurryAgent.logEvent(context.getString(R.string.analytics_reminder_error), eventParams);

                showToastAndNotify(context,intent);
            }

        } else if(category.equals(healthyMomentCategory)){
            // request a sync of the core structures and the responses via broadcasts
            context.sendBroadcast(new Intent("hs.scc.com.hs.NotificationSyncService.ACTION_SYNC_CORE_STRUCTURES"));
            // Both sync requests are sent as broadcasts on every healthy moment alarm, whether or
            // not the feature is enabled.
            context.sendBroadcast(new Intent("hs.scc.com.hs.NotificationSyncService.ACTION_SYNC_RESPONSES"));

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            // A missing preference counts as enabled.
            boolean hmEnabled = sharedPref.getBoolean(context.getString(R.string.prefs_healthy_moment_enable_key), true);

            if(hmEnabled) {

                // Final references let the anonymous Runnable capture the extras and intent it
                // later amends.
                final Bundle finalExtras = extras;
                final Intent finalIntent = intent;

                // Nothing in this method runs this Runnable; it is handed to
                // PostHealthyMomentRequestListener, so the dialog appears only if that listener
                // invokes it after the request.
                Runnable launchHealthyMomentAction = new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.healthy_moment_shared_pref), Context.MODE_PRIVATE);
                        String jsonText = prefs.getString(context.getString(R.string.healthy_moment_shared_pref_json), null);
                        Gson gson = new Gson();
                        // Gson returns null for a null JSON string, so a missing stored healthy
                        // moment ends in the error branch.
                        HealthyMomentJSON healthyMomentJSON = gson.fromJson(jsonText, HealthyMomentJSON.class);

                        if(healthyMomentJSON != null && healthyMomentJSON.isValid()) {

                            final Intent DialogIntent = ReminderActionIntentGenerator.healthyMomentIntent(context);

                            if (DialogIntent != null) {
                                finalExtras.putString("hs.scc.com.hs.NotificationsExtra.DISMISS_ACTION", healthyMomentCategory);
                                finalIntent.putExtras(finalExtras);
                                notifyReminder(context, finalIntent);

                                DialogIntent.putExtras(finalExtras);

                                ReminderQueue queue = ReminderQueue.getInstance();
                                queue.queue(reminderId, REMINDER_TYPE_HEALTHY_MOMENT, DialogIntent);
                                queue.showIfNotAlreadyOpen(context);
                            }

                        } else {
                            Map<String, String> eventParams = new HashMap<>();
                            eventParams.put(context.getString(R.string.analytics_error_reason),
                                    "Invalid healthy moment. " + (healthyMomentJSON == null ? "null": jsonText));

                            FlurryAgent.logEvent(context.getString(R.string.analytics_reminder_error), eventParams);
                        }
                    }
                };

                PostHealthyMomentRequest healthyMomentRequest = new PostHealthyMomentRequest();
                // The request is run on the SpiceManager held statically by
                // NotificationSyncService.
                NotificationSyncService.SPICE_MANAGER.execute(healthyMomentRequest, "json", -1L,
                        new PostHealthyMomentRequestListener(context, launchHealthyMomentAction));
            }
        } else {
            // Unknown categories get neither a dialog nor a queue entry, only the toast and
            // notification.
            showToastAndNotify(context,intent);
        }

        // Runs after every branch, so a reminder skipped as taken or a disabled healthy moment is
        // still rescheduled. Healthy moment alarms carry id 0 and pass this test.
        if(reminderTime >= 0 && reminderId >= 0 && !reminderNoRepeat) {

            Map<Long, Reminder> remindersMap = mRemindersMap;
            // After a process restart the static map is empty, so the disk copy is read instead.
            if(remindersMap == null || remindersMap.isEmpty()) {// If the Hashmap is not yet set or empty, read the DB
                remindersMap = Reminders.readRemindersMapFromDisk(context);
            }

            // The int extra is widened to match the long keys built by getRemindersMap.
            Reminder reminder = remindersMap.get((long) reminderId);

            if(reminder != null) {
                // A null next time means the reminder has no further occurrence, so no alarm is
                // armed.
                DateTime nextTime = reminder.getNextTime();

                // Create the next alarm for that reminder
                if (nextTime != null) {
                    AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    // Reuses the incoming intent so all extras carry over; createNewAlarm replaces
                    // REMINDER_TIME with the new time.
                    createNewAlarm(context, intent, nextTime, reminderId, alarmMgr);
                }
            } else {
                if(category.equals(healthyMomentCategory)) {
                    // A healthy moment has no entry in the reminders map, so it is re-armed from
                    // its preferences for the next daily time.
                    setupHealthyMomentAlarm(context);
                }
            }
        }
    }

    private void showToastAndNotify(Context context, Intent intent){
        // Notes come from the reminder's notes extra; when it is absent, a fixed resource string
        // is shown instead.
        String notes = intent.getStringExtra(context.getString(R.string.notifications_action_extra_reminder_notes));
        if (notes == null) {
            notes = context.getString(R.string.reminder_medication_no_notes);
        }

        Toast.makeText(context, notes, Toast.LENGTH_LONG).show();
        notifyReminder(context, intent);
    }

    private void notifyReminder(Context context, Intent intent) {
        Intent NotificationSchedule = new Intent(context,NotificationSchedulingService.class);
        // startWakefulService holds a wake lock until the started service calls
        // completeWakefulIntent with this intent.
        NotificationSchedule.putExtras(intent.getExtras());
        startWakefulService(context, NotificationSchedule);
    }

    /*
     * Reschedules the alarms for reminders that were added, removed or updated
     */
    public void updateAlarms(Context context) {
        // Without a remote set there is nothing to diff against, so the schedule and the table are
        // left untouched.
        if(mRemindersMap == null) {
            return;
        }

        // read the locally stored reminders
        Map<Long, Reminder> localReminders = Reminders.readRemindersMapFromDisk(context);
        Set<Long> localRemindersIds = localReminders.keySet();

        Map<Long, Reminder>remoteReminders = mRemindersMap;
        Set<Long> remoteRemindersIds = remoteReminders.keySet();

        // Removed is local minus remote. Example: local {1,2,3} and remote {2,3,4} give removed
        // {1}.
        Set<Long> removedReminderIds = new TreeSet<Long>(localRemindersIds);
        removedReminderIds.removeAll(remoteRemindersIds);

        // Now Compute the newly created reminders. This involves creating new reminders and creating a new alarm
        Set<Long> newReminderIds = new TreeSet<Long>(remoteRemindersIds);
        // New is remote minus local; in the example, {4}.
        newReminderIds.removeAll(localRemindersIds);

        // Local minus removed minus new leaves the ids present on both sides; in the example,
        // {2,3}.
        Set<Long> updatedReminderIds = new TreeSet<Long>(localRemindersIds);
        updatedReminderIds.removeAll(removedReminderIds);
        updatedReminderIds.removeAll(newReminderIds);

        for(Iterator<Long> it = updatedReminderIds.iterator() ; it.hasNext() ; ) {
            Long reminderId = it.next();

            Reminder remoteReminder = remoteReminders.get(reminderId);
            Reminder localReminder = localReminders.get(reminderId);
            // Only ids whose reminder changed stay in the updated set; if only 3 changed, updated
            // becomes {3}.
            if(!localReminder.isUpdated(remoteReminder)) {
                it.remove();
            }
        }

        // Cancel all the removed and updated reminder alarms
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Updated ids are cancelled together with removed ones so their old alarm is cleared
        // before re-arming; in the example, alarms 1 and 3 are cancelled.
        removedReminderIds.addAll(updatedReminderIds);
        for(Long reminderId : removedReminderIds) {
            cancelAlarm(context, alarmMgr, reminderId);
        }

        // Create new and updated set ids
        List<Long> currentReminderIds = new ArrayList<Long>();
        // New ids come first, then updated ones; the example schedules 4 then 3.
        currentReminderIds.addAll(newReminderIds);
        currentReminderIds.addAll(updatedReminderIds);

        // Both arguments are non-null here, so the result is never null and the block below always
        // runs.
        List<Reminder> currentReminders = getReminders(currentReminderIds, remoteReminders);

        // Create a local db copy
        if(currentReminders != null) {

            for (Reminder reminder : currentReminders) {
                // Carries the same extras as postponeAlarm but without REMINDER_NO_REPEAT, so each
                // firing re-arms the next one.
                Intent intent = new Intent(context, ReminderAlarmReceiver.class);
                Bundle extras = new Bundle();
                extras.putString(context.getString(R.string.notifications_action_extra_reminder_notes), reminder.getNote());
                extras.putString(context.getString(R.string.notifications_action_type), context.getString(R.string.notifications_action_type_reminder));
                extras.putInt(context.getString(R.string.notifications_action_extra_reminder_quest_id), reminder.legacyGetQuestId());
                extras.putInt(context.getString(R.string.notifications_action_extra_reminder_objective_id), reminder.legacyObjectiveId());
                extras.putInt(context.getString(R.string.notifications_action_extra_reminder_id), reminder.legacyGetId());
                // onReceive needs this time to be zero or more before it reschedules.
                extras.putInt(context.getString(R.string.notifications_action_extra_reminder_time), reminder.legacyGetTime());
                extras.putString(context.getString(R.string.notifications_action_extra_reminder_category_name), reminder.getCategoryName());

                intent.putExtras(extras);

                DateTime datetime = reminder.getNextTime();
                if (datetime != null) {
                    // createNewAlarm registers AlarmManager to fire off intents.
                    createNewAlarm(context, intent, datetime, reminder.legacyGetId(), alarmMgr);
                }
            }

            // The bulk insert replaces the whole table, so every remote reminder is written, not
            // only the new and updated ones.
            Reminders.bulkInsertReminders(context, new ArrayList<Reminder>(remoteReminders.values()));

            // enable the boot_completed broadcast receiver now that alarms are scheduled
            ComponentName receiver = new ComponentName(context, NotificationBootReceiver.class);
            PackageManager pm = context.getPackageManager();

            // The boot receiver is switched on once alarms exist; cancelAlarms switches it off
            // again.
            pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * Ids missing from the map are skipped silently; null comes back only when either argument is
     * null.
     */
    private List<Reminder> getReminders(List<Long> reminderIds,Map<Long, Reminder>remindersMap) {

        List<Reminder> reminders = null;
        if(reminderIds != null && remindersMap != null) {
            reminders = new ArrayList<Reminder>();
            for (long reminderId : reminderIds) {
                Reminder reminder = remindersMap.get(reminderId);
                if (reminder != null) {
                    reminders.add(reminder);
                }
            }
        }

        return reminders;
    }


    /**
     * Arms one exact wake-up alarm. The PendingIntent identity is the request code plus the
     * intent's action and component, not its extras, so a second call with the same id replaces
     * the first alarm's time and extras.
     */
    public static void createNewAlarm(
            Context context,
            Intent intent,
            DateTime dateTime,
            int id,
            AlarmManager alarmMgr) {


        // The action must match the first intent built in cancelAlarm, or the alarm could not be
        // cancelled later.
        intent.setAction(context.getString(R.string.action_hs_reminder));
        // The wall-clock DateTime is read in the device's default time zone, giving the epoch
        // millis AlarmManager expects.
        long time = dateTime.getMilliseconds(TimeZone.getDefault());
        Bundle reminderExtras = intent.getExtras();
        intent.putExtras(reminderExtras);
        intent.putExtra(REMINDER_TIME, time);

        // FLAG_UPDATE_CURRENT updates the extras of an existing matching PendingIntent rather than
        // creating a second one.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, id,  intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // From KitKat on, set is inexact and may be batched, so setExact keeps reminders on time;
        // older versions fire set exactly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, time, alarmIntent);
        else
            alarmMgr.set(AlarmManager.RTC_WAKEUP, time, alarmIntent);
    }

    /**
     * Cancels the alarm of every reminder stored on disk, deletes that table, cancels the healthy
     * moment alarm under id 0 and disables the boot receiver.
     */
    public void cancelAlarms(Context context) {

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if(alarmMgr != null) {

            Map<Long, Reminder> reminders = Reminders.readRemindersMapFromDisk(context);
            if(reminders != null) {
                Collection<Reminder> reminderCollection = reminders.values();
                for (Reminder reminder : reminderCollection) {
                    cancelAlarm(context, alarmMgr, reminder.legacyGetId());
                }
            }
            Reminders.deleteAll(context);
        }

        cancelAlarm(context, alarmMgr, HEALTHY_MOMENT_REMINDER_ID);

        // disable the boot_completed broadcast receiver after cancelling the alarms
        ComponentName receiver = new ComponentName(context, NotificationBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

    }

    /**
     * Cancelling an alarm that was never armed has no effect, so calling this for every id does no
     * harm.
     */
    public void cancelAlarm(Context context, AlarmManager alarmMgr, long reminderId) {
        // Cancel the pending intents created both with and without the reminder action.

        Intent intent = new Intent(context, ReminderAlarmReceiver.class);
        intent.setAction(context.getString(R.string.action_hs_reminder));
        cancelAlarm(context, alarmMgr, intent, reminderId);

        Intent oldIntent = new Intent(context, ReminderAlarmReceiver.class);
        cancelAlarm(context, alarmMgr, oldIntent,  reminderId);
    }

    private void cancelAlarm(Context context, AlarmManager alarmMgr, Intent intent, long reminderId) {

        // The long id is narrowed to the int request code used by createNewAlarm, which only
        // matches for ids within int range.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) reminderId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMgr.cancel(pendingIntent);
    }

    private void getRemindersMap(ReminderList reminders, Map<Long,Reminder> reminderMapOut) {
        // The map is cleared first, so ids missing from the new list drop out; if two reminders
        // share an id, the later one wins.
        reminderMapOut.clear();

        for(Reminder reminder : reminders) {
            reminderMapOut.put((long) reminder.legacyGetId(),reminder);
        }
    }

    /**
     * Order matters: the map is loaded before cancelAlarms deletes the table, then updateAlarms
     * diffs that map against what remains on disk. If the table is empty after deletion, every
     * reminder counts as new, is re-armed and is written back by the bulk insert.
     */
    public void loadLocalReminders(Context context) {
        mRemindersMap = Reminders.readRemindersMapFromDisk(context);
        cancelAlarms(context);
        updateAlarms(context);
    }

    public void setReminders(ReminderList reminders) {
        // Mutates the shared static map in place; updateAlarms then treats it as the remote set.
        getRemindersMap(reminders,mRemindersMap);
    }

    public void setupHealthyMomentAlarm(Context context) {

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        SharedPreferences preferences = context.getSharedPreferences(context.getResources().getString(R.string.healthy_moment_shared_pref), Context.MODE_PRIVATE);

        // The stored time falls back to the healthy_moment_time resource integer when no
        // preference exists.
        int healthyMomentTime = preferences.getInt(context.getResources().getString(R.string.healthy_moment_shared_pref_time),
                                                    context.getResources().getInteger(R.integer.healthy_moment_time));

        Intent intent = new Intent(context, ReminderAlarmReceiver.class);
        Bundle extras = new Bundle();
        extras.putString(context.getString(R.string.notifications_action_extra_reminder_notes),context.getString(R.string.healthy_moment_dialog_title));
        extras.putString(context.getString(R.string.notifications_action_type),context.getString(R.string.notifications_action_type_healthy_moment));
        extras.putInt(context.getString(R.string.notifications_action_extra_reminder_time), healthyMomentTime);
        extras.putString(context.getString(R.string.notifications_action_extra_reminder_category_name),context.getString(R.string.notifications_action_extra_reminder_category_healthy_moment));
        // Title and subtitle come from the A/B testing variables, not from resources.
        String notificationTitle = AndroidApplication.getInstance().getMixPanelABTesting().hmNotificationTitle.get();
        String notificationSubTitle = AndroidApplication.getInstance().getMixPanelABTesting().hmNotificationSubTitle.get();

        extras.putString(context.getString(R.string.notifications_action_extra_reminder_subtitle),notificationSubTitle);
        extras.putString(context.getString(R.string.notifications_action_extra_reminder_title),notificationTitle);
        extras.putInt(context.getString(R.string.notifications_action_extra_reminder_id), HEALTHY_MOMENT_REMINDER_ID);

        intent.putExtras(extras);

        // The stored integer is turned back into a string and parsed into a time of day, then
        // moved to its next daily occurrence from now.
        DateTime time = HSAPITools.parseTime(String.valueOf(healthyMomentTime));
        DateTime scheduledTime = Reminder.getNextDailyTime(DateTime.now(TimeZone.getDefault()), time);

        // Always uses request code 0, so each call replaces any pending healthy moment alarm.
        createNewAlarm(context, intent, scheduledTime, HEALTHY_MOMENT_REMINDER_ID, alarmMgr);
    }

    /**
     * Snoozes a reminder by the given minutes as a one-off. The request code -id-1 is always
     * negative for ids of zero or more (id 0 gives -1, id 5 gives -6), so it never replaces the
     * regular alarm of any reminder.
     */
    public static void postponeAlarm(Reminder reminder, int mins, Context context) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, ReminderAlarmReceiver.class);
        Bundle extras = new Bundle();
        extras.putString(context.getString(R.string.notifications_action_extra_reminder_notes), reminder.getNote());
        extras.putString(context.getString(R.string.notifications_action_type), context.getString(R.string.notifications_action_type_reminder));
        extras.putInt(context.getString(R.string.notifications_action_extra_reminder_quest_id), reminder.legacyGetQuestId());
        extras.putInt(context.getString(R.string.notifications_action_extra_reminder_objective_id), reminder.legacyObjectiveId());
        extras.putInt(context.getString(R.string.notifications_action_extra_reminder_id), reminder.legacyGetId());
        extras.putInt(context.getString(R.string.notifications_action_extra_reminder_time), reminder.legacyGetTime());
        extras.putString(context.getString(R.string.notifications_action_extra_reminder_category_name), reminder.getCategoryName());
        extras.putBoolean(REMINDER_NO_REPEAT, true);
        intent.putExtras(extras);

        DateTime rightNow = DateTime.now(TimeZone.getDefault());
        // Spillover lets the added minutes roll into the next hour or day: 23:50 plus 15 gives
        // 00:05 the next day.
        DateTime postponedTime = rightNow.plus(0,0,0,0,mins,0,0, DateTime.DayOverflow.Spillover);

        createNewAlarm(context, intent, postponedTime, -reminder.legacyGetId()-1, alarmMgr);
    }


    /**
     * Arms a one-off medication alarm min minutes from now for an objective, using its detail name
     * as the notes. It carries no reminder id or time extras, so onReceive reads -1 for both and
     * never reschedules it.
     */
    public static void createMedicationReminder(final int min, final Quest quest, final Objective objective, Context context) {

        Intent intent = new Intent(context, ReminderAlarmReceiver.class);
        Bundle extrasToSend = new Bundle();
        extrasToSend.putString(context.getString(R.string.notifications_action_extra_reminder_notes), objective.getDetail_name());
        extrasToSend.putString(context.getString(R.string.notifications_action_type), context.getString(R.string.notifications_action_type_reminder));
        extrasToSend.putInt(context.getString(R.string.notifications_action_extra_reminder_quest_id), (int)quest.getRemote_id());
        extrasToSend.putInt(context.getString(R.string.notifications_action_extra_reminder_objective_id), (int)objective.getRemote_id());
        extrasToSend.putString(context.getString(R.string.notifications_action_extra_reminder_category_name), context.getString(R.string.medication_category));
        extrasToSend.putBoolean(REMINDER_NO_REPEAT, true);
        intent.putExtras(extrasToSend);

        DateTime rightNow = DateTime.now(TimeZone.getDefault());
        DateTime postponeTime = rightNow.plus(0,0,0,0,min,0,0, DateTime.DayOverflow.Spillover);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // A fixed request code of -1, so a new call replaces any pending alarm armed by this
        // method.
        int reminderId = -1;
        createNewAlarm(context, intent, postponeTime, reminderId, alarmManager);
    }
}
