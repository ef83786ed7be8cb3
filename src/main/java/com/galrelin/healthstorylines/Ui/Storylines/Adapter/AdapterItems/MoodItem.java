/*
 * Builds and fills one row of the daily mood section, with one column per day. newItem inflates
 * the row layout plus one tappable view and one text layout per column, and stores each child view
 * as a tag under its own id so that bind can reach it without searching the tree again. bind gives
 * the mood lists to the MoodView and shows the legend only when there is content. It then visits
 * every column, wiring its add-new and detail buttons to a MoodDialog and writing the day's text.
 * Column i is paired with both moods.get(i) and the date derived for index i, so the data item's
 * day order has to follow the same columns.
 */
package com.galrelin.healthstorylines.Ui.Storylines.Adapter.AdapterItems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Answer;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.Mood.MoodDialog;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.DataItems.MoodDataItem;
import com.galrelin.healthstorylines.Ui.Storylines.Graph.Helpers.SmoothingGraphHelper;
import com.galrelin.healthstorylines.Ui.Storylines.MoodView;
import com.galrelin.healthstorylines.Ui.Storylines.MoodViewDataItem;

import java.util.List;

/**
 * View holder for the mood row. Every field is set once in the constructor, and both arrays hold
 * one entry per column, indexed in creation order.
 */
public class MoodItem extends BaseItem {

    private final Context mContext;

    private final MoodView mMoodView;
    private final View mLegend;

    private final int mNumberOfColumns;
    private final int mRightMostOffset;

    /**
     * One tappable view per column, each carrying its add-new and detail buttons as tags keyed by
     * their ids.
     */
    private final View[] mTappableViews;
    /**
     * One mood text layout per column, each carrying its value and averageValue text views as tags
     * keyed by their ids.
     */
    private final View[] mMoodTextViews;

    public MoodItem(Context context,
                     View rootContainer,
                     int numberOfColumns,
                     int rightMostOffset,
                     View[] tappableViews,
                     View[] moodTextViews) {
        super(rootContainer);
        mContext = context;
        mMoodView = (MoodView) rootContainer.findViewById(R.id.storylines_daily_moods_mood_view);
        mLegend = rootContainer.findViewById(R.id.storylines_daily_moods_legend);

        mNumberOfColumns = numberOfColumns;
        mRightMostOffset = rightMostOffset;
        mTappableViews = tappableViews;
        mMoodTextViews = moodTextViews;
    }

    public static MoodItem newItem(
            Context context,
            LayoutInflater inflater,
            ViewGroup parent,
            int numberOfColumns,
            int rightMostOffset) {
        // The layout is inflated with attachToRoot false so the caller can attach the root; the
        // per-column children below are added to their containers explicitly instead.
        ViewGroup rootContainer = (ViewGroup) inflater.inflate(R.layout.storylines_daily_moods, parent, false);
        ViewGroup addNewContainer = (ViewGroup) rootContainer.findViewById(R.id.storylines_daily_moods_add_new);
        ViewGroup moodsTextContainer = (ViewGroup) rootContainer.findViewById(R.id.storylines_daily_moods_text_container);

        View[] tappableViews = new View[numberOfColumns];
        View[] moodTextViews = new View[numberOfColumns];

        for (int i = 0; i < numberOfColumns; i++) {
            View tappableView = inflater.inflate(R.layout.storylines_tappable_view, addNewContainer, false);
            // Divider visibility comes from the inherited setDividerVisibility, based on the
            // column count and this column's index.
            setDividerVisibility(numberOfColumns, i, tappableView);

            View addNewButton = tappableView.findViewById(R.id.add_new_button);
            // Keeping the button under its own id lets bind fetch it with getTag instead of
            // calling findViewById on every rebind.
            tappableView.setTag(R.id.add_new_button, addNewButton);

            View detailButton = tappableView.findViewById(R.id.detail_button);
            tappableView.setTag(R.id.detail_button, detailButton);

            tappableViews[i] = tappableView;
            // The view is inserted at index i so the container's child order matches the array
            // index that bind uses.
            addNewContainer.addView(tappableView, i);

            // set text views
            View moodText = inflater.inflate(R.layout.storylines_mood_text, moodsTextContainer, false);
            moodTextViews[i] = moodText;
            View valueTextView = moodText.findViewById(R.id.value);
            moodText.setTag(R.id.value, valueTextView);
            View averageValueTextView = moodText.findViewById(R.id.averageValue);
            moodText.setTag(R.id.averageValue, averageValueTextView);
            moodsTextContainer.addView(moodText);
        }

        return new MoodItem(context, rootContainer, numberOfColumns, rightMostOffset, tappableViews, moodTextViews);
    }


    /**
     * Rebinds the whole row from one data item. Views are reused across binds, so every listener,
     * visibility and text is set again for each column rather than only changed where data exists.
     */
    public void bind(MoodDataItem moodsDataItem) {
        final List<List<MoodViewDataItem>> moods = moodsDataItem.getMoodsMultiple();
        mMoodView.setMoods(moods);

        // show the legend if the moods are available
        boolean areMoodsAvailable = SmoothingGraphHelper.hasContent(moods);
        if (areMoodsAvailable) {
            mLegend.setVisibility(View.VISIBLE);
        } else {
            mLegend.setVisibility(View.GONE);
        }

        final List<Answer> sortedAnswers = moodsDataItem.getSortedAnswers();
        final Objective textObjective = moodsDataItem.getTextObjective();
        final Objective multipleChoiceObjective = moodsDataItem.getMultipleChoiceObjective();

        // The loop covers every column. A moods list with fewer days than columns is never read
        // past its end, and the later columns are bound as days with no moods.
        for (int i = 0; i < mNumberOfColumns; i++) {
            // The date comes from the inherited getDate, using the right-most offset, the column
            // count and the column index. It is captured as final so each listener opens the
            // dialog for its own day and not for the last column bound.
            final String dateString = getDate(mRightMostOffset, mNumberOfColumns, i);
            final List<MoodViewDataItem> dayMoodViewDataItems = i < moods.size() ? moods.get(i) : null;

            // set add new and details button
            final View tappableView = mTappableViews[i];
            View addNewButton = (View) tappableView.getTag(R.id.add_new_button);
            View detailButton = (View) tappableView.getTag(R.id.detail_button);
            // Listeners are replaced on every bind, so a recycled row never keeps the date or
            // answers from its earlier data.
            addNewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Launch mood dialog for selecting a new mood
                    MoodDialog moodDialog =
                            new MoodDialog(mContext);
                    // The add-new path passes no day list and opens the dialog on MOOD_SELECTION,
                    // so the user can pick a new mood for that date.
                    moodDialog.setContent(dateString, sortedAnswers,  multipleChoiceObjective, textObjective);
                    moodDialog.showContent(MoodDialog.MoodDialogContentType.MOOD_SELECTION);
                    moodDialog.show();
                }
            });

            detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the detail path logs an analytics event before opening the dialog.
                    String eventName = mContext.getString(R.string.analytics_ms_date_detail_mood);
                    AndroidApplication.trackMixPanelEvent(eventName);

                    // Launch mood dialog for viewing existing moods
                    MoodDialog moodDialog =
                            new MoodDialog(mContext);
                    // The captured day list is handed to the dialog on MOOD_LIST. It can be null
                    // for a column beyond the moods list, but that column shows only the add-new
                    // button.
                    moodDialog.setContent(dateString, sortedAnswers,  multipleChoiceObjective, textObjective, dayMoodViewDataItems);
                    moodDialog.showContent(MoodDialog.MoodDialogContentType.MOOD_LIST);
                    moodDialog.show();
                }
            });

            // show add_new button if empty else show detail button
            if ((dayMoodViewDataItems == null) || (dayMoodViewDataItems.isEmpty())) {
                // no mood. Show add_new
                addNewButton.setVisibility(View.VISIBLE);
                detailButton.setVisibility(View.INVISIBLE);
            } else {
                // Mood exists. Show detail button
                addNewButton.setVisibility(View.INVISIBLE);
                detailButton.setVisibility(View.VISIBLE);
            }

            //set text views
            View moodTextLayout = mMoodTextViews[i];
            TextView valueTextView = (TextView) moodTextLayout.getTag(R.id.value);
            TextView averageValueTextView = (TextView) moodTextLayout.getTag(R.id.averageValue);

            // Both text views are first reset to a known state because the layout is reused; only
            // the multi-mood branch below swaps which one is visible.
            valueTextView.setVisibility(View.VISIBLE);
            averageValueTextView.setVisibility(View.GONE);
            if ((dayMoodViewDataItems == null) || (dayMoodViewDataItems.isEmpty())) {
                // no mood
                valueTextView.setText(null);
            } else if (dayMoodViewDataItems.size() > 1) {
                // multiple moods exist. show the number of moods
                String format = mContext.getString(R.string.mood_value_format);
                // For example, three moods on one day give the string "3", which is placed into
                // mood_value_format and shown in the averageValue view while the value view is
                // hidden.
                String moodSize = String.valueOf(dayMoodViewDataItems.size());
                String moodCount = String.format(format, moodSize);
                averageValueTextView.setText(moodCount);
                averageValueTextView.setVisibility(View.VISIBLE);
                valueTextView.setVisibility(View.GONE);
            } else {
                // single mood exists. show text answer
                MoodViewDataItem moodViewDataItem = dayMoodViewDataItems.get(0);
                Entry entry = moodViewDataItem.getMultipleChoiceEntry();
                // The answer text is shown only when the entry has a non-empty answer id and the
                // item resolved a non-null Answer. If either is missing, the cell is left blank.
                String answerId = entry.getText(); // this is remote answer id
                if ((answerId == null) || (answerId.isEmpty())) {
                    // entry does not have answer id
                    valueTextView.setText(null);
                } else {
                    Answer answer = moodViewDataItem.getAnswer();
                    if (answer == null) {
                        valueTextView.setText(null);
                    } else {
                        valueTextView.setText(answer.getAnswer_text());
                    }
                }
            }
        }
    }
}
