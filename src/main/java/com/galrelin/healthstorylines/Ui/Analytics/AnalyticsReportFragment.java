/*
 * Gives fragments the same analytics hooks as the activity bases: the Flurry session follows start
 * and stop, and Mixpanel is flushed on stop and destroy. It does not handle back presses.
 */
package com.galrelin.healthstorylines.Ui.Analytics;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Generic Class used to setup analytics for a grouped of fragments that inherit from this
 */
public class AnalyticsReportFragment extends Fragment {

    protected AnalyticsReport mReport;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity act = getActivity();
        // If the singleton already exists, the hosting activity passed here is ignored.
        mReport = AnalyticsReport.getInstance(act);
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
}
