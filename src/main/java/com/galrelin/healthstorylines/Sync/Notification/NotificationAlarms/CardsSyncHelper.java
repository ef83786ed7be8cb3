/*
 * Starts a card sync by broadcasting a request action, and carries one out by firing four
 * Robospice requests from a background thread: responses of the last day, quests and objectives,
 * theme, and reminders. All four listeners share one countdown latch. The thread blocks until each
 * has counted it down, then broadcasts a completion action. Calls to pullCards queue on one shared
 * single-thread executor, so pulls run one after another rather than in parallel.
 */
package com.galrelin.healthstorylines.Sync.Notification.NotificationAlarms;

import android.content.Context;
import android.content.Intent;

import com.octo.android.robospice.SpiceManager;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.GetResponsesRequest;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.GetResponsesRequestListener;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.QuestsRequest;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.QuestsRequestListener;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.ReminderRequestListener;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.ReminderSpiceRequest;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.ThemeRequest;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.ThemeRequestListener;

import hirondelle.date4j.DateTime;

import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Helper class to sync card data
 * Uses Robospice requests for this
 */
public class CardsSyncHelper {

    /**
     * Action broadcast by syncCards to ask for a sync.
     */
    public static final String ACTION_CARDS_SYNC = "hs.scc.com.hs.NotificationSyncService.ACTION_CARDS_SYNC";

    /**
     * Action broadcast once a pullCards run has finished waiting on its latch.
     */
    public static final String ACTION_CARDS_SYNCED = "hs.scc.com.hs.NotificationSyncService.ACTION_CARDS_SYNCED";

    private static final String REQUEST_TYPE_JSON = "json";

    /**
     * There is a single worker thread, and a pull blocks it while waiting on the latch, so a
     * second pullCards call starts only after the first one's completion broadcast is sent.
     */
    private static final ScheduledThreadPoolExecutor SCHEDULED_THREAD_POOL_EXECUTOR;

    static {
        SCHEDULED_THREAD_POOL_EXECUTOR = new ScheduledThreadPoolExecutor(1);
    }

    public static void pullCards(final Context context, final SpiceManager spiceManager) {
        final Runnable runnabledemo = new Runnable() {
            @Override
            public void run() {
                // The count must equal the number of requests started below, four; a mismatch
                // either ends the wait early or never ends it. A failed request counts down too.
                CountDownLatch countDownLatch = new StorylinesCountDownLatch(4);

                // Sync responses of the last day
                DateTime now = DateTime.now(TimeZone.getDefault());
                DateTime endDate = now.getEndOfDay();
                // The third argument subtracts one day from the last instant of today, so the
                // window is one day long. A pull made at any hour of a Wednesday covers from the
                // end of Tuesday to the end of Wednesday.
                DateTime startDate = endDate.minus(0, 0, 1, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);
                GetResponsesRequest getResponsesRequest = new GetResponsesRequest(startDate, endDate);
                GetResponsesRequestListener<CountDownLatch> getResponsesRequestListener = new GetResponsesRequestListener<>(context, countDownLatch);
                // No cache key, so it is not merged into a pending request for another window.
                spiceManager.execute(getResponsesRequest, null, -1L, getResponsesRequestListener);

                // Sync quests and objectives
                QuestsRequest questsSpiceRequest = new QuestsRequest();
                QuestsRequestListener<CountDownLatch> questsRequestListener = new QuestsRequestListener<>(context, countDownLatch);
                spiceManager.execute(questsSpiceRequest, REQUEST_TYPE_JSON, -1L, questsRequestListener);

                // Sync Theme
                ThemeRequest themeRequest = new ThemeRequest();
                ThemeRequestListener themeRequestListener = new ThemeRequestListener(context, countDownLatch);
                spiceManager.execute(themeRequest, REQUEST_TYPE_JSON, -1L, themeRequestListener);

                // Sync Reminders
                ReminderSpiceRequest reminderSpiceRequest = new ReminderSpiceRequest();
                ReminderRequestListener<CountDownLatch> reminderRequestListener = new ReminderRequestListener<>(context, countDownLatch);
                spiceManager.execute(reminderSpiceRequest, REQUEST_TYPE_JSON, -1L, reminderRequestListener);

                // If the wait is interrupted, the completion broadcast is still sent, even though
                // some requests may not have finished.
                try {
                    countDownLatch.await();
                } catch (InterruptedException ie) {
                    // Ignore
                }

                Intent intent = new Intent(ACTION_CARDS_SYNCED);
                context.sendBroadcast(intent);
            }
        };
        SCHEDULED_THREAD_POOL_EXECUTOR.execute(runnabledemo);
    }

    /**
     * Only broadcasts ACTION_CARDS_SYNC; no request is started here.
     */
    public static void syncCards(final Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_CARDS_SYNC);

        context.sendBroadcast(intent);
    }

}
