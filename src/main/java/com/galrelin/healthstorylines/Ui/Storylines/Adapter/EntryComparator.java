/*
 * Orders Entry objects by their measured_at strings through DateStringComparator, so later
 * measurements come first and entries with null or unparseable dates come last.
 */
package com.galrelin.healthstorylines.Ui.Storylines.Adapter;

import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;

import java.util.Comparator;

public class EntryComparator implements Comparator<Entry>{
    @Override
    public int compare(Entry o1, Entry o2) {
        int result;
        // A null Entry sorts before any non-null one, the opposite of how a null date string is
        // placed.
        if (o1 == null && o2 != null) {
            result = -1;
        } else if (o1 !=  null && o2 == null) {
            result = 1;
        } else if (o1 == null && o2 ==null) {
            result = 0;
        } else {
            String o1MeasuredAt = o1.getMeasured_at();
            String o2MeasuredAt = o2.getMeasured_at();
            DateStringComparator dateComparator = new DateStringComparator();
            result = dateComparator.compare(o1MeasuredAt, o2MeasuredAt);
        }

        return result;
    }
}
