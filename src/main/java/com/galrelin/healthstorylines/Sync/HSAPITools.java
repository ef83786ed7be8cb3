/*
 * Reads one cookie value from the WebView cookie store for the app URL, and converts between
 * date4j times and compact hour-minute integers. parseTime and toTimeInteger mirror each other for
 * valid times: toTimeInteger(30, 9) gives 930, and parseTime("930") gives 9:30.
 */
package com.galrelin.healthstorylines.Sync;

import android.webkit.CookieManager;

import com.galrelin.healthstorylines.AndroidApplication;

import hirondelle.date4j.DateTime;

import java.net.HttpCookie;
import java.net.URLDecoder;
import java.util.List;

public class HSAPITools {

    public static final String COOKIE_DELIMITER = ";";

    public enum CookieKeys {
        XSRFTOKEN ("XSRF-TOKEN"),
        XCSRFTOKEN ("x-csrf-token"),
        XXSRFTOKEN ("X-XSRF-TOKEN");

        private final String value;

        CookieKeys(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * @param key the cookie key
     * @return the value URL decoded
     */
    public static String getCookie(String key)
    {
        CookieManager cookieManager = CookieManager.getInstance();
        String allCookies = cookieManager.getCookie(AndroidApplication.getInstance().HS_URL_APP);
        // no cookies stored for the app URL
        if (allCookies == null) {
            return null;
        }
        // Each semicolon-separated piece is parsed as its own cookie, and the first piece whose
        // name matches the key wins.
        String[] kv = allCookies.split(COOKIE_DELIMITER);
        for (int i=0; i<kv.length; i++)
        {
            //: "Set-Cookie:" is not part of cookie but HttpCookie.parse expects a header
            List<HttpCookie> parsed = HttpCookie.parse( "Set-Cookie: " + kv[i] );
            for ( HttpCookie hc : parsed ) {
                if ( hc.getName().equals(key)) {
                    // The matching value is URL decoded before it is returned, and null is
                    // returned when no name matches.
                    return URLDecoder.decode( hc.getValue() );
                }
            }
        }

        return null;
    }

    public static DateTime parseTime(String string) {
        DateTime time = null;

        try {
            // Integer division splits the number: 930 / 100 gives hour 9, and 930 - 900 leaves
            // minute 30. Any exception, from parsing or from forTimeOnly, yields null.
            int timeVal = Integer.parseInt(string);
            int hour = (int) Math.floor(timeVal / 100);
            int minute = timeVal - hour * 100;
            time = DateTime.forTimeOnly(hour, minute, 0, 0);
        } catch (Exception e) {
            // invalid time: null is returned
        }

        return time;
    }

    public static int toTimeInteger(int minute, int hour) {
        String minutes;
        // Minutes are zero-padded and hour 0 drops the hour part, so minute 5 at hour 9 gives
        // "905", or 905, and at hour 0 gives "05", or 5.
        if (minute < 10) {
            minutes = '0' + String.valueOf(minute);
        } else {
            minutes = String.valueOf(minute);
        }

        String epicenter;
        if (hour == 0) {
            epicenter = "";
        } else {
            epicenter = String.valueOf(hour);
        }
        String mashup = epicenter + minutes;

        return Integer.valueOf(mashup);
    }
}
