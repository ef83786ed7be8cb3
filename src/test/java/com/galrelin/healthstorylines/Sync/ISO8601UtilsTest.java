/*
 * Checks ISO8601Utils formatting in a given time zone, with or without milliseconds, and parsing
 * of the offset forms back to one instant.
 */
package com.galrelin.healthstorylines.Sync;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Date;
import java.util.TimeZone;

public class ISO8601UtilsTest {
    // 2018-08-01T21:30:15.250Z
    private static final Date INSTANT = new Date(1533159015250L);

    @Test
    public void formatsInTheGivenZoneWithZOrOffset() {
        assertEquals("2018-08-01T21:30:15.250Z", ISO8601Utils.format(INSTANT, true, TimeZone.getTimeZone("UTC")));
        // New York is four hours behind UTC in August, and false drops the milliseconds.
        assertEquals("2018-08-01T17:30:15-04:00", ISO8601Utils.format(INSTANT, false, TimeZone.getTimeZone("America/New_York")));
        // Kolkata's +05:30 carries 21:30 past midnight to 03:00 the next day.
        assertEquals("2018-08-02T03:00:15.250+05:30", ISO8601Utils.format(INSTANT, true, TimeZone.getTimeZone("Asia/Kolkata")));
    }

    @Test
    public void parsesTheServerFormsToTheSameInstant() {
        assertEquals(INSTANT, ISO8601Utils.parse("2018-08-01T21:30:15.250Z"));
        assertEquals(INSTANT, ISO8601Utils.parse("2018-08-01T17:30:15.250-04:00"));
        // A two-digit fraction ".25" means 250 ms, and an offset without a colon is accepted.
        assertEquals(INSTANT, ISO8601Utils.parse("2018-08-02T03:00:15.25+0530"));
        // Without a fraction the parsed instant is 250 ms earlier than INSTANT.
        assertEquals(new Date(1533159015000L), ISO8601Utils.parse("2018-08-01T21:30:15Z"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsTextThatIsNoDate() {
        ISO8601Utils.parse("yesterday");
    }
}
