/*
 * Handles the result of the reminders request by passing the received ReminderList to the shared
 * ReminderAlarmReceiver held on NotificationSyncService, which then updates alarms using this
 * listener's context. Success, even with a null list, counts the optional latch down and then
 * sends a broadcast with a fixed action. Failure only marks a StorylinesCountDownLatch as failed
 * and sends no broadcast.
 */
package com.galrelin.healthstorylines.Sync.Notification.Robospice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.galrelin.healthstorylines.Sync.Models.Json.ReminderList;
import com.galrelin.healthstorylines.Sync.Notification.NotificationAlarms.ReminderAlarmReceiver;
import com.galrelin.healthstorylines.Sync.Notification.NotificationAlarms.StorylinesCountDownLatch;
import com.galrelin.healthstorylines.Sync.Notification.NotificationSyncService;

import java.util.concurrent.CountDownLatch;

/**
 * Class to implement a callback to the {@link ReminderSpiceRequest} request.
 *
 * @param <T>
 */
public class ReminderRequestListener<T extends CountDownLatch> implements
        RequestListener<ReminderList> {

    private final Context mContext;

    /**
     * Null when the one-argument constructor is used.
     */
    private final T mCountDownLatch;

    private static final Handler mRetryPullHandler = new Handler(
            Looper.getMainLooper());

    public ReminderRequestListener(Context context) {
        super();
        mContext = context;
        mCountDownLatch = null;
    }

    public ReminderRequestListener(Context context, T countDownLatch) {
        super();
        mContext = context;
        mCountDownLatch = countDownLatch;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        // A plain CountDownLatch is not counted down on failure; only the StorylinesCountDownLatch
        // subtype is touched.
        if (mCountDownLatch != null
                && mCountDownLatch instanceof StorylinesCountDownLatch) {
            final StorylinesCountDownLatch countDownLatch = (StorylinesCountDownLatch) mCountDownLatch;
            countDownLatch.setFailed();
        }
    }

    @Override
    public void onRequestSuccess(ReminderList reminderList) {
        if (reminderList != null) {

            // The receiver is a static shared instance, so the list is stored on it first and
            // updateAlarms is called only afterwards.
            final ReminderAlarmReceiver alarmReceiver = NotificationSyncService.ALARM_RECEIVER;
            alarmReceiver.setReminders(reminderList);
            alarmReceiver.updateAlarms(mContext);
        }

        if (mCountDownLatch != null) {
            this.mCountDownLatch.countDown();
        }

        // Sent on every successful callback, including a null list, after the latch has been
        // released.
        final Intent intent = new Intent(
                "hs.scc.com.hs.NotificationSyncService.ACTION_REMINDERS_SYNCED");
        mContext.sendBroadcast(intent);

    }

}
