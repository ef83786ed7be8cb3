package com.galrelin.healthstorylines.Ui.Storylines;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.HSAPIUnitTools;

import java.util.List;

public class StorylinesHelper {

    /**
     * Same average without unit conversion. A null or empty list gives 0.
     */
    public static double getAverageValue(List<Entry> entries) {
        return getAverageValue(entries, null);
    }

    /*
        Averages the values of all non-null entries. If unit is passed, the average is converted
        from the unit of the first non-null entry in the list to the given unit.
     */
    public static double getAverageValue(List<Entry> entries, String unit) {
        double averageValue = 0;
        if (entries != null && !entries.isEmpty()) {
            int count = 0;
            double totalValue = 0;
            Entry firstEntry = null;
            for (Entry entry : entries) {
                // Null entries are skipped and not counted, so [2, null, 4] averages to 3, not 2.
                if (entry != null) {
                    if (firstEntry == null) {
                        firstEntry = entry;
                    }
                    count++;
                    double entryValue = entry.getValue();
                    totalValue += entryValue;
                }
            }
            averageValue = totalValue / count;
            if (unit != null && !unit.isEmpty() && firstEntry != null){
                // Assumes every entry has the first non-null entry's unit. The conversion is applied once,
                // to the average: entries of 100 and 110 average to 105, then 105 is converted.
                String sourceUnit = firstEntry.getUnit();
                averageValue = HSAPIUnitTools.convertInDouble(sourceUnit, unit, averageValue);
            }
        }

        return averageValue;
    }

    /**
     * Any mood other than positive or negative gets the neutral icon. Mood must not be null,
     * because switching on a null enum throws.
     */
    public static Drawable getDrawable(MoodView.Mood mood, Context context) {
        Drawable drawable;

        switch (mood) {
            case positive:
                drawable = ContextCompat.getDrawable(context, R.drawable.positive_mood_no_shadow);
                break;
            case negative:
                drawable = ContextCompat.getDrawable(context, R.drawable.negative_mood_no_shadow);
                break;
            default:
                drawable = ContextCompat.getDrawable(context, R.drawable.neutral_mood_no_shadow);
                break;
        }
        return drawable;
    }
}
