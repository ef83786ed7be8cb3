/*
 * Immutable record of one mood reading together with the multiple-choice entry, text entry and
 * answer it came from. MoodView reads only its mood. As a StorylinesDialogListDataItem it reports
 * the mood type, which gives the dialog list view type 0.
 */
package com.galrelin.healthstorylines.Ui.Storylines;

import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Answer;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;

public class MoodViewDataItem extends StorylinesDialogListDataItem {

    private final Entry mMoodMultipleChoiceEntry;
    private final Entry mMoodTextEntry;
    private final Answer mAnswer;
    private final MoodView.Mood mMood;

    public MoodViewDataItem(MoodView.Mood mood,
                            Entry multipleChoiceEntry,
                            Entry textEntry,
                            Answer answer) {
        mMood = mood;
        mMoodMultipleChoiceEntry = multipleChoiceEntry;
        mMoodTextEntry = textEntry;
        mAnswer = answer;
    }

    public MoodView.Mood getMood() {
        return mMood;
    }

    public Entry getMultipleChoiceEntry() {
        return mMoodMultipleChoiceEntry;
    }

    public Entry getTextEntry() {
        return mMoodTextEntry;
    }

    public Answer getAnswer() {
        return mAnswer;
    }

    @Override
    public Type getType() {
        return Type.mood;
    }

}
