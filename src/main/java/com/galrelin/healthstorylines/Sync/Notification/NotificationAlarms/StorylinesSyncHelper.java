/*
 * Runs storyline syncs one date page at a time. syncStorylines broadcasts the page, the days per
 * page and the pages from the end as extras, and pullStorylines reads them back to compute a date
 * window. It then schedules a task, keyed by page, on one shared executor. The task fires three
 * requests, waits for all of them on a latch, broadcasts a per-page completion action and clears
 * the page's progress key. cancelStorylines and cancelSyncStorylines remove a pending task by the
 * same page key.
 */
package com.galrelin.healthstorylines.Sync.Notification.NotificationAlarms;

import android.content.Context;
import android.content.Intent;

import com.octo.android.robospice.SpiceManager;
import com.galrelin.healthstorylines.Sync.Notification.NotificationSyncService;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.GetResponsesRequest;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.GetResponsesRequestListener;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.QuestsRequest;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.QuestsRequestListener;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.ReminderRequestListener;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.ReminderSpiceRequest;
import com.galrelin.healthstorylines.Sync.ProgressBarSyncHelper;

import hirondelle.date4j.DateTime;

import java.util.Locale;
import java.util.TimeZone;

public class StorylinesSyncHelper {

    /**
     * Created with a count of 1 and shared by every page, so a pending task can be found and
     * removed by its page number.
     */
    private static final CustomScheduledThreadPoolExecutor CUSTOM_THREAD_POOL_EXECUTOR = new CustomScheduledThreadPoolExecutor(1);

    public static final String ACTION_STORYLINE_SYNC = "hs.scc.com.hs.NotificationSyncService.ACTION_STORYLINE_SYNC";
    public static final String ACTION_STORYLINE_SYNC_CANCEL = "hs.scc.com.hs.NotificationSyncService.ACTION_STORYLINE_SYNC_CANCEL";
    /**
     * The %d is filled with the page number by getBroadcastAction, giving a distinct action for
     * each page.
     */
    public static final String ACTION_STORYLINE_SYNCED_FORMAT = "hs.scc.com.hs.NotificationSyncService.ACTION_STORYLINE_SYNCED_PAGE_%d";
    public static final String ACTION_STORYLINE_SYNCED = "hs.scc.com.hs.NotificationSyncService.ACTION_STORYLINE_SYNCED_PAGE";
    /**
     * Used as the name of a boolean extra on the per-page broadcast, not as an action itself.
     */
    public static final String ACTION_STORYLINE_SYNCED_FAILED = "hs.scc.com.hs.NotificationSyncService.ACTION_STORYLINE_SYNCED_PAGE_FAILED";
    /**
     * These three extra names are written by syncStorylines and read by pullStorylines;
     * cancelStorylines reads only the page.
     */
    private static final String EXTRA_GET_RESPONSE_PAGE = "EXTRA_GET_RESPONSE_PAGE";
    private static final String EXTRA_DAYS_IN_PAGE = "EXTRA_DAYS_IN_PAGE";
    private static final String EXTRA_WEEK_FROM_END = "EXTRA_WEEK_FROM_END";
    public static final String ACTION_STORYLINES_ALL_SYNC = "hs.scc.com.hs.NotificationSyncService.ACTION_STORYLINES_ALL_SYNC";
    public static final String PROGRESS_BAR_SYNC_KEY = "hs.scc.com.hs.NotificationSyncService.PROGRESS_BAR_SYNC_KEY";
    private static final String REQUEST_TYPE_JSON="json";

    public static void pullStorylines(final Context context, final Intent intent, final SpiceManager spiceManager){
        // -1 marks a missing extra. If any of the three is missing, the method returns before
        // reporting progress or scheduling anything.
        final int page = intent.getIntExtra(EXTRA_GET_RESPONSE_PAGE, -1);
        int daysInAPage = intent.getIntExtra(EXTRA_DAYS_IN_PAGE, -1);
        int pagesFromEnd = intent.getIntExtra(EXTRA_WEEK_FROM_END, -1);

        if (page == -1 || daysInAPage == -1 || pagesFromEnd == -1) {
            return;
        }

        //End date is one day after daysInAPage*pagesFromEnd days prior to today.
        //Start date is daysInAPage days before the end date.
        TimeZone mTimeZone = TimeZone.getDefault();
        final DateTime today = DateTime.today(mTimeZone);
        // Worked example: today is the 30th, daysInAPage is 7 and pagesFromEnd is 2. Subtracting
        // 14 days gives the 16th, so the end is the 17th and the start is the 10th. With
        // pagesFromEnd 0, the end is tomorrow and the start is six days before today.
        final DateTime endResponse = today.minus(0, 0, daysInAPage * pagesFromEnd, 0, 0, 0,0,
                DateTime.DayOverflow.Spillover).plus(0,0,1,0,0,0,0,
                DateTime.DayOverflow.Spillover);
        final DateTime startResponse = endResponse.minus(0, 0, daysInAPage, 0, 0, 0,0,
                DateTime.DayOverflow.Spillover);

        //report that we are active
        ProgressBarSyncHelper.reportActive(context,PROGRESS_BAR_SYNC_KEY+page);

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The count of 3 matches the three requests below, and each request's listener is
                // given this latch. await returns only after three countDown calls, whether those
                // come from successes or from setFailed.
                final StorylinesCountDownLatch countDownLatch = new StorylinesCountDownLatch(3);

                final GetResponsesRequest getResponsesRequest = new GetResponsesRequest(startResponse, endResponse);
                // A null retry policy means RoboSpice does not retry the request after a failure.
                getResponsesRequest.setRetryPolicy(null);
                GetResponsesRequestListener<StorylinesCountDownLatch> getResponsesRequestListener = new GetResponsesRequestListener<>(context, countDownLatch);
                // This request goes through NotificationSyncService.SPICE_MANAGER; the other two
                // use the spiceManager argument. Expiry -1 treats any cached value as expired, so
                // the data comes from the network. Without a cache key, it is not merged into a
                // pending request for another window.
                NotificationSyncService.SPICE_MANAGER.execute(getResponsesRequest,
                        null, -1L, getResponsesRequestListener);

                final QuestsRequest questsRequest = new QuestsRequest();
                questsRequest.setRetryPolicy(null);
                QuestsRequestListener<StorylinesCountDownLatch> questsRequestListener = new QuestsRequestListener<>(context, countDownLatch);
                // The quests and reminder requests share the cache key "json" with expiry -1, so
                // any cached value counts as expired.
                spiceManager.execute(questsRequest,
                        REQUEST_TYPE_JSON, -1L, questsRequestListener);

                final ReminderSpiceRequest reminderSpiceRequest = new ReminderSpiceRequest();
                reminderSpiceRequest.setRetryPolicy(null);
                ReminderRequestListener<StorylinesCountDownLatch> reminderRequestListener = new ReminderRequestListener<>(context, countDownLatch);
                spiceManager.execute(reminderSpiceRequest,
                        REQUEST_TYPE_JSON, -1L, reminderRequestListener);

                // If the wait is interrupted, control still falls through, so the broadcast and
                // the inactive report are sent even though not every request has reported.
                try {
                    //Wait for all three requests to finish
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    //catching interrupt
                }

                //Send broadcast for a single page sync being finished
                String updateAction = StorylinesSyncHelper.getBroadcastAction(page);
                Intent intent = new Intent(updateAction);
                // The failure extra is added only when a listener called setFailed; otherwise the
                // broadcast carries no extras.
                if(countDownLatch.hasFailed()){
                    intent.putExtra(StorylinesSyncHelper.ACTION_STORYLINE_SYNCED_FAILED,true);
                };
                context.sendBroadcast(intent);

                //stop progress bar
                ProgressBarSyncHelper.reportInactive(context,PROGRESS_BAR_SYNC_KEY+page);
            }
        };

        // execute returns false when the task was not scheduled. The reportInactive below then
        // balances the reportActive above, because the task that would report inactive will never
        // run.
        boolean scheduled = CUSTOM_THREAD_POOL_EXECUTOR.execute(task, page);
        //report we are no longer active on error
        if(!scheduled){
            ProgressBarSyncHelper.reportInactive(context,PROGRESS_BAR_SYNC_KEY+page);
        }
    }

    /**
     * Does nothing when the intent lacks the page extra; otherwise it cancels by the same page key
     * that pullStorylines used.
     */
    public static void cancelStorylines(Intent intent){
        final int page = intent.getIntExtra(EXTRA_GET_RESPONSE_PAGE, -1);
        if (page == -1) {
            return;
        }else{
            CUSTOM_THREAD_POOL_EXECUTOR.removeRunnable(page);
        }
    }

    /**
     * Example: page 3 yields the action ending in "_PAGE_3", formatted with the default locale.
     */
    public static String getBroadcastAction(int page){
        return String.format(Locale.getDefault(), ACTION_STORYLINE_SYNCED_FORMAT, page);
    }

    /**
     * Writes exactly the three extras that pullStorylines requires, under the
     * ACTION_STORYLINE_SYNC action.
     */
    public static void syncStorylines(Context context,int getResponsePage,int daysInPage,int weekFromEnd){
        //request to sync individual storyline
        Intent intent = new Intent();
        intent.setAction(ACTION_STORYLINE_SYNC);
        intent.putExtra(EXTRA_GET_RESPONSE_PAGE,getResponsePage);
        intent.putExtra(EXTRA_DAYS_IN_PAGE,daysInPage);
        intent.putExtra(EXTRA_WEEK_FROM_END,weekFromEnd);
        context.sendBroadcast(intent);
    }

    /**
     * Cancels by page directly, with no intent round trip.
     */
    public static void cancelSyncStorylines(int getResponsePage){
        CUSTOM_THREAD_POOL_EXECUTOR.removeRunnable(getResponsePage);
    }

    /**
     * Carries only the action, with no page extras.
     */
    public static void syncAllStorylines(Context context){
        //request to update all
        Intent intent = new Intent();
        intent.setAction(ACTION_STORYLINES_ALL_SYNC);
        context.sendBroadcast(intent);
    }
}
