package com.galrelin.healthstorylines.Ui.Storylines.utils;

import android.content.Context;

import com.galrelin.healthstorylines.Ui.CalendarEntryFragment;

public class ViewPagerUtils {

    /**
     * The day columns of a storylines page: the same count the headers, rows and dates use.
     */
    public static int calculateNumberOfColumns(Context context) {
        return CalendarEntryFragment.calculateNumberOfColumns(context);
    }
}
