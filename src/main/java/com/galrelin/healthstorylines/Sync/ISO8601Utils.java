package com.galrelin.healthstorylines.Sync;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ISO 8601 date-times as the server and the local tables keep them:
 * yyyy-MM-ddTHH:mm:ss[.SSS] followed by Z for UTC or the zone's offset as +hh:mm.
 * Stored values are compared as text, so one zone always gives one form.
 */
public class ISO8601Utils {

    private static final Pattern ISO_8601 = Pattern.compile(
            "(\\d{4})-(\\d{2})-(\\d{2})(?:[T ](\\d{2}):(\\d{2})(?::(\\d{2})(?:\\.(\\d+))?)?)?(Z|[+-]\\d{2}(?::?\\d{2})?)?");

    public static String format(Date date, boolean millis, TimeZone tz) {
        Calendar calendar = new GregorianCalendar(tz, Locale.US);
        calendar.setTime(date);
        StringBuilder text = new StringBuilder(String.format(Locale.US, "%04d-%02d-%02dT%02d:%02d:%02d",
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)));
        if (millis) {
            text.append(String.format(Locale.US, ".%03d", calendar.get(Calendar.MILLISECOND)));
        }
        int offsetMinutes = tz.getOffset(calendar.getTimeInMillis()) / 60000;
        if (offsetMinutes == 0) {
            text.append('Z');
        } else {
            text.append(String.format(Locale.US, "%c%02d:%02d", offsetMinutes < 0 ? '-' : '+',
                    Math.abs(offsetMinutes) / 60, Math.abs(offsetMinutes) % 60));
        }
        return text.toString();
    }

    /**
     * Reads a date, with or without its time, seconds, fraction and zone (none means UTC).
     *
     * @throws IllegalArgumentException when the text is not in that form
     */
    public static Date parse(String date) {
        Matcher matcher = date == null ? null : ISO_8601.matcher(date.trim());
        if (matcher == null || !matcher.matches()) {
            throw new IllegalArgumentException("Not an ISO 8601 date: " + date);
        }
        String zone = matcher.group(8);
        TimeZone tz = TimeZone.getTimeZone("UTC");
        if (zone != null && !zone.equals("Z")) {
            String digits = zone.replace(":", "");
            tz = TimeZone.getTimeZone("GMT" + digits.substring(0, 3) + ":" + (digits.length() > 3 ? digits.substring(3) : "00"));
        }
        Calendar calendar = new GregorianCalendar(tz, Locale.US);
        calendar.setLenient(false);
        calendar.clear();
        calendar.set(number(matcher.group(1)), number(matcher.group(2)) - 1, number(matcher.group(3)),
                number(matcher.group(4)), number(matcher.group(5)), number(matcher.group(6)));
        String fraction = matcher.group(7);
        if (fraction != null) {
            calendar.set(Calendar.MILLISECOND, number((fraction + "00").substring(0, 3)));
        }
        return calendar.getTime();
    }

    private static int number(String digits) {
        return digits == null ? 0 : Integer.parseInt(digits);
    }
}
