/*
 * Builds the MixpanelAPI for the token held in a string resource; the private constructor leaves
 * the static factory as the only entry point.
 */
package com.galrelin.healthstorylines.Ui.Analytics;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.galrelin.healthstorylines.R;

public class HSMixpanelAPI {

    private HSMixpanelAPI() {
        // Prevent outside concrete instances
    }

    public static MixpanelAPI getInstance(Context context)
    {
        String mixPanelToken = context.getString(R.string.analytics_mixpanel_api_token);
        return MixpanelAPI.getInstance(context, mixPanelToken);
    }
}
