/*
 * Stand-in for Flurry's analytics agent (the only served version lacks init(Context, String)):
 * only the members the app calls. Events go to the device log while a session is open; nothing
 * is sent anywhere.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static int sOpenSessions;

    public static void init(Context context, String apiKey) {
    }

    public static synchronized void onStartSession(Context context) {
        sOpenSessions++;
    }

    public static synchronized void onEndSession(Context context) {
        if (sOpenSessions > 0) {
            sOpenSessions--;
        }
    }

    public static synchronized boolean isSessionActive() {
        return sOpenSessions > 0;
    }

    public static void logEvent(String eventId) {
        Log.i(TAG, "event " + eventId);
    }

    public static void logEvent(String eventId, boolean timed) {
        Log.i(TAG, (timed ? "timed event " : "event ") + eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, "event " + eventId + " " + parameters);
    }

    public static void endTimedEvent(String eventId) {
        Log.i(TAG, "end of timed event " + eventId);
    }

    public static void onError(String errorId, String message, Throwable exception) {
        Log.w(TAG, errorId + ": " + message, exception);
    }
}
