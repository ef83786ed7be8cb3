/*
 * Relays activity flags, keyed by string tracking identifiers, to ProgressSyncListener objects
 * across the app. The public reportActive and reportInactive methods only send a broadcast that
 * carries the identifier and the flag. A single static receiver stores that flag in
 * SharedPreferences and then pushes a recomputed state to every listener registered for the
 * identifier. Two static maps hold the listener–identifier relation in both directions. The
 * receiver is registered when a listener registers and unregistered once no identifier has
 * listeners. onCreate must run before any registration, because registration uses the context it
 * stores.
 */
package com.galrelin.healthstorylines.Sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class ProgressBarSyncHelper {

    /**
     * The sender in reportActivity and the receiver must use the same action and extra keys, or
     * the receiver will ignore the broadcasts.
     */
    private final static String PROGRESS_BAR_ACTION = "com.selfcarecatalysts.healthstorylines.progress_bar_action";
    private final static String PROGRESS_BAR_TRACKING_IDENTIFIER_EXTRA_KEY = "progress_bar_tracking_identifier";
    private final static String PROGRESS_BAR_BROADCAST_IS_ACTIVE_EXTRA_KEY = "progress_bar_is_broadcast_active";

    private final static String SHARED_PREFERENCES_NAME = "com.selfcarecatalysts.healthstorylines.progress_bar_preferences";
    /**
     * For example, identifier "sync" gives the preference key "progress_bar_is_active_sync", which
     * holds a boolean.
     */
    private final static String SHARED_PREFERENCES_ACTIVE_COUNT_KEY_FORMAT = "progress_bar_is_active_%s"; // Format with the tracking identifier

    /**
     * These two maps are inverses of each other, and register and unregister update both. Nothing
     * here synchronizes access to them.
     */
    private static final Map<String,Collection<ProgressSyncListener>> PROGRESS_LISTENER_MAP = new HashMap<>();
    private static final Map<ProgressSyncListener,Collection<String>> LISTENER_BROADCAST_IDENTIFIER_MAP = new HashMap<>();

    /**
     * A lookup for an unknown identifier inserts an empty set and returns it, so plain lookups
     * also add keys to PROGRESS_LISTENER_MAP.
     */
    private static Collection<ProgressSyncListener> getProgressListeners(String progressTrackIdentifier) {
        Collection<ProgressSyncListener> progressSyncListeners;
        if (PROGRESS_LISTENER_MAP.containsKey(progressTrackIdentifier)) {
            progressSyncListeners = PROGRESS_LISTENER_MAP.get(progressTrackIdentifier);
        }
        else {
            progressSyncListeners = new HashSet<>();
            PROGRESS_LISTENER_MAP.put(progressTrackIdentifier, progressSyncListeners);
        }
        return progressSyncListeners;
    }

    /**
     * Behaves like getProgressListeners: an unknown listener gets a new empty set stored for it.
     */
    private static Collection<String> getBroadcastIdentifiers(ProgressSyncListener progressSyncListener) {
        Collection<String> broadcastIdentifiers;
        if (LISTENER_BROADCAST_IDENTIFIER_MAP.containsKey(progressSyncListener)) {
            broadcastIdentifiers = LISTENER_BROADCAST_IDENTIFIER_MAP.get(progressSyncListener);
        }
        else {
            broadcastIdentifiers = new HashSet<>();
            LISTENER_BROADCAST_IDENTIFIER_MAP.put(progressSyncListener, broadcastIdentifiers);
        }
        return broadcastIdentifiers;
    }


    /**
     * Null until onCreate runs. register, isActive and unregister use it without a null check, so
     * registering or unregistering a listener first fails.
     */
    private static Context mContext;

    /**
     * Stores the context and clears out the stored active states of the broadcasts
     * @param context Context for accessing the preferences
     */
    public static void onCreate(Context context) {
        mContext = context;
        // Clear out the stored active states
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Wipes every flag left in the file by an earlier process, so a stale true cannot show a
        // listener as active at startup.
        editor.clear();
        editor.apply();
    }

    /**
     * Call this to register a progress indicator
     * @param broadTrackingIdentifier Identifier for a specific broadcast
     */
    public static void registerProgressIndicator(ProgressSyncListener listener, String broadTrackingIdentifier) {
        if (listener == null || broadTrackingIdentifier == null) {
            return;
        }

        // Add listener to the listener collection
        Collection<ProgressSyncListener> progressSyncListeners = getProgressListeners(broadTrackingIdentifier);
        if (!progressSyncListeners.contains(listener)) {
            progressSyncListeners.add(listener);
        }

        // Retrieve the broadcast identifiers for this listener
        Collection<String> broadcastIdentifiers = getBroadcastIdentifiers(listener);
        if (!broadcastIdentifiers.contains(broadTrackingIdentifier)) {
            broadcastIdentifiers.add(broadTrackingIdentifier);
        }

        // Registers the receiver lazily, on the first listener; later calls return early because
        // of sIsRegistered.
        ProgressBarSyncHelper.register(mContext);

        // Get the initial active state of the progress indicator
        boolean isActive = isActive(mContext, listener);
        listener.setRefreshingAnimation(isActive);
    }

    /**
     * Prevents registering BROADCAST_RECEIVER twice, and lets unregister call unregisterReceiver
     * only when a registration exists.
     */
    private static boolean sIsRegistered;
    private static void register(Context context) {
        if (sIsRegistered) {
            return;
        }

        // Register a receiver for the action
        IntentFilter intentFilter = new IntentFilter(PROGRESS_BAR_ACTION);
        context.registerReceiver(BROADCAST_RECEIVER, intentFilter);
        sIsRegistered = true;
    }

    /**
     * Call when the progress indicator is being unregistered
     */
    public static void unregisterProgressIndicator(ProgressSyncListener listener, String broadcastTrackingIdentifier) {
        if (broadcastTrackingIdentifier == null || listener == null) {
            return;
        }

        // For an unknown identifier this lookup creates an empty set, which the isEmpty check
        // below removes again.
        Collection<ProgressSyncListener> progressSyncListeners = getProgressListeners(broadcastTrackingIdentifier);
        if (progressSyncListeners.contains(listener)) {
            Collection<String> broadcastIdentifiers = getBroadcastIdentifiers(listener);
            if (broadcastIdentifiers.contains(broadcastTrackingIdentifier)) {
                broadcastIdentifiers.remove(broadcastTrackingIdentifier);
            }
            // The listener's entry in LISTENER_BROADCAST_IDENTIFIER_MAP is dropped once its
            // identifier set is empty.
            if (broadcastIdentifiers.isEmpty()) {
                LISTENER_BROADCAST_IDENTIFIER_MAP.remove(listener);
            }
            progressSyncListeners.remove(listener);
        }

        // Remove from the map if there are no listeners
        if (progressSyncListeners.isEmpty()) {
            PROGRESS_LISTENER_MAP.remove(broadcastTrackingIdentifier);
        }

        // If no listeners, unregister the receiver
        if (PROGRESS_LISTENER_MAP.isEmpty() && sIsRegistered) {
            sIsRegistered = false;
            mContext.unregisterReceiver(BROADCAST_RECEIVER);
        }

        // The animation is switched off even if the listener is still registered under other
        // identifiers.
        listener.setRefreshingAnimation(false);
    }

    private static final BroadcastReceiver BROADCAST_RECEIVER = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts that lack either extra.
            if (!intent.hasExtra(PROGRESS_BAR_BROADCAST_IS_ACTIVE_EXTRA_KEY) ||
                    !intent.hasExtra(PROGRESS_BAR_TRACKING_IDENTIFIER_EXTRA_KEY)) {
                return;
            }

            // Get the broadcast identifier and store its active state
            String progressTrackingIdentifier = intent.getStringExtra(PROGRESS_BAR_TRACKING_IDENTIFIER_EXTRA_KEY);
            if (progressTrackingIdentifier == null) {
                return;
            }
            boolean isBroadcastActive = intent.getBooleanExtra(PROGRESS_BAR_BROADCAST_IS_ACTIVE_EXTRA_KEY, false);
            // The flag is stored before the listeners are notified, because isActive reads it back
            // from preferences; apply() updates the in-memory preferences at once.
            reportActive(context, progressTrackingIdentifier, isBroadcastActive);

            // Get all the listeners for this broadcast and set their refreshing animation
            Collection<ProgressSyncListener> listeners = getProgressListeners(progressTrackingIdentifier);
            // Each listener's state is recomputed from its own identifiers rather than copied from
            // this broadcast's flag.
            for (ProgressSyncListener listener : listeners) {
                boolean isActive = isActive(context, listener);
                listener.setRefreshingAnimation(isActive);
            }
        }
    };

    /**
     * The return sits inside the loop, so only the first identifier in the HashSet's iteration
     * order is read. A listener with no identifiers gets false.
     */
    private synchronized static boolean isActive(Context context, ProgressSyncListener listener) {
        if (context == null || listener == null) {
            return false;
        }

        SharedPreferences sharedPreferences = getSharedPreferences(context);

        Collection<String> brodcastIdentifiers = getBroadcastIdentifiers(listener);
        for (String broadcastTrackingIdentifier : brodcastIdentifiers) {
            String activeCountKey = getActiveCountKey(broadcastTrackingIdentifier);
            return sharedPreferences.getBoolean(activeCountKey, false);
        }
        return false;
    }

    /**
     * This private three-argument overload writes preferences and is called only by the receiver.
     * The public two-argument reportActive sends a broadcast instead.
     */
    private synchronized static void reportActive(Context context, String broadcastTrackingIdentifier, boolean isBroadcastActive) {
        if (context == null || broadcastTrackingIdentifier == null) {
            return;
        }

        SharedPreferences sharedPreferences = getSharedPreferences(context);
        String activeCountKey = getActiveCountKey(broadcastTrackingIdentifier);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(activeCountKey, isBroadcastActive);
        editor.apply();
    }

    private static String getActiveCountKey(String broadcastTrackingIdentifier) {
        return String.format(SHARED_PREFERENCES_ACTIVE_COUNT_KEY_FORMAT, broadcastTrackingIdentifier);
    }
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Sends "active" for the identifier. The flag is stored only if BROADCAST_RECEIVER is
     * registered, which requires at least one listener.
     */
    public static void reportActive(Context context, String broadcastTrackingIdentifier) {
        reportActivity(context, broadcastTrackingIdentifier, true);
    }

    public static void reportInactive(Context context, String broadcastTrackingIdentifier) {
        reportActivity(context, broadcastTrackingIdentifier, false);
    }

    /**
     * Does nothing when the context or identifier is null. Otherwise sendBroadcast delivers the
     * intent to every receiver registered for PROGRESS_BAR_ACTION, not only this class's receiver.
     */
    private static void reportActivity(Context context, String broadcastTrackingIdentifier, boolean isActive) {
        if (context == null || broadcastTrackingIdentifier == null) {
            return;
        }

        Intent intent = new Intent(PROGRESS_BAR_ACTION);
        intent.putExtra(PROGRESS_BAR_TRACKING_IDENTIFIER_EXTRA_KEY, broadcastTrackingIdentifier);
        intent.putExtra(PROGRESS_BAR_BROADCAST_IS_ACTIVE_EXTRA_KEY, isActive);
        context.sendBroadcast(intent);
    }

}
