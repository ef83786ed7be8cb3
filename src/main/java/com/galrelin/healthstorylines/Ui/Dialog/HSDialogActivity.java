package com.galrelin.healthstorylines.Ui.Dialog;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.Notification.NotificationAlarms.NotificationSchedulingService;
import com.galrelin.healthstorylines.Sync.Notification.NotificationAlarms.ReminderAlarmReceiver;
import com.galrelin.healthstorylines.Ui.Analytics.AnalyticsReportActivity;

import hirondelle.date4j.DateTime;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.TimeZone;

/**
 * Saves dialog information like the notification closing event.
 */
public class HSDialogActivity extends AnalyticsReportActivity
{
    /**
     * Stays -1 until a subclass sets it. With -1, dismissNotification cancels id 1999 and the
     * postponed alarm gets id 0.
     */
    protected int mReminderId;

    //Keeps track of the layouts.
    //Structured as a Stack, that stores Strings that are titles.
    protected Deque<String> mTitleStack;

    public HSDialogActivity()
    {
        mReminderId = -1;
        mTitleStack = new ArrayDeque<>();
    }

    public void dismissNotification()
    {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification ids are the reminder id plus 2000, so reminder 4 cancels notification 2004.
        // This offset must match the one used when the notification was posted.
        notificationManager.cancel(mReminderId + NotificationSchedulingService.NOTIFICATION_ID_OFFSET);
    }

    public void postponeDialog(int minutes)
    {
        dismissNotification();
        finish();
        Intent thisIntent = getIntent();
        Bundle extras = thisIntent.getExtras();
        Intent intent = new Intent(this, ReminderAlarmReceiver.class);
        if(extras != null)
        {
            // The flag goes on a clone, so the extras read from this activity's intent are left
            // unchanged.
            Bundle nextAlarmIntentExtras = (Bundle) extras.clone();
            nextAlarmIntentExtras.putBoolean("hs.scc.com.hs.NotificationsExtra.NO_REPEAT", true);
            intent.putExtras(nextAlarmIntentExtras);
        }

        DateTime timeNow = DateTime.now(TimeZone.getDefault());
        // Spillover lets the minutes roll into the next hour or day. For example, 23:50 plus 30
        // gives 00:20 the next day.
        DateTime dateToRun = timeNow.plus(0,0,0,0, minutes, 0, 0, DateTime.DayOverflow.Spillover);

        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        //We use negative reminder id for postponed alarms.
        //So if the id of the reminder is 4, then the id of the postponed reminder is -5.
        ReminderAlarmReceiver.createNewAlarm(this, intent, dateToRun, -mReminderId - 1, alarmMgr);
        //Create a Toast that says the Reminder has been scheduled again.
        Toast.makeText(this, String.format(this.getString(R.string.postpone_dialog_okay), String.valueOf(minutes)), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed()
    {
        // At least one title is always kept, so going back from the first layout never empties the
        // stack.
        if(mTitleStack.size() > 1) //The way the stack works, the current title is the first item on the stack. No point in keeping track of the current title.
        {
            mTitleStack.pop();
        }

        super.onBackPressed();
    }

    protected HSDialogFragment mDialogFragment;
}
