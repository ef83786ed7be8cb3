package com.galrelin.healthstorylines.Ui.Analytics;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.galrelin.healthstorylines.R;

/**
 * Handles configuring and starting the Flurry API
 */
public class HSFlurrySessions {

    /**
     * Shared event names for reporting network errors.
     */
    public static final String ERR_ID_INVALID_ENTRY = "Network Error: INVALID ENTRY";
    public static final String ERR_ID_INVALID_RESPONSE = "Network Error: INVALID RESPONSE";


    /**
     * Log a new session with the API Key known by String resource named analytics_flurry_api_key
     *
     * @param context Application Context
     */
    public static void startSession(Context context) {
        // init runs with the resource API key on every session start, always before
        // onStartSession.
        FlurryAgent.init(context, context.getString(R.string.analytics_flurry_api_key));
        FlurryAgent.onStartSession(context);
    }

    /**
     * End the current Flurry session
     *
     * @param context Application Context
     */
    public static void stopSession(Context context) {
        FlurryAgent.onEndSession(context);
    }
}
