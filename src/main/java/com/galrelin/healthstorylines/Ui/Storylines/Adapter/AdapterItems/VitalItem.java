/*
 * Shows one vital across a row of day columns: a value or average label per day, an add or detail
 * button per day, a line chart, and a left pane with the chart limits and unit. newItem builds the
 * per-column child views, and bind and updateAddVitals later find them by index and tag. bind
 * picks a unit, then calls processData, which fills mValues, mIsAverage and mPreparedEntries with
 * three chart slots per column. It sets the labels from that state and, when an objective is
 * present, setLayoutContent redraws the add/detail buttons, the left pane and the chart. mIsBlue
 * is set in bind and read by the color helpers during drawing.
 */
package com.galrelin.healthstorylines.Ui.Storylines.Adapter.AdapterItems;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.db.chart.Tools;
import com.db.chart.model.LineSet;
import com.db.chart.model.Point;
import com.db.chart.renderer.AxisRenderer;
import com.db.chart.view.LineChartView;
import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.Sync.HSAPIUnitTools;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.vital.VitalDialog;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.DataItems.VitalDataItem;
import com.galrelin.healthstorylines.Ui.Storylines.Graph.Helpers.SmoothingGraphHelper;
import com.galrelin.healthstorylines.Ui.Storylines.StorylinesHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class VitalItem extends BaseItem {
    public static final String PATTERN = "###.##";
    /**
     * Formats with at most two decimal places and drops trailing zeros, so 72.50 becomes "72.5".
     */
    public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat(PATTERN);
    private final View mChartContainer;
    private final LineChartView mLineChartView;
    private final View mChartBottomFill;
    private final TextView mUpperLimitTextView;
    private final TextView mLowerLimitTextView;
    private final TextView mUnitsTextView;
    private final View mLeftPane;
    private final LinearLayout mAddVitalsContainer;
    private final Context mContext;
    private final int mNumberOfColumns;
    private final int mRightMostOffSet;
    /**
     * One view per column, in column order, each tagged with its value and average TextViews so
     * bind can reach them without searching.
     */
    private final View[] mValueViews;

    /**
     * These four fields are overwritten on each bind and describe the data item bound last.
     */
    private boolean mIsBlue;
    private String[] mValues;
    private boolean[] mIsAverage;
    /**
     * Holds three slots per column, so column i uses indexes 3i to 3i+2, and a null slot means no
     * chart point.
     */
    private List<Entry> mPreparedEntries;

    public VitalItem(Context context, View itemView, LineChartView lineChartView, View chartBottomFill, TextView upperLimitTextView,
                     TextView lowerLimitTextView, TextView unitsTextView, View leftPane, LinearLayout addVitalsContainer, int numberOfColumns, int rightMostOffSet, View[] valueViews) {
        super(itemView);
        mChartContainer = itemView;
        mLineChartView = lineChartView;
        mChartBottomFill = chartBottomFill;
        mUpperLimitTextView = upperLimitTextView;
        mLowerLimitTextView = lowerLimitTextView;
        mUnitsTextView = unitsTextView;
        mLeftPane = leftPane;
        mAddVitalsContainer = addVitalsContainer;
        mContext = context;
        mNumberOfColumns = numberOfColumns;
        mRightMostOffSet = rightMostOffSet;
        mValueViews = valueViews;
    }

    /**
     * For each column, a tappable view is inserted into addVitalsContainer at index i and a value
     * view into valueContainer at index i. Child views are stored as tags on their parents, keyed
     * by their own ids. updateAddVitals depends on the tappable views being the first children of
     * addVitalsContainer, because it reads them back with getChildAt(index).
     */
    public static VitalItem newItem(Context context, LayoutInflater inflater, ViewGroup parent, int numberOfColumns, int rightMostOffSet) {
        ViewGroup storyLinesDailyVitalsContainer =
                (ViewGroup) inflater.inflate(R.layout.storylines_daily_vitals_view, parent, false);
        LineChartView lineChartView =
                (LineChartView) storyLinesDailyVitalsContainer.findViewById(R.id.daily_vitals_chart);
        View chartBottomFill = storyLinesDailyVitalsContainer.findViewById(R.id.chart_bottom_fill);
        TextView upperLimitTextView = (TextView) storyLinesDailyVitalsContainer.findViewById(R.id.story_lines_daily_vitals_upper_limit);
        TextView lowerLimitTextView = (TextView) storyLinesDailyVitalsContainer.findViewById(R.id.story_lines_daily_vitals_lower_limit);
        TextView unitsTextView = (TextView) storyLinesDailyVitalsContainer.findViewById(R.id.story_lines_daily_vitals_units);
        View leftPane = storyLinesDailyVitalsContainer.findViewById(R.id.story_lines_daily_vitals_left_pane);
        LinearLayout addVitalsContainer = (LinearLayout) storyLinesDailyVitalsContainer.findViewById(R.id.add_vitals);
        LinearLayout valueContainer = (LinearLayout) storyLinesDailyVitalsContainer.findViewById(R.id.storylines_daily_vitals_value_container);
        View[] valueViews = new View[numberOfColumns];

        for (int i = 0; i < numberOfColumns; i++) {
            View tappableView = inflater.inflate(R.layout.storylines_tappable_view, addVitalsContainer, false);
            tappableView.setTag(R.id.add_new_button, tappableView.findViewById(R.id.add_new_button));
            tappableView.setTag(R.id.detail_button, tappableView.findViewById(R.id.detail_button));
            addVitalsContainer.addView(tappableView, i);

            View value = inflater.inflate(R.layout.storylines_daily_vitals_value, addVitalsContainer, false);
            value.setTag(R.id.storylines_daily_vitals_value, value.findViewById(R.id.storylines_daily_vitals_value));
            value.setTag(R.id.storylines_daily_vitals_average, value.findViewById(R.id.storylines_daily_vitals_average));
            valueContainer.addView(value, i);
            valueViews[i] = value;
        }

        return new VitalItem(context, storyLinesDailyVitalsContainer, lineChartView, chartBottomFill, upperLimitTextView,
                lowerLimitTextView, unitsTextView, leftPane, addVitalsContainer, numberOfColumns, rightMostOffSet, valueViews);
    }

    /**
     * The unit comes from the data item when it has one; otherwise the objective's storage unit is
     * upper-cased and looked up. If neither gives a unit, nothing in the row is updated and it
     * keeps whatever it showed before.
     */
    public void bind(Context context, VitalDataItem vitalDataItem) {
        Objective objective = vitalDataItem.getObjective();
        mIsBlue = vitalDataItem.isBlue();
        HSAPIUnitTools.UNITS unit;
        if ( vitalDataItem.getUnit() != null ) {
            unit = vitalDataItem.getUnit();
        } else {
            String storageUnit = objective.getStorage_unit();
            String unitStringUpper = storageUnit.toUpperCase();
            unit = HSAPIUnitTools.UNITS.getUnit(unitStringUpper);
        }

        if ( unit != null ) {

            List<List<Entry>> entriesMultiple = vitalDataItem.getEntriesMultiple();

            processData(mNumberOfColumns, entriesMultiple, unit);

            // Both arrays have mNumberOfColumns entries after processData, so this loop visits
            // every column once.
            for (int i = 0; i < mValues.length && i < mIsAverage.length; i++) {
                View mValueView = mValueViews[i];
                TextView averageView = (TextView) mValueView.getTag(R.id.storylines_daily_vitals_average);
                TextView valueView = (TextView) mValueView.getTag(R.id.storylines_daily_vitals_value);
                String value = mValues[i];

                // A column with no value hides both labels, and the average text is cleared so no
                // stale text is left behind.
                if (value == null) {
                    averageView.setVisibility(View.GONE);
                    valueView.setVisibility(View.GONE);
                    averageView.setText(null);
                } else if (mIsAverage[i]) {
                    final String averageString = context.getString(R.string.storylines_daily_vitals_average);
                    averageView.setVisibility(View.VISIBLE);
                    valueView.setVisibility(View.GONE);
                    String text = averageString + value;
                    averageView.setText(text);
                } else {
                    averageView.setVisibility(View.GONE);
                    valueView.setVisibility(View.VISIBLE);
                    valueView.setText(value);
                }
            }

            // The chart is hidden first and shown again only when there is an objective.
            // mPreparedEntries is never null after processData, so the objective alone decides.
            mChartContainer.setVisibility(View.GONE);
            if ( objective != null && mPreparedEntries != null ) {
                mChartContainer.setVisibility(View.VISIBLE);
                setLayoutContent(objective, mPreparedEntries, entriesMultiple, unit);
                appendVitalsTestContentDescription(mChartContainer, mPreparedEntries);
            }
        }
    }

    /**
     * Runs only when the test flag is on. It writes one token per chart slot: "Add" for an empty
     * slot, or the value and unit joined by a slash. A column holding one reading of 120 therefore
     * yields "Add,120.0/<unit>,Add,".
     */
    private void appendVitalsTestContentDescription(View v, List<Entry> entries) {
        if ( AndroidApplication.TEST_FLAG ) {
            StringBuilder uiTestContDesc = new StringBuilder();
            for (Entry e : entries) {
                if (e == null) {
                    uiTestContDesc.append("Add,");
                } else {
                    uiTestContDesc.append(Double.toString(e.getValue()) + "/" + e.getUnit().toString() + ",");
                }
            }
            v.setContentDescription(uiTestContDesc.toString());
        }
    }

    /**
     * Clears the chart before anything else, so the new line set is not added on top of the one
     * from an earlier bind. If the entries have no values, getData returns null and the chart
     * stays cleared.
     */
    public void setLayoutContent(final Objective objective, final List<Entry> preparedEntries, final List<List<Entry>> entriesMultiple, final HSAPIUnitTools.UNITS unit) {
        clearData();
        updateAddVitals(preparedEntries, entriesMultiple, objective, unit);
        updateLeftPane(preparedEntries, unit);
        LineSet lineSet = getData(mContext, preparedEntries, unit);

        if (lineSet != null) {
            updateChart(lineSet, mContext);
        }
    }

    public void clearData() {
        mLineChartView.dismiss();
    }

    /**
     * For each column, either the add button or the detail button is shown, depending on whether
     * that column has any chart slot filled. The click listeners capture that column's date string
     * and day entries for the dialog they open.
     */
    private void updateAddVitals(final List<Entry> preparedEntries, final List<List<Entry>> entriesMultiple, final Objective objective, final HSAPIUnitTools.UNITS unit) {
        if (preparedEntries == null || entriesMultiple == null) {
            return;
        }

        for (int index = 0; index < mNumberOfColumns; index++) {
            // The date string comes from the column index, the right-most offset and the number of
            // columns, and is later passed to the dialog.
            final String dateString = BaseItem.getDate(mRightMostOffSet, mNumberOfColumns, index);

            // entriesMultiple must have at least mNumberOfColumns lists, or this get fails.
            final List<Entry> dayEntries = entriesMultiple.get(index);

            View tappableView = mAddVitalsContainer.getChildAt(index);
            View addVital = (View) tappableView.getTag(R.id.add_new_button);
            View detailButton = (View) tappableView.getTag(R.id.detail_button);

            if (!hasEntriesForColumnIndex(preparedEntries, index)) {
                //show add button, hide detail button for a particular day
                addVital.setVisibility(View.VISIBLE);
                detailButton.setVisibility(View.GONE);
                addVital.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String eventType = mContext.getString(com.galrelin.healthstorylines.R.string.analytics_ms_date_detail_vital);
                        AndroidApplication.trackMixPanelEvent(eventType);
                        VitalDialog vitalDialog = new VitalDialog(mContext);
                        vitalDialog.setContent(objective, unit, dateString);
                        vitalDialog.showContent(VitalDialog.VitalDialogContentType.VITAL_ADD);
                        vitalDialog.show();
                    }
                });
            } else {
                //show detail button, hide add button for a particular day.
                detailButton.setVisibility(View.VISIBLE);
                addVital.setVisibility(View.GONE);
                // Removing the add listener stops a hidden button from keeping a click handler
                // from an earlier bind of this recycled row.
                addVital.setOnClickListener(null);
                detailButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VitalDialog vitalDialog = new VitalDialog(mContext);
                        vitalDialog.setContent(objective, unit, dateString, dayEntries);
                        vitalDialog.showContent(VitalDialog.VitalDialogContentType.VITAL_LIST);
                        vitalDialog.show();
                    }
                });
            }
        }

    }

    /**
     * Checks the column's three slots, so column 2 checks indexes 6, 7 and 8.
     */
    private boolean hasEntriesForColumnIndex(List<Entry> entries, int index) {
        int entryIndex = index * 3;
        return hasEntryForIndex(entries, entryIndex) ||
                hasEntryForIndex(entries, entryIndex + 1) ||
                hasEntryForIndex(entries, entryIndex + 2);
    }

    /**
     * An index past the end of the list counts as an empty slot instead of throwing.
     */
    private boolean hasEntryForIndex(List<Entry> entries, int index) {
        return (index < entries.size()) && (entries.get(index) != null);
    }

    /**
     * The pane is hidden when no slot has a value, but its limit and unit texts are still set.
     */
    private void updateLeftPane(final List<Entry> preparedEntries, final HSAPIUnitTools.UNITS unit) {
        boolean hasEntries = SmoothingGraphHelper.hasValues(preparedEntries);
        if (hasEntries) {
            mLeftPane.setVisibility(View.VISIBLE);
        } else {
            mLeftPane.setVisibility(View.GONE);
        }
        float topValue = SmoothingGraphHelper.getUpperLimit(preparedEntries, unit);
        // Casting to long cuts off the fraction, so an upper limit of 98.7 is shown as "98".
        final String upperLimitString = Long.toString((long) topValue);
        mUpperLimitTextView.setText(upperLimitString);

        float bottomValue = SmoothingGraphHelper.getLowerLimit(preparedEntries, unit);
        final String lowerLimitString = Long.toString((long) bottomValue);
        mLowerLimitTextView.setText(lowerLimitString);

        final String displayUnit = unit.getDisplayValue();
        mUnitsTextView.setText(displayUnit);
    }

    /**
     * Returns null when there are no entries or none has a value, and setLayoutContent then skips
     * updateChart.
     */
    private static LineSet getData(final Context context, final List<Entry> preparedEntries, final HSAPIUnitTools.UNITS unit) {

        if (preparedEntries != null && SmoothingGraphHelper.hasValues(preparedEntries)) {
            return SmoothingGraphHelper.getLineSet(context, preparedEntries, unit);
        }

        return null;
    }

    /**
     * Colors the labelled points and the line, then adds the set to the chart. It hides the axes
     * and labels, fixes the axis range, and shows the chart.
     */
    private void updateChart(final LineSet lineSet, final Context context) {
        int dotsColor = getDotColor(mContext);
        int linesFillColor = getFillColor(mContext);
        int dotShadowColor = ContextCompat.getColor(context, R.color.cardview_shadow_end_color);

        int whiteColor = ContextCompat.getColor(context, android.R.color.white);

        // Only points that carry a label are drawn as dots.
        for (int index = 0; index < lineSet.size(); index++) {
            String label = lineSet.getLabel(index);
            if (label == null || label.equals("")) {
                continue;
            }
            // The point is styled as a dot 6 dp in radius with a white 1.5 dp stroke and a 1 dp
            // shadow, and its fill color depends on mIsBlue.
            Point chartPoint = (Point) lineSet.getEntry(index);
            chartPoint.setColor(dotsColor);
            chartPoint.setStrokeColor(whiteColor);
            chartPoint.setShadow(Tools.fromDpToPx(1), Tools.fromDpToPx(1), Tools.fromDpToPx(1), dotShadowColor);
            chartPoint.setStrokeThickness(Tools.fromDpToPx(1.5f));
            chartPoint.setRadius(Tools.fromDpToPx(6));
        }

        // The strip below the chart uses the same fill color as the area under the line, so the
        // two match.
        mChartBottomFill.setBackgroundColor(linesFillColor);

        lineSet.setFill(linesFillColor);
        lineSet.setColor(whiteColor);
        lineSet.setThickness(Tools.fromDpToPx(2));

        // Smoothing is turned off while the start index is set and back on before the end index is
        // set. The set then spans from index 0 to its full size.
        lineSet.setSmooth(false);
        lineSet.beginAt(0);
        lineSet.setSmooth(true);
        lineSet.endAt(lineSet.size());

        lineSet.setShadow(Tools.fromDpToPx(1), Tools.fromDpToPx(1), Tools.fromDpToPx(1), dotShadowColor);
        mLineChartView.addData(lineSet);

        mLineChartView.setBorderSpacing(Tools.fromDpToPx(0));
        mLineChartView.setXLabels(AxisRenderer.LabelPosition.NONE);
        mLineChartView.setYLabels(AxisRenderer.LabelPosition.NONE);
        mLineChartView.setXAxis(false);
        mLineChartView.setYAxis(false);
        // The vertical range is fixed at 0 to 1000, whatever limits the left pane shows.
        mLineChartView.setAxisBorderValues(0,1000);

        mLineChartView.show();
        mChartContainer.invalidate();
    }

    /**
     * The dot color, like the fill color below, is blue or red depending on mIsBlue from the last
     * bind.
     */
    private int getDotColor(Context context) {
        return mIsBlue ? ContextCompat.getColor(context, R.color.vitals_chart_dot_blue)
                : ContextCompat.getColor(context, R.color.vitals_chart_dot_red);
    }

    private int getFillColor(Context context) {
        return mIsBlue ? ContextCompat.getColor(context, R.color.vitals_chart_fill_blue)
                : ContextCompat.getColor(context, R.color.vitals_chart_fill_red);

    }

    /**
     * Inflates one day background per column and appends each to the given container.
     */
    private static void addBackgroundDivider(final LinearLayout backgroundContainer, final int numberOfColumns, final Context context) {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        for (int index = 0; index < numberOfColumns; index++) {
            View dayBackground = layoutInflater.inflate(R.layout.vitals_chart_background_day_item, backgroundContainer, false);
            backgroundContainer.addView(dayBackground);
        }
    }

    /**
     * Rebuilds mValues, mIsAverage and mPreparedEntries from scratch for each column, in column
     * order. No usable entries gives three null slots and no value. One usable entry goes in the
     * middle slot and is shown as a plain value. Two non-null entries go in the outer slots and
     * the column shows the average. With unitString null, values are shown in each first entry's
     * own unit.
     */
    private void processData(final int numberOfColumns, final List<List<Entry>> multipleEntries, final HSAPIUnitTools.UNITS unit) {
        String unitString = null;
        if ( unit != null ) {
            unitString = unit.getValue();
        }
        mValues = new String[numberOfColumns];
        mIsAverage = new boolean[numberOfColumns];
        mPreparedEntries = new ArrayList<>();

        for (int index = 0; index < numberOfColumns; index++) {

            // multipleEntries must have at least numberOfColumns lists, or this get fails.
            final List<Entry> entries = multipleEntries.get(index);

            // A list that is empty, null or has no values still adds three null slots, so every
            // column keeps its three-slot place.
            if (entries == null || entries.isEmpty() || !SmoothingGraphHelper.hasValues(entries)) {
                mPreparedEntries.add(null);
                mPreparedEntries.add(null);
                mPreparedEntries.add(null);

                mValues[index] = null;
                mIsAverage[index] = false;
            } else {
                final Entry firstEntry = entries.get(0);
                if (entries.size() == 1) {
                    mPreparedEntries.add(null);
                    mPreparedEntries.add(firstEntry);
                    mPreparedEntries.add(null);

                    mValues[index] = SmoothingGraphHelper.convertInString(firstEntry, ( unitString == null ? firstEntry.getUnit() : unitString ) );
                    mIsAverage[index] = false;
                } else {
                    final Entry secondEntry = entries.get(1);
                    // The first two entries decide the case: if only the first is present it is
                    // placed alone, and if the first is null the column is treated as empty.
                    if (firstEntry == null || secondEntry == null) {
                        if (firstEntry != null) {
                            mPreparedEntries.add(null);
                            mPreparedEntries.add(firstEntry);
                            mPreparedEntries.add(null);

                            mValues[index] = SmoothingGraphHelper.convertInString(firstEntry, ( unitString == null ? firstEntry.getUnit() : unitString ) );
                            mIsAverage[index] = false;
                        } else {
                            mPreparedEntries.add(null);
                            mPreparedEntries.add(null);
                            mPreparedEntries.add(null);

                            mValues[index] = null;
                            mIsAverage[index] = false;
                        }
                    } else {
                        // The second entry takes the left slot and the first takes the right slot,
                        // with the middle left empty. For example, entries [A, B] give the slots
                        // B, null, A.
                        mPreparedEntries.add(secondEntry);
                        mPreparedEntries.add(null);
                        mPreparedEntries.add(firstEntry);

                        // The average is taken over the whole list, while only the first two
                        // entries appear on the chart.
                        double averageValue = StorylinesHelper.getAverageValue(entries);
                        // The average is converted from the first entry's unit into the chosen
                        // unit and formatted as a string, and the column is marked as an average.
                        mValues[index] = HSAPIUnitTools.convertInString(firstEntry.getUnit(), ( unitString == null ? firstEntry.getUnit() : unitString ), averageValue);
                        mIsAverage[index] = true;
                    }
                }
            }
        }
    }

}
