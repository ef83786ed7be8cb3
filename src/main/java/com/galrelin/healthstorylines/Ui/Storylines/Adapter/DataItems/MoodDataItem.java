/*
 * Mood row that bundles the nested mood view items, a list of answers and two objectives, one for
 * text and one for multiple choice. All four are stored once and handed back by getters without
 * change, and the type is always mood, ordinal 5.
 */
package com.galrelin.healthstorylines.Ui.Storylines.Adapter.DataItems;

import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Answer;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.Ui.Storylines.MoodViewDataItem;

import java.util.List;

/**
 * DataItem for Mood Data which maps to a single
 * item in the Storylines RecyclerView.
 */

public class MoodDataItem extends BaseDataItem {
    private final List<List<MoodViewDataItem>> mMoodsMultiple;
    /**
     * Order is whatever the caller supplied; the constructor does no sorting of its own.
     */
    private final List<Answer> mSortedAnswers;

    /**
     * The two objectives are stored independently; nothing here checks that either is non-null or
     * that they differ.
     */
    private final Objective mTextObjective;
    private final Objective mMultipleChoiceObjective;

    public MoodDataItem(final List<List<MoodViewDataItem>> moodsMultiple,
                        final List<Answer> sortedAnswers,
                        final Objective textObjective,
                        final Objective multipleChoiceObjective) {
        mMoodsMultiple = moodsMultiple;
        mSortedAnswers = sortedAnswers;
        mTextObjective = textObjective;
        mMultipleChoiceObjective = multipleChoiceObjective;
    }


    @Override
    public BaseItemType getBaseItemType() {
        return BaseItemType.mood;
    }

    public List<Answer> getSortedAnswers() {
        return mSortedAnswers;
    }

    public Objective getTextObjective() {
        return mTextObjective;
    }

    public Objective getMultipleChoiceObjective() {
        return mMultipleChoiceObjective;
    }

    public List<List<MoodViewDataItem>> getMoodsMultiple() {
        return mMoodsMultiple;
    }
}
