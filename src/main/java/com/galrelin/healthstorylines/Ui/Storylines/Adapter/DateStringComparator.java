/*
 * Orders date strings newest first, parsing each with CardsHelper.parseDateString. Null strings
 * and strings that fail to parse sort after every valid date, and two such values compare equal.
 */
package com.galrelin.healthstorylines.Ui.Storylines.Adapter;

import com.galrelin.healthstorylines.Ui.Cards.CardsHelper;

import java.util.Calendar;
import java.util.Comparator;

/**
 * Compare two dates in string format. Works only for those dates which are sortable.
 */
public class DateStringComparator implements Comparator<String>{
    @Override
    public int compare(String o1, String o2) {
        // Starts at -1 so that a non-null o1 against a null o2 falls through every branch below
        // and sorts o1 first.
        int result = -1;
        if (o1 != null && o2 != null) {
            Calendar date1 = CardsHelper.parseDateString(o1);
            Calendar date2 = CardsHelper.parseDateString(o2);
            if (date1 == null && date2 != null ) {
                result = 1;
            } else if (date1 == null && date2 == null) {
                result = 0;
            } else if (date2 == null) {
                result = -1;
            }else if (date1.after(date2)) {
                result = -1;
            } else if (date1.before(date2)) {
                result = 1;
            } else {
                result = 0;
            }
        } else if (o1 == null && o2 != null) {
            result = 1;
        } else if (o1 == null && o2 == null) {
            result = 0;
        }
        return result;
    }
}
