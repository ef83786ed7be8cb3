/*
 * Builds and fills one symptom row across day columns. newItem inflates one day container per
 * column. The constructor stores each container's symptom area, add-new view, detail button,
 * one-bar and two-bar containers, their bars and the value text as tags keyed by their ids. bind
 * hides every direct child of each day container, then shows either the detail button with one or
 * two severity bars and a value, or the add-new view. Each is wired to a SymptomDialog for that
 * column's date. A bar's height is a tenth of a fixed dimension times the entry value, and the
 * value also picks a green, yellow or red pair of colors.
 */
package com.galrelin.healthstorylines.Ui.Storylines.Adapter.AdapterItems;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.symptom.SymptomDialog;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.DataItems.SymptomDataItem;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.EntryComparator;
import com.galrelin.healthstorylines.Ui.Storylines.StorylinesHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SymptomItem extends BaseItem {

    private final Context mContext;

    private final int mNumberOfColumns;
    private final int mRightMostOffSet;
    /**
     * One day container per column, in the same order as the per-day entry lists read in bind.
     */
    private final ViewGroup[] mDayViews;


    public SymptomItem(Context context, View rootContainer, ViewGroup[] daysContainer, int numberOfColumns, int rightMostOffset) {
        super(rootContainer);
        mContext = context;
        mNumberOfColumns = numberOfColumns;
        mRightMostOffSet = rightMostOffset;
        mDayViews = daysContainer;

        // find the views from each day container and tag them
        for (ViewGroup viewGroup : daysContainer) {
            View viewGroupSymptoms = viewGroup.findViewById(R.id.storylines_symptoms_day_symptom);
            viewGroup.setTag(R.id.storylines_symptoms_day_symptom, viewGroupSymptoms);

            View addNewViewGroup = viewGroup.findViewById(R.id.storylines_symptoms_day_add_new);
            viewGroup.setTag(R.id.storylines_symptoms_day_add_new, addNewViewGroup);

            View detailButton = viewGroup.findViewById(R.id.detail_button);
            viewGroup.setTag(R.id.detail_button, detailButton);

            // set one bar container
            View oneBarContainerView = viewGroup.findViewById(R.id.oneBarContainer);
            viewGroup.setTag(R.id.oneBarContainer, oneBarContainerView);

            // set first bar view
            viewGroup.setTag(R.id.oneBarContainer, oneBarContainerView);
            View firstBarView = oneBarContainerView.findViewById(R.id.firstBar);
            oneBarContainerView.setTag(R.id.firstBar, firstBarView);
            // setBarTag stores the bar's main and dark parts, which setSymptomBarHeight later
            // reads to size and color them.
            setBarTag(firstBarView);


            // Each day has separate one-bar and two-bar layouts; setSymptomBar shows one of them
            // and hides the other.
            View twoBarContainerView = viewGroup.findViewById(R.id.twoBarContainer);
            viewGroup.setTag(R.id.twoBarContainer, twoBarContainerView);

            // set first bar view
            firstBarView = twoBarContainerView.findViewById(R.id.firstBar);
            twoBarContainerView.setTag(R.id.firstBar, firstBarView);
            setBarTag(firstBarView);

            // set second bar view
            View secondBarView = twoBarContainerView.findViewById(R.id.secondBar);
            twoBarContainerView.setTag(R.id.secondBar, secondBarView);
            setBarTag(secondBarView);

            // set symptom value
            View symptomValueView = viewGroup.findViewById(R.id.storylines_symptoms_value);
            viewGroup.setTag(R.id.storylines_symptoms_value, symptomValueView);

        }
    }


    public static SymptomItem newItem(Context context,
                                      LayoutInflater inflater,
                                      ViewGroup parent,
                                      int numberOfColumns,
                                      int rightMostOffset) {
        View containerView = inflater.inflate(R.layout.storylines_days_container, parent, false);
        LinearLayout container = (LinearLayout) containerView.findViewById(R.id.container);

        ViewGroup[] dayContainer = new ViewGroup[numberOfColumns];
        for (int i = 0; i < numberOfColumns; i++) {
            ViewGroup dayContainerViewGroup = (ViewGroup) inflater.inflate(R.layout.storylines_symptom_day_container,
                    container,
                    false);
            container.addView(dayContainerViewGroup);
            dayContainer[i] = dayContainerViewGroup;
        }
        return new SymptomItem(context, containerView, dayContainer, numberOfColumns, rightMostOffset);
    }

    // populate the symptom
    public void bind(SymptomDataItem symptomDataItem) {
        final Objective symptomObjective = symptomDataItem.getSymptomObjective();
        final String symptomName = symptomDataItem.getSymptomName();
        final List<List<Entry>> totalEntries = symptomDataItem.getEntries();
        // If any of the three values is missing, no column is touched at all, not even reset, so
        // the views keep whatever they showed before.
        boolean isValidInput = symptomObjective != null && symptomName != null && totalEntries != null;

        if (isValidInput) {
            for (int i = 0; i < mNumberOfColumns; i++) {
                ViewGroup dayContainerViewGroup = mDayViews[i];
                // Hides every direct child of the day container so that only the branch below
                // decides what is visible, which clears state left over from an earlier bind.
                resetViews(dayContainerViewGroup);

                final String dateString = getDate(mRightMostOffSet, mNumberOfColumns, i);
                // Column i reads the i-th day list from the entries. A null or empty list counts
                // as no entry and leads to the add-new view.
                final List<Entry> dayEntries = totalEntries.get(i);
                if ((dayEntries != null) && (!dayEntries.isEmpty())) {
                    View detailButton = (View) dayContainerViewGroup.getTag(R.id.detail_button);
                    detailButton.setVisibility(View.VISIBLE);
                    detailButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String eventName = mContext.getString(R.string.analytics_ms_date_detail_symptom);
                            AndroidApplication.trackMixPanelEvent(eventName);

                            SymptomDialog symptomDialog = new SymptomDialog(mContext);
                            symptomDialog.setContent(symptomObjective, symptomName, dateString, dayEntries);
                            symptomDialog.showContent(SymptomDialog.SymptomDialogContentType.SYMPTOM_LIST);
                            symptomDialog.show();
                        }
                    });

                    // symptom exists on the day
                    ViewGroup symptomContainerViewGroup = (ViewGroup) dayContainerViewGroup.getTag(R.id.storylines_symptoms_day_symptom);
                    symptomContainerViewGroup.setVisibility(View.VISIBLE);
                    showSymptoms(dayContainerViewGroup, dayEntries, mContext);
                    // The divider is applied to the symptom container in this branch and to the
                    // add-new view in the other, so whichever view is shown carries it.
                    setDividerVisibility(mNumberOfColumns, i, symptomContainerViewGroup);
                } else {
                    // No entry exists. Show add_new button
                    View addNewViewGroup = (View) dayContainerViewGroup.getTag(R.id.storylines_symptoms_day_add_new);
                    addNewViewGroup.setVisibility(View.VISIBLE);
                    addNewViewGroup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SymptomDialog symptomDialog = new SymptomDialog(mContext);
                            symptomDialog.setContent(symptomObjective, symptomName, dateString);
                            symptomDialog.showContent(SymptomDialog.SymptomDialogContentType.ADD_SYMPTOM);
                            symptomDialog.show();
                        }
                    });
                    setDividerVisibility(mNumberOfColumns, i, addNewViewGroup);
                }
            }
        }
    }

    /**
     * Draws a day's bars and value from its entries. With one entry it shows a single bar and that
     * entry's own value. With two or more it shows two bars and an averaged value flagged as
     * multiple.
     */
    private static void showSymptoms(View viewGroup,
                              List<Entry> entries,
                              Context context) {
        List<Entry> entriesToBeSorted = new ArrayList<>(entries);
        // sort the entries
        if (entries != null && !entries.isEmpty()) {

            if (entries.size() > 1) {
                // multiple symptoms exists. show bars (the first two sorted entries) and the average value
                EntryComparator entryComparator = new EntryComparator();
                // Sorting a copy leaves the caller's list order alone; that same list is what the
                // detail dialog receives. The first two entries after sorting with EntryComparator
                // become the two bars.
                Collections.sort(entriesToBeSorted, entryComparator);
                Entry highSeverityEntry = entriesToBeSorted.get(0);
                Entry lowSeverityEntry = entriesToBeSorted.get(1);
                setSymptomBar(viewGroup, highSeverityEntry, lowSeverityEntry, context);
                // The value comes from StorylinesHelper.getAverageValue over the full list, so
                // entries beyond the two drawn bars still count toward it.
                double symptomValue = StorylinesHelper.getAverageValue(entries);
                boolean isMultipleSymptoms = true;
                setSymptomValue(viewGroup, symptomValue, isMultipleSymptoms, context);
            } else {
                // only one symptom exists. show a single bar and value
                Entry highSeverityEntry = entries.get(0);
                Entry lowSeverityEntry = null;
                setSymptomBar(viewGroup, highSeverityEntry, lowSeverityEntry, context);
                double symptomValue = highSeverityEntry.getValue();
                boolean isMultipleSymptoms = false;
                setSymptomValue(viewGroup, symptomValue, isMultipleSymptoms, context);
            }
        }
    }

    /**
     * Picks the one-bar or two-bar layout: a null low entry means one bar, otherwise two. Nothing
     * is changed when the high entry is null.
     */
    private static void setSymptomBar(View viewGroup, Entry highSeverityEntry, Entry lowSeverityEntry, Context context) {
        View oneBarContainerView = (View) viewGroup.getTag(R.id.oneBarContainer);
        View twoBarContainerView = (View) viewGroup.getTag(R.id.twoBarContainer);

        if (highSeverityEntry != null) {
            if (lowSeverityEntry == null) {
                // entry exists for only one symptom
                twoBarContainerView.setVisibility(View.GONE);
                oneBarContainerView.setVisibility(View.VISIBLE);

                View oneBarView = (View) oneBarContainerView.getTag(R.id.firstBar);
                setSymptomBarHeight(oneBarView, highSeverityEntry, context);
            } else {
                // more than one symptom exists
                oneBarContainerView.setVisibility(View.GONE);
                twoBarContainerView.setVisibility(View.VISIBLE);

                // set height of first bar
                View firstBarView = (View) twoBarContainerView.getTag(R.id.firstBar);

                // set height of second bar
                View secondBarView = (View) twoBarContainerView.getTag(R.id.secondBar);

                setSymptomBarHeight(firstBarView, highSeverityEntry, context);
                setSymptomBarHeight(secondBarView, lowSeverityEntry, context);
            }
        }
    }

    private static void setSymptomValue(View viewGroup, double symptomValue, boolean isMultipleSymptoms, Context context) {
        // The value is rounded half up before display, so 4.5 shows as 5 and 4.49 shows as 4.
        long symptomValueLong = Math.round(symptomValue);
        // set value
        String averageFormat = context.getString(R.string.storylines_symptom_average_format);

        TextView textView = (TextView) viewGroup.getTag(R.id.storylines_symptoms_value);

        String symptomString;
        // The background is set in both branches because the text view is reused. Multiple entries
        // get a drawable and the average format, while a single entry gets plain white and the
        // bare number.
        if (isMultipleSymptoms) {
            // set background for multiple symptoms
            textView.setBackgroundResource(R.drawable.symptom_value_background);
            symptomString = String.format(averageFormat, String.valueOf(symptomValueLong));
        } else {
            // set solid white background for single symptom
            int white = ContextCompat.getColor(context, android.R.color.white);
            textView.setBackgroundColor(white);
            symptomString = String.valueOf(symptomValueLong);
        }
        textView.setText(symptomString);
    }

    /**
     * Sizes and colors one bar from an entry's value. It also makes the bar visible, and it does
     * nothing when either the bar or the entry is null.
     */
    public static void setSymptomBarHeight(View barView, Entry entry, Context context) {
        if ((barView != null) && (entry != null)) {
            barView.setVisibility(View.VISIBLE);
            View mainBar = (View) barView.getTag(R.id.storylines_symptoms_main_bar);
            View darkBar = (View) barView.getTag(R.id.storylines_symptoms_dark_bar);

            float fullHeight = context.getResources().getDimension(R.dimen.storylines_symptom_bar_height);
            // The color bands are: values up to 3 are green, above 3 up to 6 are yellow, and above
            // 6 are red. So 3 is green, 3.5 yellow, 6 yellow and 6.1 red.
            double newSize = entry.getValue();


            ViewGroup.LayoutParams mainBarParam = mainBar.getLayoutParams();
            // Height scales linearly, with a value of 10 giving the full dimension. With 100px, a
            // value of 4 gives 40px; with 33px, 7.5 gives 24.75, which the int cast cuts to 24.
            mainBarParam.height = (int) (fullHeight / 10.0 * newSize);

            // set bar background based on severity rating of the symptom entry
            if (newSize <= 3) {
                // green and dark green
                mainBar.setBackgroundResource(R.color.storylines_daily_symptoms_green);
                darkBar.setBackgroundResource(R.color.storylines_daily_symptoms_dark_green);
            } else if (newSize <= 6) {
                // yellow and dark yellow
                mainBar.setBackgroundResource(R.color.storylines_daily_symptoms_yellow);
                darkBar.setBackgroundResource(R.color.storylines_daily_symptoms_dark_yellow);
            } else {
                // red and dark red
                mainBar.setBackgroundResource(R.color.storylines_daily_symptoms_red);
                darkBar.setBackgroundResource(R.color.storylines_daily_symptoms_dark_red);
            }
        }
    }

    /**
     * Stores the main and dark parts of a bar under their own ids, which setSymptomBarHeight reads
     * back.
     */
    public static void setBarTag(View barView) {
        // set main view
        barView.setTag(R.id.storylines_symptoms_main_bar, barView.findViewById(R.id.storylines_symptoms_main_bar));

        // set dark view
        barView.setTag(R.id.storylines_symptoms_dark_bar, barView.findViewById(R.id.storylines_symptoms_dark_bar));
    }

    /**
     * Hides only the direct children of the container; nested views keep their state until a later
     * step sets them.
     */
    private void resetViews(ViewGroup viewGroup) {
        if (viewGroup != null) {
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                viewGroup.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }
}
