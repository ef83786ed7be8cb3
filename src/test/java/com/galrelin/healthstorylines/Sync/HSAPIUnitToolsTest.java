/*
 * Checks that convertInString turns 175 cm into feet and inches with the inch rounded: 175 / 2.54
 * = 68.9, rounded to 69 in, which is 5 ft 9 in.
 */
package com.galrelin.healthstorylines.Sync;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HSAPIUnitToolsTest {

    @Test
    public void aHeightInCentimetresShowsInFeetAndTheNearestInch() {
        // 175 cm is 68.9 in.
        assertEquals("5' 9\"", HSAPIUnitTools.convertInString("cm", "ft", 175));
    }
}
