package com.galrelin.healthstorylines.Ui.Analytics;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.R;

import java.util.ArrayDeque;
import java.util.Deque;

import org.json.JSONObject;

/**
 * Reports analytics events to Flurry and Mixpanel, keeping a stack of timed fragment events.
 */
public final class AnalyticsReport {

    /**
     * One instance per process. It keeps the application context of the first getInstance call; contexts
     * passed later are ignored.
     */
    private static AnalyticsReport instance;
    private Context mContext;

    protected String mBackButtonEvent = "Back";
    private Deque<String> currentEventStack = new ArrayDeque<>();
    private MixpanelAPI mMixpanel = null;

    private AnalyticsReport(Context context){
        mContext = context.getApplicationContext();
        mBackButtonEvent = mContext.getString(R.string.analytics_back_button);
        // The Mixpanel client is taken from the application at construction, so the application
        // must be set up first.
        mMixpanel = AndroidApplication.getInstance().getMixPanelAPI();
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized AnalyticsReport getInstance (Context context) {
        if(instance == null) {
            instance = new AnalyticsReport(context);
        }
        return instance;
    }

    /**
     * Start a Flurry session
     */
    public void reportStart() {
        HSFlurrySessions.startSession(mContext);
    }

    /**
     * Stop the Flurry session
     */
    public void reportStop() {
        HSFlurrySessions.stopSession(mContext);
    }

    /**
     * Flush Mixpanel data
     */
    public void flush() {
        mMixpanel.flush();
    }

    public void reportDestroyed() {
        mMixpanel.flush();
    }

    public void reportBack() {
        // The Flurry event is logged only while a session is active; Mixpanel tracks it
        // regardless.
        if (FlurryAgent.isSessionActive()) {
            FlurryAgent.logEvent(mBackButtonEvent);
        }
        mMixpanel.track(mBackButtonEvent);
        popCurrentEventStack();
    }

    public void setBackButtonEventTag (String eventTag) {
        mBackButtonEvent = eventTag;
    }

    /**
     * Get the top eventTag and track that event as ended, then continue our current event.
     */
    public void popCurrentEventStack() {
        // The bottom entry is never popped, so the root event's timing is not ended here.
        if(currentEventStack.size() > 1) {
            String event = currentEventStack.pop();
            if(!currentEventStack.isEmpty()) {
                // Ends the popped timed event, then starts the event now on top as a fresh timed
                // event and tracks it again in Mixpanel.
                FlurryAgent.endTimedEvent(event);
                FlurryAgent.logEvent(currentEventStack.peek(), true);
                mMixpanel.track(currentEventStack.peek());
            }
        }
    }

    /**
     * log a new event place on the stack
     * @param event stack place tracked to
     */
    public void logNewFragmentEvent(String event) {
        // Ends timing of the current top but leaves it on the stack, so popCurrentEventStack can
        // resume it later.
        endCurrentTimedEvent();

        currentEventStack.push(event);

        FlurryAgent.logEvent(event, true);
        mMixpanel.track(event);
    }

    /**
     * stop the current event and log a done tag
     * @param finalEvent event to log after ending the current one, or null for none
     */
    public void endCurrentTimedEvent(String finalEvent) {
        // Only ends Flurry timing and never pops. finalEvent is dropped when the stack is empty.
        if (!currentEventStack.isEmpty()) {
            FlurryAgent.endTimedEvent(currentEventStack.peek());
            if (finalEvent != null) {
                FlurryAgent.logEvent(finalEvent);
                mMixpanel.track(finalEvent);
            }
        }
    }

    public void endCurrentTimedEvent() {
        endCurrentTimedEvent(null);
    }


    /**
     * Track an event without properties
     * @param eventName Tag used for the event
     */
    public void logEvent(String eventName) {

        // A null event name is ignored without reporting anything.
        if(eventName != null) {
            // tag event in the current timed event by just tracking a regular event
            if (FlurryAgent.isSessionActive()) {
                FlurryAgent.logEvent(eventName);
            }
            mMixpanel.track(eventName);
        }
    }

    /**
     * Track an event with a supplied for properties
     * @param eventName Tag used for the event
     * @param prop      Properties related to the Event
     */
    public void logEvent(String eventName, JSONObject prop) {

        if(eventName != null) {
            // tag event in the current timed event by just tracking a regular event
            if (FlurryAgent.isSessionActive()) {
                FlurryAgent.logEvent(eventName);
            }
            mMixpanel.track(eventName, prop);
        }
    }


}
