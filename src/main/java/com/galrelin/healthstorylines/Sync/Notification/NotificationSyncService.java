/*
 * Keeps the app's data in step with the server while the app runs, from two sides: a background
 * thread that runs a polling pass when it starts and then whenever it is signalled or its wait
 * times out, and a receiver registered in onCreate that turns broadcast actions into pulls,
 * analytics setup, logout cleanup or changes to the polling state. Every pull hands a request and
 * listener to the one static SpiceManager, which onCreate starts before the thread runs and
 * onDestroy stops. The receiver and the thread share mLock with mPollCondition for waking the
 * thread, mStop for ending it and mPauseRerty for ignoring retry broadcasts. isNetworkAvailable
 * gates most pulls and records its last result in networkAvailable.
 */
package com.galrelin.healthstorylines.Sync.Notification;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.octo.android.robospice.Jackson2GoogleHttpClientSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.Manifest;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.Sync.Models.Json.HSSession;
import com.galrelin.healthstorylines.Sync.Notification.NotificationAlarms.CardsSyncHelper;
import com.galrelin.healthstorylines.Sync.Notification.NotificationAlarms.ReminderAlarmReceiver;
import com.galrelin.healthstorylines.Sync.Notification.NotificationAlarms.ReminderLocalStorage;
import com.galrelin.healthstorylines.Sync.Notification.NotificationAlarms.StorylinesSyncHelper;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.ConversationsRequest;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.ConversationsRequestListener;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.CurrentSessionRequest;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.CurrentSessionRequestListener;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.GetResponsesRequest;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.GetResponsesRequestListener;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.NewPollsRequest;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.NewPollsRequestListener;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.QuestsRequest;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.QuestsRequestListener;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.ReminderRequestListener;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.ReminderSpiceRequest;
import com.galrelin.healthstorylines.Ui.Analytics.HSMixpanelAPI;
import com.galrelin.healthstorylines.Ui.Cards.CardsHelper;
import com.galrelin.healthstorylines.Ui.Storylines.utils.ViewPagerUtils;

import hirondelle.date4j.DateTime;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSyncService extends Service {


    public static final String ACTION_SESSION_SYNCED = "hs.scc.com.hs.NotificationSyncService.ACTION_SESSION_SYNCED";
    public static final String ACTION_SYNC_CORE_STRUCTURES = "hs.scc.com.hs.NotificationSyncService.ACTION_SYNC_CORE_STRUCTURES";
    public static final String ACTION_SYNC_REMINDERS = "hs.scc.com.hs.NotificationSyncService.ACTION_SYNC_REMINDERS";
    public static final String ACTION_SYNC_CONVERSATIONS = "hs.scc.com.hs.NotificationSyncService.ACTION_SYNC_CONVERSATIONS";
    public static final String ACTION_REMINDERS_SYNCED = "hs.scc.com.hs.NotificationSyncService.ACTION_REMINDERS_SYNCED";
    public static final String ACTION_CONVERSATIONS_SYNCED = "hs.scc.com.hs.NotificationSyncService.ACTION_CONVERSATIONS_SYNCED";
    public static final String ACTION_SYNC_SESSION = "hs.scc.com.hs.NotificationSyncService.ACTION_SYNC_SESSION";

    public static final String EXTRA_RECEIVED_MESSAGE =
            "hs.scc.com.hs.NotificationSyncService.EXTRA_RECEIVED_MESSAGE";

    public static final String EXTRA_RECEIVED_MESSAGES =
            "hs.scc.com.hs.NotificationSyncService.EXTRA_RECEIVED_MESSAGES";

    public static final String EXTRA_READ_MESSAGE_ID =
            "hs.scc.com.hs.NotificationSyncService.EXTRA_READ_MESSAGE_ID";

    public static final String ACTION_MESSAGE_RECEIVED =
            "hs.scc.com.hs.NotificationSyncService.ACTION_MESSAGE_RECEIVED";

    public static final String ACTION_MESSAGES_RECEIVED =
            "hs.scc.com.hs.NotificationSyncService.ACTION_MESSAGES_RECEIVED";

    public static final String ACTION_MESSAGE_READ =
            "hs.scc.com.hs.NotificationSyncService.ACTION_MESSAGE_READ";

    public static final String REQUEST_TYPE_JSON = "json";

    public static final String ACTION_LOGGED_OUT = "hs.scc.com.hs.NotificationSyncService.ACTION_LOGGED_OUT";

    public static final String ACTION_CONNECTIVITY_OFFLINE = "hs.scc.com.hs.NotificationSyncService.ACTION_CONNECTIVITY_OFFLINE";


    public static final String EXTRA_RETRY = "hs.scc.com.hs.NotificationSyncService.RETRY";

    public static final String EXTRA_RETRY_AT_START =
            "hs.scc.com.hs.NotificationSyncService.RETRY_AT_START";


    public static final String ACTION_PAUSE_RETRY =
            "hs.scc.com.hs.NotificationSyncService.ACTION_PAUSE_RETRY";

    public static final String ACTION_RESUME_RETRY =
            "hs.scc.com.hs.NotificationSyncService.ACTION_RESUME_RETRY";

    public static final String ACTION_SYNC_RESPONSES =
            "hs.scc.com.hs.NotificationSyncService.ACTION_SYNC_RESPONSES";

    public static final String ACTION_RESPONSE_SYNCED =
            "hs.scc.com.hs.NotificationSyncService.ACTION_RESPONSE_SYNCED";


    /**
     * Poll interval in milliseconds, because the worker passes it to await with
     * TimeUnit.MILLISECONDS: 28800000 / 3600000 = 8 hours between passes unless signalled.
     */
    public static final int SYNC_PERIOD = 28800000;

    public static final int RETRY_DELAY = 30000;

    public static final String SESSION_SET = "SESSION_SET";

    /**
     * Static, so every service instance and the sync helpers share one manager; onCreate starts it
     * and onDestroy calls shouldStop.
     */
    public static final SpiceManager SPICE_MANAGER = new SpiceManager(Jackson2GoogleHttpClientSpiceService.class);

    /**
     * Shared alarm receiver: the worker loads local reminders from it, a session sync sets up an
     * alarm with it, and logout cancels its alarms.
     */
    public static final ReminderAlarmReceiver ALARM_RECEIVER = new ReminderAlarmReceiver();

    /**
     * Guards mPollCondition: the worker waits on the condition while holding this lock, and
     * kickStartPolling signals it while holding the same lock.
     */
    final Lock mLock = new ReentrantLock();
    final Condition mPollCondition = mLock.newCondition();
    /**
     * While true, broadcasts carrying EXTRA_RETRY start no pulls. onStartCommand sets it,
     * ACTION_PAUSE_RETRY sets it true and ACTION_RESUME_RETRY clears it.
     */
    private boolean mPauseRerty = true;
    private PeriodicWorker mWorker = new PeriodicWorker();
    /**
     * Read at the top of each worker pass; onDestroy sets it, and so does an interrupt during the
     * wait, so the loop ends after its current pass.
     */
    private boolean mStop = false;
    private Handler mHandler;

    MixpanelAPI mMixPanel = null;
    /**
     * Static and bound to the main looper, so the delayed kick after logout runs on the main
     * thread.
     */
    private static final Handler mLogOutPollHandler = new Handler(Looper.getMainLooper());



    /**
     * Result of the latest isNetworkAvailable call from any caller, since that method writes it on
     * every call.
     */
    public static boolean networkAvailable = true;

    private final BroadcastReceiver mSyncRequestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle extras = intent.getExtras();
            boolean retry = false;

            // A missing extras bundle or a missing EXTRA_RETRY both count as no retry.
            if (extras != null && extras.getBoolean(EXTRA_RETRY, false)) {
                retry = true;
            }

            //Most syncs need a session with a user
            boolean hasValidSession = NotificationSyncService.this.hasValidSession();


            //Do not pull data if the sync is due to a retry while retries are paused
            boolean backGrounded = !(retry && mPauseRerty);

            // True only when the broadcast is not a paused retry and a user session exists. For
            // example, a paused retry gives false for backGrounded, and nothing is pulled whatever
            // the session state.
            boolean appInForeground = backGrounded && hasValidSession;

            // These literal actions must match the strings added in makeIntentFilter, or the
            // receiver never gets them.
            if (action.equals("hs.scc.com.hs.NotificationSyncService.ACTION_CARDS_SYNC")){
                if (appInForeground) {
                    pullCards();
                }

            }else if (action.equals("hs.scc.com.hs.NotificationSyncService.ACTION_STORYLINE_SYNC")) {
                if(appInForeground){
                    pullStorylines(intent);
                }
            }else if (action.equals("hs.scc.com.hs.NotificationSyncService.ACTION_STORYLINE_SYNC_CANCEL")) {
                if(appInForeground){
                    cancelStorylines(intent);
                }
            }
            else if (action.equals(ACTION_SYNC_REMINDERS)) {
                if (appInForeground) {
                    pullReminders();
                }
            } else if (action.equals(ACTION_SYNC_CONVERSATIONS)) {
                if (appInForeground) {
                    pullConversations();
                }
            } else if (action.equals(ACTION_SYNC_SESSION)) {
                // Only the session pull skips the session check, because a session pull is how a
                // session is loaded in the first place.
                if (backGrounded) {
                    pullCurrentSession();
                }
            } else if (action.equals(ACTION_SYNC_CORE_STRUCTURES)) {
                if(appInForeground){
                    pullQuestsObjectivesAnswers();
                }
            } else if(action.equals(ACTION_SYNC_RESPONSES)) {
                if(appInForeground){
                    pullResponseEntryAnswers();
                }
            } else if (action.equals(ACTION_SESSION_SYNCED)) {
                // When a user is present, sets up the alarm, identifies the user to Mixpanel by
                // id, starts push handling, sends email and OS properties, and then schedules the
                // poll status check.
                HSSession session = ((AndroidApplication) getApplication()).getCurrentSession();
                if (session != null && session.getUser() != null) {
                    ALARM_RECEIVER.setupHealthyMomentAlarm(context);
                    //Set up analytics with user information
                    mMixPanel.identify(String.valueOf(session.getUser().getId()));
                    mMixPanel.getPeople().identify(String.valueOf(session.getUser().getId()));
                    mMixPanel.getPeople().initPushHandling(getString(R.string.notification_sender_id));

                    // If building the JSON throws, set is skipped and no properties are sent for
                    // this sync.
                    try {
                        JSONObject identification = new JSONObject();
                        identification.put(getString(R.string.analytics_mixpanel_email_token),
                                session.getUser().getEmail());
                        identification.put(getString(R.string.analytics_mixpanel_os_token),
                                getString(R.string.analytics_mixpanel_os_value));
                        mMixPanel.getPeople().set(identification);
                    } catch (JSONException je) {
                        //do nothing
                    }
                    refreshPolls();
                }
            } else if (action.equals(ACTION_LOGGED_OUT)) {
                // Clears alarms, stored reminders and card preferences, schedules a kick in 30000
                // ms, wipes the content provider through its clearAll call, drops the session and
                // removes cookies.
                ALARM_RECEIVER.cancelAlarms(context);
                ReminderLocalStorage.clear(context);
                //clear dashboard cards prefs
                CardsHelper.clearCardPrefs(context);
                // The kick makes the worker run a pass 30 seconds after logout. With no session,
                // that pass only calls pullCurrentSession.
                mLogOutPollHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWorker.kickStartPolling();
                    }
                }, 30000);
                ContentResolver contentResolver = getContentResolver();
                contentResolver.call(HSContentProviderContract.BASE_URI, "HSContentProvider.clearAll", null, null);
                AndroidApplication.getInstance().setSession(null);
                CookieManager c = CookieManager.getInstance();
                c.removeAllCookie();
                // On Lollipop and later, flush writes the cookie removal to storage right away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    c.flush();
                }
            } else if (action.equals(ACTION_PAUSE_RETRY)) {
                mPauseRerty = true;
            } else if (action.equals(ACTION_RESUME_RETRY)) {
                mPauseRerty = false;
                mWorker.kickStartPolling();
            } else if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                // When online, kicks the worker, except on the first connectivity broadcast, and
                // asks for an upload sync. When offline, rebroadcasts ACTION_CONNECTIVITY_OFFLINE.
                if(isNetworkAvailable(context)) {
                    if (!firstTimeHack) {
                        mWorker.kickStartPolling();
                    }
                    triggerResponseUpload(context);
                } else {
                    Intent intentToSend = new Intent();
                    intentToSend.setAction(ACTION_CONNECTIVITY_OFFLINE);
                    context.sendBroadcast(intentToSend);
                }
                // Cleared after the first connectivity broadcast whether or not the device was
                // online. Because the field is static, it stays cleared for later instances of the
                // service in the same process.
                firstTimeHack = false;
            }
        }
    };

    public static boolean firstTimeHack = true;

    /**
     * Waits 5000 ms on mHandler, so the check runs on the thread that created the service, the
     * main thread.
     */
    private void refreshPolls() {
        mHandler.postDelayed(new Runnable() {
            public void run() {
                loadNewPollStatus();
            }
        }, 5000);
    }

    private void loadNewPollStatus() {
        // Sends nothing when offline or without a session. A RuntimeException from execute is
        // swallowed, so in that case the check is simply not done.
        if (isNetworkAvailable(NotificationSyncService.this)
                && AndroidApplication.getInstance().hasSession()) {
            try {
                NewPollsRequest request = new NewPollsRequest();
                NotificationSyncService.SPICE_MANAGER.execute(request, REQUEST_TYPE_JSON,
                        -1L, new NewPollsRequestListener(NotificationSyncService.this));
            } catch (RuntimeException e) {
                //request not executed
            }
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A Handler made with no arguments binds to the looper of the calling thread; onCreate
        // runs on the main thread.
        mHandler = new Handler();
        // The return value is dropped; the call is made only to set networkAvailable.
        isNetworkAvailable(this);
        CookieSyncManager.createInstance(this);
        // Started before the receiver is registered and before the worker runs, because both send
        // requests through it.
        SPICE_MANAGER.start(this);
        // From Android 13, a runtime receiver must say whether it is exported; this one only gets
        // broadcasts from within the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mSyncRequestReceiver, makeIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Only senders holding C2D_MESSAGE can reach this receiver, as in MainActivity.
            registerReceiver(mSyncRequestReceiver, makeIntentFilter(), Manifest.permission.C2D_MESSAGE, null);
        }
        mMixPanel = HSMixpanelAPI.getInstance(this);
        // Started last, so its first pass finds the SpiceManager started and mMixPanel set.
        mWorker.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final Bundle extras = intent == null ? null : intent.getExtras();
        // Retries stay paused unless the start intent has EXTRA_RETRY_AT_START set to true. A null
        // intent, as in a restart by the system, also leaves them paused.
        mPauseRerty = extras == null || !extras.getBoolean(EXTRA_RETRY_AT_START, false)
                ? true : false;

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is used only as a started service; any bind attempt throws.
        throw new UnsupportedOperationException("Not supported yet");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the manager, stops broadcasts and sets mStop, then interrupts the worker so it
        // leaves its wait rather than sleeping out SYNC_PERIOD.
        SPICE_MANAGER.shouldStop();
        unregisterReceiver(mSyncRequestReceiver);
        mStop = true;
        mWorker.interrupt();
    }

    /**
     * A session counts only if it has a user; sessions without a user are treated like no session.
     */
    private boolean hasValidSession() {
        HSSession session = AndroidApplication.getInstance().getCurrentSession();
        return session != null && session.getUser() != null;
    }

    /**
     * Offline calls do nothing; the results are handled by QuestsRequestListener, not here.
     */
    public void pullQuestsObjectivesAnswers() {
        if (isNetworkAvailable(this)) {
            QuestsRequest request = new QuestsRequest();
            SPICE_MANAGER.execute(request, REQUEST_TYPE_JSON,
                    -1L, new QuestsRequestListener(this));
        }
    }

    public void pullResponseEntryAnswers(){
        if (isNetworkAvailable(this)){
            Context context = getApplicationContext();
            // The column count sets how many days back the window goes. For example, with 3
            // columns and the 12th as today, the window runs from the end of the 9th to the end of
            // the 12th in the default time zone.
            int columns = ViewPagerUtils.calculateNumberOfColumns(context);

            TimeZone tzAlternate = TimeZone.getDefault();
            DateTime today = DateTime.now(tzAlternate).getEndOfDay();
            DateTime yesterday = today.minus(0,0,columns,0,0,0,0, DateTime.DayOverflow.Spillover);

            GetResponsesRequest getResponseRequestJSON = new GetResponsesRequest(yesterday,
                    today);
            // No cache key, so it is not merged into a pending request for another window.
            SPICE_MANAGER.execute(getResponseRequestJSON, null,
                    -1L,
                    new GetResponsesRequestListener(this, null));
        }

    }

    private void pullCards(){
        if(isNetworkAvailable(this)){
            // Hands the base context and the shared manager to the helper, which builds and sends
            // the requests itself.
            Context context = getBaseContext();
            CardsSyncHelper.pullCards(context, SPICE_MANAGER);
        }

    }

    public void pullStorylines(final Intent intent){
        if (isNetworkAvailable(this)){
            Context context = getBaseContext();
            StorylinesSyncHelper.pullStorylines(context, intent, SPICE_MANAGER);
        }
    }

    public void cancelStorylines(final Intent intent){
        // Cancelling does not check the network, unlike pulling.
        StorylinesSyncHelper.cancelStorylines(intent);
    }

    public void pullReminders() {
        if (isNetworkAvailable(this)) {
            ReminderSpiceRequest request = new ReminderSpiceRequest();
            SPICE_MANAGER.execute(request, REQUEST_TYPE_JSON,
                    -1L, new ReminderRequestListener(this)
            );
        }
    }

    public void pullConversations() {
        if (isNetworkAvailable(this)) {
            ConversationsRequest request = new ConversationsRequest();
            SPICE_MANAGER.execute(request, REQUEST_TYPE_JSON,
                    -1L, new ConversationsRequestListener(this));
        }
    }

    /**
     * Not gated on network or session, so every worker pass and every allowed session broadcast
     * sends it.
     */
    public void pullCurrentSession() {
        CurrentSessionRequest currentSessionRequest = new CurrentSessionRequest();
        NotificationSyncService.SPICE_MANAGER.execute(currentSessionRequest, REQUEST_TYPE_JSON,
                -1L, new CurrentSessionRequestListener(this));
    }

    /**
     * Requests a manual, expedited sync of the provider for the first account of this type; with
     * no such account it does nothing.
     */
    public static void triggerResponseUpload(Context context) {
        AccountManager am = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] account = am.getAccountsByType("healthstorylines.com");
        if(account.length > 0) {
            Bundle b = new Bundle();
            b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            ContentResolver.requestSync(account[0], "com.galrelin.healthstorylines.adda.provider", b);
        }
    }

    /**
     * Every action the receiver dispatches on must be added here, including the system
     * connectivity action.
     */
    private static IntentFilter makeIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NotificationSyncService.SESSION_SET);
        intentFilter.addAction(NotificationSyncService.ACTION_SYNC_REMINDERS);
        intentFilter.addAction(NotificationSyncService.ACTION_SYNC_CONVERSATIONS);
        intentFilter.addAction(NotificationSyncService.ACTION_SYNC_SESSION);
        intentFilter.addAction(NotificationSyncService.ACTION_SYNC_CORE_STRUCTURES);
        intentFilter.addAction(NotificationSyncService.ACTION_SYNC_RESPONSES);
        intentFilter.addAction(NotificationSyncService.ACTION_SESSION_SYNCED);
        intentFilter.addAction(NotificationSyncService.ACTION_LOGGED_OUT);
        intentFilter.addAction(NotificationSyncService.ACTION_PAUSE_RETRY);
        intentFilter.addAction(NotificationSyncService.ACTION_RESUME_RETRY);
        intentFilter.addAction("hs.scc.com.hs.NotificationSyncService.ACTION_STORYLINE_SYNC");
        intentFilter.addAction("hs.scc.com.hs.NotificationSyncService.ACTION_STORYLINE_SYNC_CANCEL");
        intentFilter.addAction("hs.scc.com.hs.NotificationSyncService.ACTION_CARDS_SYNC");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        return intentFilter;
    }


    /**
     * Runs one sync pass per loop, then blocks on mPollCondition until signalled, timed out or
     * interrupted.
     */
    class PeriodicWorker extends Thread{

        /**
         * Wakes a waiting worker early. If the worker is in the middle of a pass, no one is
         * waiting, so the signal is lost and the next wait still runs its full length.
         */
        public void kickStartPolling() {
            try {
                mLock.lock();
                mPollCondition.signal();
            } finally {
                mLock.unlock();
            }
        }

        @Override
        public void run() {
            // Runs once per thread start, before the first pass.
            ALARM_RECEIVER.loadLocalReminders(NotificationSyncService.this);

            //Sync forever till stop is called.
            while (!mStop) {

                //Sync current session each time polling starts
                pullCurrentSession();
                // The other four pulls need both network and a user session at the moment of this
                // pass.
                if ((isNetworkAvailable(NotificationSyncService.this))) {
                    if(hasValidSession()) {
                        //Sync reminder values
                        pullReminders();

                        pullConversations();

                        pullQuestsObjectivesAnswers();

                        pullResponseEntryAnswers();
                    }
                }
                // await gives up the lock while waiting and takes it back before returning, so the
                // unlock in finally is always balanced, even when the wait is interrupted.
                try {
                    mLock.lock();
                    //wait to be signalled, or for SYNC_PERIOD to expire without a signal
                    mPollCondition.await(SYNC_PERIOD, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    mStop = true;

                } finally {
                    mLock.unlock();
                }
            }
        }
    }


    /**
     * A null active network counts as offline. The result is also stored in the static field
     * before it is returned.
     */
    public static boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkAvailable = networkInfo != null && networkInfo.isConnected();
    }
}
