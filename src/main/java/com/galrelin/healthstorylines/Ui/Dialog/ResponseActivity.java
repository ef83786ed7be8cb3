package com.galrelin.healthstorylines.Ui.Dialog;

import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Ui.Analytics.AnalyticsReportActivity;

/**
 * Base Activity for responses.
 * Exposes callback interface.
 */
public class ResponseActivity extends AnalyticsReportActivity
{
    //Interface that provides Next and Previous callbacks for responses.
    public interface ResponseCallback
    {
        /**
         * providedEntry may be null. The healthy moment implementation still advances the step and
         * just records nothing.
         */
        void next(Entry providedEntry);
        void prev();
    }
}
