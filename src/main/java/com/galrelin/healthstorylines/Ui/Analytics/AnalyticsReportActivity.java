/*
 * Ties the shared AnalyticsReport singleton to this activity's lifecycle. It fetches the instance
 * in onCreate, opens a Flurry session on start, ends it and flushes Mixpanel on stop, flushes
 * Mixpanel again on destroy, and reports back presses.
 */
package com.galrelin.healthstorylines.Ui.Analytics;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Generic Class used to setup analytics for a grouped of activities that inherit from this
 */
public class AnalyticsReportActivity extends FragmentActivity {

    protected AnalyticsReport mReport;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mReport = AnalyticsReport.getInstance(this);
    }

    ////
    // Analytics
    ////

    @Override
    public void onStart() {
        super.onStart();
        mReport.reportStart();
    }

    @Override
    public void onStop() {
        mReport.reportStop();
        mReport.flush();
        super.onStop();
    }
    @Override
    public void onDestroy() {
        mReport.reportDestroyed();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // reportBack also ends the top timed fragment event and resumes the one beneath it, but
        // only when the stack holds more than one event.
        mReport.reportBack();
        super.onBackPressed();
    }
}
