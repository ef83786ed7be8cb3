package com.galrelin.healthstorylines.Ui.Storylines.Graph.Mood.Helpers;

import android.support.annotation.NonNull;

import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Answer;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.EntryAnswer;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.Sync.Models.Native.MultipleChoiceEntry;
import com.galrelin.healthstorylines.Sync.Models.Native.TextEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Orders mood answers and splits them around the answer whose text is "neutral".
 */
public class MoodsHelper {

    private final static String NEUTRAL_LOWER_CASE = "neutral";

    @NonNull
    public static ArrayList<Answer> getSortedAnswers(Collection<Answer> answers) {
        ArrayList<Answer> sortedAnswerList = new ArrayList<Answer>(answers);
        // Sorts a copy into ascending order, so the caller's collection is not reordered.
        // Collections.sort is stable, so answers with equal order keep their input order.
        Collections.sort(sortedAnswerList, new Comparator<Answer>() {
            @Override
            public int compare(Answer answer1, Answer answer2) {
                return answer1.getOrder() - answer2.getOrder();
            }
        });
        return sortedAnswerList;
    }

    /**
     * Returns -1 for a null list or when no answer matches.
     */
    public static int getNeutralIndex(List<Answer> sortedAnswers) {
        if (sortedAnswers == null) {
            return -1;
        }
        for (Answer answer : sortedAnswers) {
            String text = answer.getAnswer_text();
            if (text != null) {
                // The match ignores case, so "Neutral" and "NEUTRAL" both count. Answers with null
                // text are skipped, and the first match wins.
                String textLowerCase = text.toLowerCase();
                if (textLowerCase.equals(NEUTRAL_LOWER_CASE)) {
                    return sortedAnswers.indexOf(answer);
                }
            }
        }
        return -1;
    }

    /***
     * positive moods
     *
     * if neutral included, then positive = [0, 1, 2]
     * else [0, 1]
     *
     *
     */
    public static List<Answer> getPositiveMoods(Collection<Answer> sortedAnswers, boolean isNeutralIncluded) {

        List<Answer> positiveMoodsList;
        if (sortedAnswers == null) {
            positiveMoodsList = new ArrayList<>();
        } else {
            // The subList views below point into this local copy, so reversing them never touches
            // the input.
            positiveMoodsList = new ArrayList<Answer>(sortedAnswers);
            //find neutral index
            int neutralIndex = getNeutralIndex(positiveMoodsList);
            //if neutral mood exists, keep only the moods up to it
            if (neutralIndex != -1) {
                if (isNeutralIncluded) {
                    positiveMoodsList = positiveMoodsList.subList(0, neutralIndex + 1);
                } else {
                    positiveMoodsList = positiveMoodsList.subList(0, neutralIndex);
                }
            }
            // Reversing puts the mood nearest neutral first. Example: six answers with neutral at
            // index 2 give [2,1,0] when neutral is included, else [1,0]. With no neutral, the
            // whole list comes back reversed.
            Collections.reverse(positiveMoodsList);
        }
        return positiveMoodsList;
    }

    /***
     * negative moods
     *
     * neutral included = [3, 4, 5]
     * else = [4, 5]
     *
     *
     */
    public static List<Answer> getNegativeMoods(Collection<Answer> sortedAnswers, boolean isNeutralIncluded) {
        // There is no null check here, unlike getPositiveMoods, so the collection must be
        // non-null. The result is not reversed and starts next to neutral.
        List<Answer> negativeMoodsList = new ArrayList<Answer>(sortedAnswers);
        //find neutral index
        int neutralIndex = getNeutralIndex(negativeMoodsList);
        //if no neutral mood exists
        if (neutralIndex == -1) {
            //return whole list
            return negativeMoodsList;
        }
        if (isNeutralIncluded) {
            // With six answers and neutral at index 2, this gives [2,3,4,5]. The branch below
            // gives [3,4,5].
            negativeMoodsList = negativeMoodsList.subList(neutralIndex, negativeMoodsList.size());
        } else {
            negativeMoodsList = negativeMoodsList.subList(neutralIndex + 1, negativeMoodsList.size());
        }
        return negativeMoodsList;
    }

    /***
     * gives multiple choice question object with single entry(non-deleted) to store in database
     *
     * it is expected to set EntryAnswer -> entry_remote_id, using entry.id remote id
     *
     * @param answer answer entity to be preselected
     * @return multiple choice question object
     */
    public static MultipleChoiceEntry getMoodEntry(Answer answer) {
        long objective_remote_id = answer.getObjective_remote_id();
        long remote_id = answer.getRemote_id();
        // The chosen answer's remote id is stored three ways: as the entry text, as the numeric
        // value, and as the one EntryAnswer.
        MultipleChoiceEntry entry = new MultipleChoiceEntry();
        EntryAnswer entryAnswer = new EntryAnswer();
        entryAnswer.setObjective_remote_id(objective_remote_id);
        entryAnswer.setRemote_id(remote_id);
        entry.setObjective_remote_id(objective_remote_id);
        entry.setText(String.valueOf(remote_id));
        entry.setValue(remote_id);
        entry.addAnswer(entryAnswer);
        return entry;
    }

    /***
     * update multiple choice question entry(non-deleted) to store in database
     *
     * @param answer answer entity to be preselected
     * @return entry to be updated in database
     */
    public static Entry updateMoodEntry(Entry entry, Answer answer) {
        // Changes the given entry in place and returns that same instance.
        long objective_remote_id = answer.getObjective_remote_id();
        long remote_id = answer.getRemote_id();
        EntryAnswer entryAnswer = new EntryAnswer();
        entryAnswer.setObjective_remote_id(objective_remote_id);
        entryAnswer.setRemote_id(remote_id);
        entry.setObjective_remote_id(objective_remote_id);
        entry.setText(String.valueOf(remote_id));
        entry.setValue(remote_id);
        entry.addAnswer(entryAnswer);
        return entry;
    }

    /**
     * gives text entry with no answers
     * it is expected to set value and remote_entry_id
     * @param comment comment
     * @param textObjective objective
     * @return text entry
     */
    public static TextEntry getTextEntry(String comment, Objective textObjective) {
        TextEntry entry = new TextEntry();
        entry.setObjective_remote_id(textObjective.getRemote_id());
        entry.setText(comment);
        return entry;
    }

}
