/*
 * Schedules a repeating wake-up alarm that broadcasts to PubnubKeepAliveAlarm whenever this
 * receiver gets an intent; the intent's contents are not read. The AlarmManager is fetched in
 * onReceive and stored in a field before setRepeatingKeepAliveAlarm uses it.
 */
package com.galrelin.healthstorylines.Sync.Pubnub;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Boot receiver for the pubnub keep-alive alarm
 */
public class PubnubBootReceiver extends BroadcastReceiver {
    AlarmManager mAlarmManager;
    /**
     * 1000 ms × 60 × 5 = 300,000 ms.
     */
    public static final int KEEP_ALIVE_PERIOD = 1000 * 60 * 5; // 5
                                                               // minutes

    @Override
    public void onReceive(Context context, Intent arg1) {
        mAlarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        setRepeatingKeepAliveAlarm(context);
    }

    private void setRepeatingKeepAliveAlarm(Context context) {

        Intent intent = new Intent(context, PubnubKeepAliveAlarm.class);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent, so
        // repeated boots replace the alarm rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Schedule the alarm!
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis(), KEEP_ALIVE_PERIOD, pendingIntent);
    }

}
