/*
 * Stand-in for WilliamChart 2.x's com.db.chart.Tools (not served by any registry):
 * only the member the app calls.
 */
package com.db.chart;

import android.content.res.Resources;

public class Tools {

    public static float fromDpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
