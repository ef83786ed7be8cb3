/*
 * Keeps a background Android service subscribed to Pubnub realtime channels: one channel per
 * stored conversation, plus a new-conversation channel and a reminder channel for the signed-in
 * user. It turns what arrives into system notifications, Robospice fetches or sync broadcasts. A
 * broadcast receiver registered in onCreate drives resubscription, notification removal, session
 * refresh and logout cleanup. Two SharedPreferences files are the shared state: one holds the
 * remote and local conversation JSON, the other maps channel names to small notification indices.
 * subscribeToConversationChannels overwrites the local list with the remote one, so
 * unsubscribeFromChannels must run first to drop the previously subscribed set.
 */
package com.galrelin.healthstorylines.Sync.Pubnub;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.gson.Gson;
import com.octo.android.robospice.Jackson2GoogleHttpClientSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubException;
import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.MainActivity;
import com.galrelin.healthstorylines.Manifest;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.Models.Json.Conversation;
import com.galrelin.healthstorylines.Sync.Models.Json.ConversationList;
import com.galrelin.healthstorylines.Sync.Models.Json.HSMessage;
import com.galrelin.healthstorylines.Sync.Models.Json.HSMessageList;
import com.galrelin.healthstorylines.Sync.Models.Json.HSSession;
import com.galrelin.healthstorylines.Sync.Notification.NotificationAlarms.NotificationSchedulingService;
import com.galrelin.healthstorylines.Sync.Notification.NotificationAlarms.StorylinesSyncHelper;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.ConversationRequest;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.ConversationRequestListener;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.MessageRequest;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.MessageRequestListener;

/**
 * This service connects to realtime push feeds that get updates on health stories and messages.
 */
public class PubnubService extends Service {

    /**
     * Conversation channels are this prefix plus the conversation id; handleNewMessage strips the
     * prefix by its length to get the id back, so "conversation-42" yields 42.
     */
    private static final String CHANNEL_PREIX = "conversation-";
    /**
     * Per-user channel on which new conversation ids arrive, named with this prefix followed by
     * the user's id.
     */
    private static final String NEW_CONVERSATIONS_CHANNEL_PREFIX = "user-conversation-";
    /**
     * Per-user channel whose messages only trigger a reminder and storyline sync; the payload is
     * never read.
     */
    private static final String NEW_REMINDER_CHANNEL_PREFIX = "user-reminder-";
    /**
     * Passed to the Pubnub client below in publish-then-subscribe key order.
     */
    private static final String SUBSCRIBE_TOKEN = "";
    private static final String PUBLISH_TOKEN = "";

    /**
     * Started in onCreate and stopped in onDestroy; message and conversation requests are only
     * executed between those two calls.
     */
    protected SpiceManager mSpiceManager = new SpiceManager(Jackson2GoogleHttpClientSpiceService.class);
    /**
     * One client carries every subscription this service makes, and onDestroy unsubscribes all of
     * them before shutting it down.
     */
    Pubnub mPubnub = new Pubnub(PUBLISH_TOKEN, SUBSCRIBE_TOKEN, true);

    /**
     * Stored channel indices start at 0, and this offset is added both when posting and when
     * cancelling, so index 3 is always shown and cancelled as notification 1003.
     */
    public static final int NOTIFICATION_ID_OFFSET = 1000;

    /**
     * Created with the service, so the runnables posted by notifyUser run on the thread that
     * constructed the service.
     */
    private final Handler handler = new Handler();
    /**
     * Cached copy of the application's session; null until refetchCurrentSession runs, and every
     * use checks it and its user for null.
     */
    HSSession mCurrentSession = null;

    // This broadcast monitors sync events and updates channels when your setup changes
    private final BroadcastReceiver mSyncRequestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only actions added in makeIntentFilter reach this receiver, so the action is one of
            // the six compared below.
            final String action = intent.getAction();
            // Unsubscribe, and subscribe to new channels when conversations sync
            if (action.equals("hs.scc.com.hs.NotificationSyncService.ACTION_CONVERSATIONS_SYNCED")) {
                // Order matters: unsubscribing reads the old local conversation list, and the
                // subscribe call then replaces that list with the freshly synced remote one.
                unsubscribeFromChannels();
                subscribeToConversationChannels();
                subscribeToNewMessageAndReminderChannels();
            } else if (action.equals("hs.scc.com.hs.NotificationSyncService.ACTION_MESSAGE_READ")) {
                // The extra is used as a conversation id; -1 marks it absent and skips the cancel,
                // but a sync is requested either way.
                long conversationId = intent.getLongExtra("hs.scc.com.hs.NotificationSyncService.EXTRA_READ_MESSAGE_ID", -1L);
                if (conversationId != -1L) {
                    removeFromNotifications(conversationId);
                }
                syncMessages();
            } else if (action.equals("hs.scc.com.hs.NotificationSyncService.ACTION_SESSION_SYNCED")) {
                // Per-user channels are dropped using the old session's user id before the session
                // is replaced, so the previous user's channels do not stay subscribed.
                unsubscribeFromNewMessageAndReminderChannels();
                refetchCurrentSession();
                subscribeToNewMessageAndReminderChannels();
            } else if (action.equals("hs.scc.com.hs.NotificationSyncService.ACTION_MESSAGE_RECEIVED")) {
                // Carries one JSON message; a missing bundle or an empty string does nothing.
                Bundle extras = intent.getExtras();
                    if (extras != null) {
                        String jsonMessage = extras.getString("hs.scc.com.hs.NotificationSyncService.EXTRA_RECEIVED_MESSAGE");
                        if (jsonMessage != null && !jsonMessage.isEmpty()) {
                            handleMessage(jsonMessage);
                        }
                    }
            } else if (action.equals("hs.scc.com.hs.NotificationSyncService.ACTION_MESSAGES_RECEIVED")) {
                // Carries a JSON array of messages; only its last element can produce a
                // notification.
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    String jsonMessage = extras.getString("hs.scc.com.hs.NotificationSyncService.EXTRA_RECEIVED_MESSAGES");
                    if (jsonMessage != null && !jsonMessage.isEmpty()) {
                        handleMessages(jsonMessage);
                    }
                }
            } else if (action.equals("hs.scc.com.hs.NotificationSyncService.ACTION_LOGGED_OUT")) {
                //Unsubscribe from all channels
                unsubscribeFromChannels();
                //Empty local conversations
                SharedPreferences prefs = getSharedPreferences(
                        getResources().getString(R.string.conversations_shared_pref), Context.MODE_PRIVATE);
                // Unsubscribing above had to happen first because it reads the local list cleared
                // here; clearing removes both the remote and local conversation JSON, so the next
                // subscribe pass finds nothing.
                SharedPreferences.Editor editor = prefs.edit();
                editor.clear();
                editor.apply();
                //Empty notification IDs to channels assignment

                prefs = getSharedPreferences(
                        getResources().getString(R.string.conversations_subscribed_channels_shared_pref), Context.MODE_PRIVATE);
                // Wiping the channel-to-index map makes createNotificationId hand out indices from
                // 0 again.
                editor = prefs.edit();
                editor.clear();
                editor.apply();
            }
        }
    };

    /**
     * Builds the conversation's channel name and looks up its stored index without creating one; a
     * channel that never produced a notification returns -1 and nothing is cancelled.
     */
    private void removeFromNotifications(long conversationId) {
        String PubNubChannel = CHANNEL_PREIX + conversationId;
        int notificationID = getNotificationId(PubNubChannel);
        if (notificationID != -1) {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            notificationManager.cancel(notificationID + NOTIFICATION_ID_OFFSET);
        }
    }

    /**
     * Reads the session held by the application object, which may be null or have no user.
     */
    private void refetchCurrentSession() {
        mCurrentSession = ((AndroidApplication) getApplication()).getCurrentSession();
    }

    /**
     * Posts the notification 200 ms later on the service's handler instead of showing it
     * immediately.
     */
    private void notifyUser(final int notificationID, final Object message, final int conversationId) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendNotification(notificationID, message.toString(), conversationId);
            }
        }, 200);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any request is executed through the manager.
        mSpiceManager.start(this);
        // Only senders holding C2D_MESSAGE can reach this receiver, as in MainActivity.
        registerReceiver(mSyncRequestReceiver, makeIntentFilter(), Manifest.permission.C2D_MESSAGE, null);
        // The session is loaded before subscribing; with no user, nothing is subscribed until a
        // sync broadcast arrives.
        refetchCurrentSession();
        if (mCurrentSession != null && mCurrentSession.getUser() != null) {
            subscribeToConversationChannels();
            subscribeToNewMessageAndReminderChannels();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the Robospice manager, stops listening for sync broadcasts, and drops every
        // subscription before shutting the client down.
        mSpiceManager.shouldStop();
        unregisterReceiver(mSyncRequestReceiver);
        mPubnub.unsubscribeAll();
        mPubnub.shutdown();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs when started.
        return null;
    }

    /**
     * Uses the local list, which holds the conversations subscribed on the last pass; when no JSON
     * is stored, Gson returns null and only the per-user channels are dropped.
     */
    private void unsubscribeFromChannels() {
        SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.conversations_shared_pref), Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String jsonText = prefs.getString(getResources().getString(R.string.conversations_shared_pref_json_local), null);
        ConversationList conversations = gson.fromJson(jsonText, ConversationList.class);
        if (conversations != null) {
            for (Conversation conversation : conversations) {
                mPubnub.unsubscribe(CHANNEL_PREIX + conversation.getId());
            }
        }
        unsubscribeFromNewMessageAndReminderChannels();
    }

    private void unsubscribeFromNewMessageAndReminderChannels() {
        // Without a user there are no per-user channel names to build, so nothing is unsubscribed.
        if (mCurrentSession != null && mCurrentSession.getUser() != null) {
            mPubnub.unsubscribe(NEW_CONVERSATIONS_CHANNEL_PREFIX + mCurrentSession.getUser().getId());
            mPubnub.unsubscribe(NEW_REMINDER_CHANNEL_PREFIX + mCurrentSession.getUser().getId());
        }
    }

    /**
     * Subscribes to each conversation in the remote list, then copies that same JSON text to the
     * local key so the next unsubscribe pass knows exactly what was subscribed.
     */
    private void subscribeToConversationChannels() {
        SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.conversations_shared_pref), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String jsonText = prefs.getString(getResources().getString(R.string.conversations_shared_pref_json_remote), null);
        ConversationList conversations = gson.fromJson(jsonText, ConversationList.class);
        if (conversations != null) {
            for (Conversation conversation : conversations) {
                subscribeToMessageChannel(conversation.getId());
            }
        }
        editor.putString(getString(R.string.conversations_shared_pref_json_local),  jsonText);
        editor.apply();
    }

    private void subscribeToNewMessageAndReminderChannels() {
        if (mCurrentSession != null && mCurrentSession.getUser() != null) {
            // Each subscription has its own try block, so a failure on the conversation channel
            // still lets the reminder channel subscribe.
            try {
                mPubnub.subscribe(NEW_CONVERSATIONS_CHANNEL_PREFIX + mCurrentSession.getUser().getId(), new NewConversationsCallback());
            } catch (PubnubException e) {
                //TODO: Log error
            }
            try {
                mPubnub.subscribe(NEW_REMINDER_CHANNEL_PREFIX + mCurrentSession.getUser().getId(), new NewRemindersCallback());
            } catch (PubnubException e) {
                //TODO: Log error
            }
        }
    }

    /**
     * Every conversation channel gets its own MessagesCallback, which routes successful messages
     * to handleNewMessage.
     */
    private void subscribeToMessageChannel(int conversationId) {
        try {
            mPubnub.subscribe(CHANNEL_PREIX + conversationId, new MessagesCallback());
        } catch (PubnubException e) {
            //TODO: log error
        }
    }

    private void handleNewMessage(String channel, Object message) {
        Gson gson = new Gson();
        // Takes everything after the prefix as the id, e.g. "conversation-42" gives "42";
        // Integer.valueOf throws if the remainder is not numeric.
        String conversationIdText = channel.substring(CHANNEL_PREIX.length(), channel.length());
        // The pushed payload is only a skeleton; its id is used to fetch the full message.
        HSMessage skeletonMessage = gson.fromJson(message.toString(), HSMessage.class);
        fetchNewMessageDetails(channel, skeletonMessage, Integer.valueOf(conversationIdText));
    }

    private void fetchNewMessageDetails(String channel, HSMessage skeletonMessage, int conversationId) {
        // The message id is sent as text along with the channel and conversation id, and the
        // result goes to MessageRequestListener, which receives this service.
        MessageRequest messageRequest = new MessageRequest(
                String.valueOf(skeletonMessage.getId()), channel, conversationId);
        mSpiceManager.execute(messageRequest, "json", -1L,
                new MessageRequestListener(this));
    }

    /**
     * Parses one broadcast message, runs the notify decision, then always requests a conversation
     * sync.
     */
    private void handleMessage(String jsonMessage) {
        Gson gson = new Gson();
        HSMessage hsMessage = gson.fromJson(jsonMessage, HSMessage.class);
        hsMessage.getPubNubChannel();
        handleMessage(hsMessage);
        syncMessages();
    }

    private void handleMessage(HSMessage hsMessage) {
        String channel = hsMessage.getPubNubChannel();
        int conversationId = hsMessage.getPubNubConversationId();
        // The channel's notification index is assigned here, even when the check below ends up
        // showing nothing.
        int notificationID = createNotificationId(channel);
        String currentUrl = MainActivity.getCurrentWebUrl();
        String thisConversationUrl = AndroidApplication.getInstance().HS_APP_URLS.MESSAGES_URL
                + String.valueOf(conversationId);
        // Avoid showing a notification when we are already on the web page of the same conversation, or if the message is from me
        if ((hsMessage != null && (!MainActivity.isAppResumed() || !currentUrl.equals(thisConversationUrl)))
                && (mCurrentSession == null || mCurrentSession.getUser() == null
                || !mCurrentSession.getUser().getEmail().equals(hsMessage.getFrom_user_email()))) {

            // The sender name is trimmed, and a missing name becomes an empty string before
            // formatting with the message text.
            notifyUser(notificationID + NOTIFICATION_ID_OFFSET,
                    String.format(getString(R.string.message_notificatoin_format),
                            hsMessage.getFrom_user_name() != null ? hsMessage.getFrom_user_name().trim() : "",
                            hsMessage.getMessage()), conversationId);
        }
    }

    /**
     * Returns the stored index for a channel, or assigns the current entry count as a new one: the
     * first channel gets 0, the second 1, and so on until logout clears the map.
     */
    private int createNotificationId(String pubNubChannel) {
        SharedPreferences prefs = this.getSharedPreferences(
                getString(R.string.conversations_subscribed_channels_shared_pref), MODE_PRIVATE);
        int notificationId = prefs.getInt(pubNubChannel, -1);
        if (notificationId == -1) {
            notificationId = prefs.getAll().size();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(pubNubChannel, notificationId);
            editor.apply();
        }
        return notificationId;
    }

    /**
     * Read-only lookup returning -1 for channels that never got an index; it never writes to the
     * map.
     */
    private int getNotificationId(String pubNubChannel) {
        SharedPreferences prefs = this.getSharedPreferences(
                getString(R.string.conversations_subscribed_channels_shared_pref), MODE_PRIVATE);
        return prefs.getInt(pubNubChannel, -1);
    }

    /**
     * Asks for a conversation sync with the retry flag set, sent through the application context.
     */
    private void syncMessages() {
        // retry
        String broadcastMessage = "hs.scc.com.hs.NotificationSyncService.ACTION_SYNC_CONVERSATIONS";
        Intent intent = new Intent(broadcastMessage);
        Bundle extras = new Bundle();
        extras.putBoolean("hs.scc.com.hs.NotificationSyncService.RETRY", true);
        intent.putExtras(extras);
        getApplicationContext().sendBroadcast(intent);
    }


    /**
     * Only the last message of the list is considered for a notification, and a conversation sync
     * is requested even when the list is empty.
     */
    private void handleMessages(Object jsonMessage) {
        Gson gson = new Gson();
        HSMessageList hsMessageList = gson.fromJson(jsonMessage.toString(), HSMessageList.class);
        if (hsMessageList != null && hsMessageList.size() > 0) {
            HSMessage hsMessage = hsMessageList.get(hsMessageList.size() - 1);
            if (hsMessage != null) {
                handleMessage(hsMessage);
            }
        }
        syncMessages();
    }

    private void handleNewConversation(Object message) {
        // The payload is the new conversation's id as text, e.g. "15" subscribes to
        // "conversation-15" before the conversation details are fetched.
        int conversationId = Integer.valueOf(message.toString());
        String channel = CHANNEL_PREIX + conversationId;
        subscribeToMessageChannel(conversationId);
        ConversationRequest conversationRequest = new ConversationRequest(Integer.valueOf(message.toString()), channel, conversationId);
        // The result goes to ConversationRequestListener, which receives this service.
        mSpiceManager.execute(conversationRequest, "json", -1L,
                new ConversationRequestListener(this));
    }

    // Creates the notification for a conversation message and displays it
    private void sendNotification(int notificationID, String msg, int conversationId) {

        // On click of the notification it goes to the MainActivity.
        Intent contentIntent = new Intent(this, MainActivity.class);
        // These extras tell MainActivity which action to take and which conversation to open when
        // the notification is tapped.
        Bundle extra = new Bundle();
        extra.putString(getString(R.string.notifications_action_type),
                getString(R.string.notifications_action_type_message));
        extra.putString(getString(R.string.notifications_action_extra_message_conversation_id),
                String.valueOf(conversationId));
        contentIntent.putExtras(extra);
        // Starts a new task if needed and clears activities above an existing MainActivity.
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using the notification ID as the request code gives each conversation its own
        // PendingIntent; FLAG_UPDATE_CURRENT swaps in the latest extras, and FLAG_ONE_SHOT allows
        // a single use.
        PendingIntent contentPendingIntent = PendingIntent.getActivity(this, notificationID,
                contentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

        // Sets the app name as title and the message as content
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(msg)
                .setContentIntent(contentPendingIntent)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true);
        //use the shared notification settings for sound and vibration
        Uri soundUri = NotificationSchedulingService.getNotificationSoundUri(this, null);
        // A sound is set only when the shared settings supply a URI.
        if (soundUri != null) {
            notificationBuilder.setSound(soundUri);
        }
        // An empty pattern leaves vibration unset.
        long[] vibratePattern = NotificationSchedulingService.toVibrateForNotification(this, null);
        if (vibratePattern.length > 0) {
            notificationBuilder.setVibrate(vibratePattern);
        }
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // notificationID allows you to update the notification later on.
        notificationManager.notify(notificationID, notificationBuilder.build());
    }

    /**
     * Lists the same six actions that onReceive compares; an action added to one must be added to
     * the other.
     */
    private static IntentFilter makeIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("hs.scc.com.hs.NotificationSyncService.ACTION_CONVERSATIONS_SYNCED");
        intentFilter.addAction("hs.scc.com.hs.NotificationSyncService.ACTION_SESSION_SYNCED");
        intentFilter.addAction("hs.scc.com.hs.NotificationSyncService.ACTION_MESSAGE_RECEIVED");
        intentFilter.addAction("hs.scc.com.hs.NotificationSyncService.ACTION_MESSAGE_READ");
        intentFilter.addAction("hs.scc.com.hs.NotificationSyncService.ACTION_MESSAGES_RECEIVED");
        intentFilter.addAction("hs.scc.com.hs.NotificationSyncService.ACTION_LOGGED_OUT");
        return intentFilter;
    }

    /**
     * Only successCallback acts on conversation channels; connection and error events are ignored.
     */
    private class MessagesCallback extends Callback {

        @Override
        public void connectCallback(String channel, Object message) {

        }

        @Override
        public void disconnectCallback(String channel, Object message) {
        }

        @Override
        public void reconnectCallback(String channel, Object message) {
        }

        @Override
        public void successCallback(String channel, Object message) {
            // The channel name is passed along because handleNewMessage derives the conversation
            // id from it.
            handleNewMessage(channel, message);
        }

        @Override
        public void errorCallback(String channel, Object message) {
        }
    }

    /**
     * Listens on the user's new-conversation channel; only successful messages act.
     */
    private class NewConversationsCallback extends Callback {

        @Override
        public void connectCallback(String channel, Object message) {

        }

        @Override
        public void disconnectCallback(String channel, Object message) {
        }

        @Override
        public void reconnectCallback(String channel, Object message) {
        }

        @Override
        public void successCallback(String channel, Object message) {
            // Subscribes to the new conversation's channel and fetches its details.
            handleNewConversation(message);
        }

        @Override
        public void errorCallback(String channel, Object message) {

        }
    }

    /**
     * Listens on the user's reminder channel; any successful message triggers a refresh, whatever
     * its payload.
     */
    private class NewRemindersCallback extends Callback {

        @Override
        public void connectCallback(String channel, Object message) {

        }

        @Override
        public void disconnectCallback(String channel, Object message) {
        }

        @Override
        public void reconnectCallback(String channel, Object message) {
        }

        @Override
        public void successCallback(String channel, Object message) {
            // Broadcasts a reminder sync request, then syncs all storylines using the service's
            // base context.
            Intent remindersIntent = new Intent("hs.scc.com.hs.NotificationSyncService.ACTION_SYNC_REMINDERS");
            sendBroadcast(remindersIntent);
            //TODO: Do we need to check if there really is a change on the server instead of refreshing always?

            Context context = getBaseContext();
            StorylinesSyncHelper.syncAllStorylines(context);

        }

        @Override
        public void errorCallback(String channel, Object message) {
        }
    }



}
