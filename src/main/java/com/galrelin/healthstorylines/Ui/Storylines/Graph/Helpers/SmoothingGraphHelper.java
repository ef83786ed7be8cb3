/*
 * Turns a list of entries, which may contain nulls, into parallel label and value arrays for a
 * chart LineSet. getLineSet walks point indexes, and getCalculatedPosition and isAtEntry map them
 * to list positions. Each non-null entry is converted to the requested unit. Gaps are filled by
 * linear interpolation toward the next non-null entry, or by holding the last value. Values are
 * scaled between limits that getLowerLimit and getUpperLimit pad around the data. The other static
 * methods are standalone checks and unit conversions wrapping HSAPIUnitTools.
 */
package com.galrelin.healthstorylines.Ui.Storylines.Graph.Helpers;

import android.content.Context;

import com.db.chart.model.LineSet;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.HSAPIUnitTools;
import com.galrelin.healthstorylines.Ui.CalendarEntryFragment;
import com.galrelin.healthstorylines.Ui.Storylines.MoodViewDataItem;

import java.util.List;

/**
 * Builds a smoothed line set: each column holds entry points and one
 * interpolated point with an empty label (an invisible dot), with values
 * projected onto the 0..1000 range.
 */

public class SmoothingGraphHelper {
    /**
     * Point indexes per column; the index with remainder 0 is the non-entry point, and the other
     * three map to consecutive list positions.
     */
    private static final int POINTS_PER_COLUMNS = 4;

    /**
     * Fallback limits when there are no usable entries; UPPER_LIMIT also sets LIMIT_RANGE.
     */
    public static final int UPPER_LIMIT = 1000;
    public static final int LOWER_LIMIT = 0;
    /**
     * An empty label marks an interpolated or filler point.
     */
    public static final String INVISIBLE_DOT = "";
    public static final int LIMIT_RANGE = Math.abs(UPPER_LIMIT);


    /**
     * Converts the enum to its value string; a null unit makes the string overload return null.
     */
    public static LineSet getLineSet(Context context, List<Entry> entries, HSAPIUnitTools.UNITS inputUnit) {
        String inputUnitToString = inputUnit == null ? null : inputUnit.getValue();
        return getLineSet(context, entries, inputUnitToString);
    }


    /**
     * Returns null unless context, a non-empty entries list and a unit are all given. There are
     * four points per column plus one: 5 columns give 21 points, whose entry points read list
     * positions 0 to 14. entries must therefore hold at least three items per column, or get
     * throws IndexOutOfBoundsException.
     */
    public static LineSet getLineSet(Context context, List<Entry> entries, String inputUnitToString) {
        LineSet lineSet = null;
        if (context != null
                && entries != null
                && !entries.isEmpty()
                && inputUnitToString != null) {
            int numOfCols = CalendarEntryFragment.calculateNumberOfColumns(context);
            float upperLimit = SmoothingGraphHelper.getUpperLimit(entries, inputUnitToString);
            float lowerLimit = SmoothingGraphHelper.getLowerLimit(entries, inputUnitToString);
            // This is zero only when every value is 0, and the full range is then used instead.
            // Example: values 50 to 80 give limits 45 and 88, a range of 43.
            float limitRange = upperLimit - lowerLimit;
            if (limitRange == 0) {
                limitRange = LIMIT_RANGE;
            }

            String[] mLabels = new String[POINTS_PER_COLUMNS * numOfCols + 1];
            float[] mValues = new float[mLabels.length];
            // Both interpolation ends start at the first non-null value, so points before the
            // first entry, index 0 included, sit flat at that value.
            float lastVal = getNextValue(0, entries, inputUnitToString);
            float nextVal = lastVal;
            float mVal;

            // Index of the most recent point that held a real entry; interpolation measures
            // distances from it.
            int lostPosition = 0;

            for (int i = 0; i < mLabels.length; i++) {
                int position = getCalculatedPosition(i);
                Entry entry;
                // The short-circuit matters: index 0 maps to position -1 and never reaches get,
                // because isAtEntry is false there. A null entry at an entry point falls through
                // to the branches below and gets an invisible dot.
                if (isAtEntry(i) && (entry = entries.get(position)) != null) {
                    // Unrounded here, unlike the limit, next-value and last-value helpers, which
                    // use the rounding convertUnit.
                    double value = convertUnit(entry, inputUnitToString, false);
                    mVal = (float) value;
                    String label;
                    if (inputUnitToString.equalsIgnoreCase(HSAPIUnitTools.UNITS.FT.getDisplayValue())) {
                        // Splits decimal feet into feet and whole inches: 5.75 gives 5 and
                        // round(9.0) = 9, labelled 5'9", while 6.0 gives 6'.
                        int feet = (int) mVal;
                        int inches = Math.round((mVal - feet) * 12);
                        if (inches == 0) {
                            label = feet + "'";
                        } else {
                            label = feet + "'" + inches + "\"";
                        }
                    } else {
                        double roundOff1Places = HSAPIUnitTools.round(value);
                        label = Double.toString(roundOff1Places);
                    }

                    mLabels[i] = label;
                    float projectedValue = getProjectedValue(lowerLimit, limitRange, mVal);
                    mValues[i] = projectedValue;
                    lastVal = mVal;
                    // Searches from list position + 1, skipping nulls, and yields 0 when no later
                    // entry exists.
                    nextVal = getNextValue(position + 1, entries, inputUnitToString);
                    lostPosition = i;
                } else if (hasNextPoint(i, entries)) {
                    // Interpolates by index distance: with the last entry at index 3, the next
                    // non-null one at index 5 and values 60 and 80, the range is 2 and index 4
                    // gets 60 + 10 * 1 = 70.
                    int pointsRange = getPositionRange(lostPosition, entries);
                    int iDiff = i - lostPosition;
                    float valDiff = nextVal - lastVal;
                    float poinsForValueRange = (float) valDiff / pointsRange;
                    float pointValue = lastVal + poinsForValueRange * iDiff;
                    mVal = pointValue;
                    float projectedValue = getProjectedValue(lowerLimit, limitRange, mVal);

                    mLabels[i] =  INVISIBLE_DOT;
                    mValues[i] = projectedValue;
                } else {
                    // No non-null entry follows, so trailing points, including the final extra
                    // index, hold the last entry's rounded value.
                    mVal = (float) getLastValue(entries, inputUnitToString);
                    float projectedValue = getProjectedValue(lowerLimit, limitRange, mVal);
                    mLabels[i] = INVISIBLE_DOT;
                    mValues[i] = projectedValue;
                }
            }
            lineSet = new LineSet(mLabels, mValues);
        }

        return lineSet;
    }


    /**
     * True for the three indexes of each four-point column that stand for list entries (remainders
     * 1, 2 and 3).
     */
    private static boolean isAtEntry(int i) {
        int mod = (i % POINTS_PER_COLUMNS);
        return mod==1 || mod==2|| mod==3;
    }

    /**
     * Counts index steps from x to the next index after x with a non-null entry: from 3, index 4
     * is a non-entry and index 5 returns 2. The start index is always counted, so a hit returns at
     * least 1; with no hit it returns the count scanned until positions pass the list end.
     */
    public static int getPositionRange(int x, List<Entry> entries) {

        int range = 0;
        if (entries != null) {
            range = 0;
            for (int i = x; getCalculatedPosition(i) < entries.size(); i++) {
                int position = getCalculatedPosition(i);
                if (isAtEntry(i)&& i != x) {
                    Entry entry = entries.get(position);
                    if (entry != null) {
                        return range;
                    }
                }
                range++;
            }
        }
        return range;
    }

    /**
     * True when any entry index after x maps to a non-null entry; entries must be non-null, since
     * its size is read unchecked.
     */
    public static boolean hasNextPoint(int x, List<Entry> entries) {

        boolean has = false;
        int size = entries.size();
        for (int i = x + 1; getCalculatedPosition(i) < size; i++) {
            if (isAtEntry(i)) {
                int position = getCalculatedPosition(i);
                Entry entry = entries.get(position);
                if (entry != null) {
                    return true;
                }
            }
        }
        return has;
    }

    /**
     * Drops one slot per completed column: indexes 1, 2, 3 give 0, 1, 2, index 4 repeats 2, 5
     * gives 3, and index 0 gives -1.
     */
    public static int getCalculatedPosition(int x) {
        return x - (x / POINTS_PER_COLUMNS) - 1;
    }

    /**
     * Null or all-null lists give false.
     */
    public static boolean hasValues(List<Entry> entries) {
        boolean has = false;
        if (entries != null) {
            for (Entry entry : entries) {
                if (entry != null) {
                    return true;
                }
            }
        }
        return has;
    }

    /**
     * The outer list may be null, but each inner list must not be.
     */
    public static boolean hasContent(List<List<MoodViewDataItem>> moodViewDataItemMultiple) {
        boolean has = false;
        if (moodViewDataItemMultiple != null) {
            for (List<MoodViewDataItem> moodViewDataItems : moodViewDataItemMultiple) {
                for (MoodViewDataItem moodViewDataItem : moodViewDataItems) {
                    if (moodViewDataItem != null) {
                        return true;
                    }
                }
            }
        }
        return has;
    }


    /**
     * Iterates thru entries backwards and returns the value of the first
     * non-null entry in the supplied unit
     */
    public static double getLastValue(List<Entry> entries, String inputUnitToString) {
        // Stays 0 when an input is null or every entry is null.
        double value = 0;
        int listSize;
        if (entries != null && inputUnitToString != null) {
            listSize = entries.size();

            Entry entry;
            //iterating backwards
            for (int i = listSize - 1; i >= 0; i--) {
                entry = entries.get(i);
                if (entry != null) {
                    value = convertUnit(entry, inputUnitToString);
                    return value;
                }

            }
        }


        return value;
    }

    /**
     * Maps lowerLimit to 0 and lowerLimit + limitRange to 1000: with lower limit 45 and range 43,
     * 50 gives about 116.3 and 80 about 814.0.
     */
    public static float getProjectedValue(float lowerLimit, float limitRange, float mVal) {
        float projected = (mVal - lowerLimit) / limitRange;
        return projected * SmoothingGraphHelper.LIMIT_RANGE;
    }


    /**
     * Returns the rounded value of the first non-null entry at or after list position j, or 0 if
     * there is none.
     */
    public static float getNextValue(int j, List<Entry> entries, String inputUnitToString) {
        float value = 0;
        int listSize;

        if (entries != null && inputUnitToString != null) {
            listSize = entries.size();
            Entry entry;
            for (int i = j; i < listSize; i++) {
                entry = entries.get(i);
                if (entry != null) {
                    value = (float) convertUnit(entry, inputUnitToString);
                    return value;
                }

            }
        }
        return value;
    }

    public static float getUpperLimit(List<Entry> entries, HSAPIUnitTools.UNITS inputUnit) {
        String inputUnitString = inputUnit == null ? null : inputUnit.getValue();
        return getUpperLimit(entries, inputUnitString);
    }


    /**
     * Pads the largest converted value upward by 10 percent: 80 gives 88, and a negative maximum
     * of -10 becomes -9, still above it. With null inputs or no non-null entries it stays 1000.
     */
    public static float getUpperLimit(List<Entry> entries, String inputUnit) {
        float value = SmoothingGraphHelper.UPPER_LIMIT;

        if (entries != null && inputUnit != null) {
            Double mValue = null;
            for (Entry entry : entries) {
                if (entry != null) {
                    double entryValue = convertUnit(entry, inputUnit);
                    if (mValue == null || entryValue > mValue) {
                        mValue = entryValue;
                    }
                }
            }
            if (mValue != null) {
                float factor = 1.1f;
                float floatValue = mValue.floatValue();
                value = (floatValue < 0 ? 0.9f : factor) * floatValue;
            }
        }
        return value;
    }

    public static float getLowerLimit(List<Entry> entries, HSAPIUnitTools.UNITS inputUnit) {

        String inputUnitToString = inputUnit == null
                ? null
                : inputUnit
                .getValue();
        return getLowerLimit(entries, inputUnitToString);
    }

    /**
     * Pads the smallest value downward: 50 gives 45, -10 gives -11, and 0 stays 0. With null
     * inputs or no non-null entries it stays 0.
     */
    public static float getLowerLimit(List<Entry> entries, String inputUnit) {
        float value = SmoothingGraphHelper.LOWER_LIMIT;

        if (entries != null && inputUnit != null) {
            Double mValue = null;
            for (Entry entry : entries) {
                if (entry != null) {
                    double entryValue = convertUnit(entry, inputUnit);
                    if (mValue == null || entryValue < mValue) {
                        mValue = entryValue;
                    }
                }
            }
            if (mValue != null) {
                float factor = 1.1f;
                float floatValue = mValue.floatValue();
                value = (floatValue > 0 ? 0.9f : factor) * floatValue;
            }
        }
        return value;
    }

    /**
     * Rounds off the value
     */
    @Deprecated
    public static double convertUnit(Entry entry, String displayUnit) {
        // getLastValue, getNextValue and both limit methods call this form, so their values are
        // rounded, while getLineSet's entry points are not.
        return convertUnit(entry, displayUnit, true);
    }

    /**
     * Given a non-null <tt>Entry</tt>, this will extract the value
     * and unit and try to convert the value to the <tt>displayUnit</tt>
     *
     * @param entry       - the entry in the current unit
     * @param displayUnit - the unit to covert to
     * @return converted value
     */
    public static double convertUnit(Entry entry, String displayUnit, boolean round) {
        // A null entry returns 0. Units that match ignoring case skip conversion; otherwise
        // HSAPIUnitTools.convertInDouble receives the round flag.
        double value = 0;
        if (entry == null) {
            return value;
        } else {
            String entryUnit = entry.getUnit();
            double entryValue = entry.getValue();
            if (displayUnit != null && displayUnit.equalsIgnoreCase(entryUnit)) {
                value = entryValue;
                if (round) value = HSAPIUnitTools.round(entryValue);
            } else {
                value = HSAPIUnitTools.convertInDouble(entryUnit,
                        displayUnit,
                        entryValue,
                        round);
            }
        }
        return value;
    }

    /**
     * Returns null for a null entry; unlike convertUnit it always calls the converter, even when
     * the units match.
     */
    public static String convertInString(Entry entry, String displayUnit) {

        String value = null;
        if (entry == null) {
            return value;
        } else {
            String entryUnit = entry.getUnit();
            double entryValue = entry.getValue();

            value = HSAPIUnitTools.convertInString(entryUnit, displayUnit, entryValue);
        }
        return value;
    }


}
