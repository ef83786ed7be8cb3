package com.galrelin.healthstorylines.Ui.Storylines.utils;

import java.util.TimeZone;

import hirondelle.date4j.DateTime;

public class DateTimeUtils {

    /**
     * Now, in the device's time zone.
     */
    public static DateTime getCurrentDateTime() {
        return DateTime.now(TimeZone.getDefault());
    }
}
