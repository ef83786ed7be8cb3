package com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Helpers;

import java.util.Comparator;

/**
 * A simple comparator. Shorter strings first, then lexicographical order, with null at start of order
 */
public class StorylinesMedicationTimeComparator implements Comparator<String> {

    // This would require the time format be consistent
    @Override
    public int compare(String leftHandString, String rightHandString) {
        // Nulls sort before every string.
        if (leftHandString == null && rightHandString == null) {
            return 0;
        } else if (leftHandString == null) {
            return -1;
        } else if (rightHandString == null) {
            return 1;
        }

        // Length is compared first, so "9:00" sorts before "10:00", although plain compareTo would
        // put "10:00" first. This only orders times correctly when all strings use one format.
        int leftLength = leftHandString.length();
        int rightLength = rightHandString.length();
        if (leftLength < rightLength) {
            return -1;
        } else if (leftLength > rightLength) {
            return 1;
        }

        return leftHandString.compareTo(rightHandString);
    }

}
