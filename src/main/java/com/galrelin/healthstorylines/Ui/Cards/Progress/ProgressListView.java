/*
 * Shows a day's progress as a sectioned list that slides down from just above its own position.
 * setContent flattens a list of QuestProgress objects into ProgressListItem rows through
 * groupQuest and hands them to a new ProgressListViewAdapter for the RecyclerView; answers keyed
 * by remote id are kept between calls and are needed to label mood rows. The view is pushed up by
 * its own height on its first layout, and open moves it between that hidden offset and its resting
 * place. Clicks on the container itself are reported through ProgressListViewListener.onClickAway.
 */
package com.galrelin.healthstorylines.Ui.Cards.Progress;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Answer;
import com.galrelin.healthstorylines.Sync.Models.Native.MedicationEntry;
import com.galrelin.healthstorylines.Ui.Cards.CardsHelper;
import com.galrelin.healthstorylines.Ui.Storylines.Graph.Mood.Helpers.MoodsHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ProgressListView extends RelativeLayout {
    private ProgressListViewAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private List<QuestProgress> mQuestProgresses;
    /**
     * Answer lookup by remote id for mood rows; it is only replaced when setContent receives a
     * non-empty map, so an earlier map stays in use otherwise.
     */
    private Map<Long, Answer> mRemoteIdToAnswers;
    private ProgressListViewListener mListener;
    private View mEmptyView;
    /**
     * Holds the requested state, set as soon as open is called rather than when the animation
     * ends.
     */
    private boolean isOpen = false;
    /**
     * Cleared after the first layout so the initial hide offset is applied once, when the height
     * is first known.
     */
    private boolean onFirstPass = true;

    public interface ProgressListViewListener{
        void onClickAway();
    }

    public ProgressListView(Context context) {
        super(context);
        init();
    }

    public ProgressListView(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    private void init(){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.progress_list_layout, this, true);
        mEmptyView = findViewById(R.id.emptyView);
        mRecyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        mRecyclerView.setBackgroundResource(android.R.color.white);
        // A click on the container itself is treated as a tap outside the list; with no listener
        // set it is ignored.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null){
                    mListener.onClickAway();
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // getHeight is only meaningful after layout, so the closed offset can't be applied in the
        // constructor; moving up by the full height places the view just above its laid-out
        // position.
        if(onFirstPass){
            onFirstPass = false;
            this.setTranslationY(-getHeight());
        }
    }

    public void setContent(List<QuestProgress> questProgresses, Map<Long, Answer> remoteIdToAnswers){
        // With nothing to show, the empty view is made visible and the method returns without
        // touching the adapter, so rows from an earlier call stay in the RecyclerView.
        if(questProgresses == null || questProgresses.isEmpty()){
            mEmptyView.setVisibility(View.VISIBLE);
            return;
        }
        mQuestProgresses = questProgresses;
        if(remoteIdToAnswers != null && !remoteIdToAnswers.isEmpty()){
            mRemoteIdToAnswers = remoteIdToAnswers;
        }
        // A new adapter and layout manager are installed on every non-empty call instead of
        // updating the existing adapter.
        List<ProgressListItem> results = groupQuest(mQuestProgresses);
        mAdapter = new ProgressListViewAdapter(results, getContext());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        //Hide empty view if it is currently showing
        if(mEmptyView.getVisibility() == View.VISIBLE){
            mEmptyView.setVisibility(View.GONE);
        }
    }

    public void setListener(ProgressListViewListener listener){
        mListener = listener;
    }

    /**
     * Builds the flat row list in a fixed section order: one medication section per reminder time
     * in ascending order, then the quest titled "Symptom Tracker", then a mood section for each
     * quest titled "Daily Mood" or "Daily Moods", and finally medications without a reminder. Each
     * section starts with a header row, and its items are sorted in place with
     * ProgressItem.compareTo, so the caller's QuestProgress lists are reordered chronologically.
     */
    private List<ProgressListItem> groupQuest(List<QuestProgress> questProgresses){
        Map<Integer, MedicationQuestProgress> timeToMedicationQuestProgress = MedicationQuestProgress.getReminderTimeToQuestProgress(questProgresses);
        List<ProgressListItem> progressListItems = new ArrayList<>();
        List<Integer> medicationReminderTime = new ArrayList<>(timeToMedicationQuestProgress.keySet());
        Collections.sort(medicationReminderTime);
        // Example: reminder keys {2000, 900} produce the 900 section before the 2000 one, whatever
        // order the map returns them in.
        for(int time: medicationReminderTime){
            MedicationQuestProgress medicationQuestProgress = timeToMedicationQuestProgress.get(time);
            ProgressListItem progressListItem = new ProgressListItem();
            progressListItem.mType = ViewType.MEDICATION_HEADER;
            progressListItem.mText = getResources().getString(R.string.medication);
            progressListItem.mMedicationTime = time;
            // Medication headers keep their reminder time so the adapter can append it to the
            // title.
            progressListItem.mHeaderBackgroundColor = R.color.tool_color_3;
            progressListItems.add(progressListItem);
            List<ProgressItem> progressItems = medicationQuestProgress.getProgressItems();
            Collections.sort(progressItems);
            for(ProgressItem progressItem:progressItems){
                ProgressListItem item = new ProgressListItem();
                item.mType = ViewType.MEDICATION;
                item.mText = progressItem.getObjective().getDetail_name();
                item.mMedicationSkipReason = progressItem.getEntryText();
                // The casts require every item in a medication quest progress to be a
                // MedicationProgressItem.
                item.mMedicationStatus = ((MedicationProgressItem) progressItem).getMedicationStatus();
                // mTime stays null for these rows, so the adapter shows an empty time; the
                // reminder time appears in the section header instead.
                item.mMedicationTime = ((MedicationProgressItem) progressItem).getMedicationTime();
                progressListItems.add(item);
            }
        }
        // Only the first quest with this exact title is used.
        QuestProgress symptomQuestProgress = getQuestProgressByTitle(questProgresses, "Symptom Tracker");
        if(symptomQuestProgress != null){
            ProgressListItem progressListItem = new ProgressListItem();
            progressListItem.mType = ViewType.HEADER;
            progressListItem.mHeaderBackgroundColor = R.color.tool_color_2;
            progressListItem.mText = getResources().getString(R.string.symptom);
            progressListItems.add(progressListItem);
            List<ProgressItem> progressItems = symptomQuestProgress.getProgressItems();
            Collections.sort(progressItems);
            for(ProgressItem progressItem:progressItems){
                ProgressListItem item = new ProgressListItem();
                item.mType = ViewType.SYMPTOM;
                // The entry value is truncated to an int for display as the symptom score; the
                // adapter treats -1 as no score.
                item.mSymptomValue = (int)progressItem.getEntryValue();
                // Falls back to the objective description when the detail name is null.
                item.mText = progressItem.getObjective().getDetail_name() == null ?
                        progressItem.getObjective().getDescription() : progressItem.getObjective().getDetail_name();
                item.mTime = CardsHelper.getFormattedTime(progressItem.getMeasured_at(), getContext());
                progressListItems.add(item);
            }
        }

        for(QuestProgress questProgress:questProgresses){
            // Mood rows need the answer map to turn the stored value into a label, so moods are
            // skipped entirely when no map has ever been supplied.
            if(mRemoteIdToAnswers != null && (questProgress.getQuestTitle().equals("Daily Mood") || questProgress.getQuestTitle().equals("Daily Moods"))){
                ProgressListItem progressListItem = new ProgressListItem();
                progressListItem.mType = ViewType.HEADER;
                progressListItem.mHeaderBackgroundColor = R.color.tool_color_1;
                progressListItem.mText = getResources().getString(R.string.mood);
                progressListItems.add(progressListItem);
                List<ProgressItem> progressItems = questProgress.getProgressItems();
                Collections.sort(progressItems);
                for(ProgressItem progressItem:progressItems){
                    ProgressListItem item = new ProgressListItem();
                    item.mType = ViewType.MOOD;
                    // The entry value is the remote id of the chosen answer, which must be present
                    // in the map.
                    item.mText = mRemoteIdToAnswers.get((long)progressItem.getEntryValue()).getAnswer_text();
                    item.isPositive = isPositive(mRemoteIdToAnswers.values(), (int)progressItem.getEntry().getValue());
                    item.mTime = CardsHelper.getFormattedTime(progressItem.getMeasured_at(), getContext());
                    progressListItems.add(item);
                }
            }
        }

        // Medications with no reminder time are grouped last under a header whose time is -1,
        // which the adapter renders as the no-reminder label.
        MedicationQuestProgress noTimeMedQuestProgress = MedicationQuestProgress.getNoReminderQuestProgress(questProgresses);
        if(noTimeMedQuestProgress != null){
            List<ProgressItem> progressItems = noTimeMedQuestProgress.getProgressItems();
            ProgressListItem progressListItem = new ProgressListItem();
            progressListItem.mType = ViewType.MEDICATION_HEADER;
            progressListItem.mText = getResources().getString(R.string.medication);
            progressListItem.mMedicationTime = -1;
            progressListItem.mHeaderBackgroundColor = R.color.tool_color_3;
            progressListItems.add(progressListItem);
            Collections.sort(progressItems);
            for(ProgressItem progressItem:progressItems){
                ProgressListItem item = new ProgressListItem();
                item.mType = ViewType.MEDICATION;
                item.mText = progressItem.getObjective().getDetail_name();
                item.mMedicationSkipReason = progressItem.getEntryText();
                item.mMedicationStatus = ((MedicationProgressItem) progressItem).getMedicationStatus();
                item.mMedicationTime = -1;
                // Unlike timed medication rows, these carry their measured time, since their
                // header shows none.
                item.mTime = CardsHelper.getFormattedTime(progressItem.getMeasured_at(), getContext());
                progressListItems.add(item);
            }
        }
        return progressListItems;
    }

    /**
     * Decides whether a mood is positive by its position in MoodsHelper's ordering: answers sorted
     * before the neutral answer count as positive. Example: with five sorted answers and neutral
     * at index 2, the answer at index 1 is positive and the one at index 3 is not. If either the
     * user's answer or the neutral index is not found, the result is false.
     */
    private boolean isPositive(Collection<Answer> answers, int answerId) {
        ArrayList<Answer> sortedAnswers = MoodsHelper.getSortedAnswers(answers);
        int neutralIndex = MoodsHelper.getNeutralIndex(sortedAnswers);
        int userAnswerIndex = -1;
        for (int i = 0; i < sortedAnswers.size(); i++) {
            Answer answer = sortedAnswers.get(i);
            if (answer.getRemote_id() == answerId) userAnswerIndex = i;
        }
        return userAnswerIndex != -1 && neutralIndex != -1 ? (userAnswerIndex < neutralIndex) : false;
    }

    /**
     * Returns the first quest whose title matches exactly, or null when none does.
     */
    private QuestProgress getQuestProgressByTitle(List<QuestProgress> questProgresses, String title){
        for(QuestProgress questProgresse: questProgresses){
            if(questProgresse.getQuestTitle().equals(title)){
                return questProgresse;
            }
        }
        return null;
    }

    public boolean isOpen(){
        return isOpen;
    }

    /**
     * Animates over 200 ms either to the resting position or back up by the current height,
     * mirroring the offset applied on first layout.
     */
    public void open(boolean isOpen){
        this.isOpen = isOpen;
        if(isOpen){
            animate().translationY(0).setDuration(200);
        }else{
            float closedTranslationY = -getHeight();
            animate().translationY(closedTranslationY).setDuration(200);
        }
    }

    /**
     * Plain holder read by ProgressListViewAdapter; which fields matter depends on mType, and
     * unused ones keep their Java defaults.
     */
    public class ProgressListItem{
        public String mText;
        public ViewType mType;
        public int mSymptomValue;
        public String mTime;
        public boolean isPositive;
        public String mMedicationSkipReason;
        public MedicationEntry.MedicationEntryStatus mMedicationStatus;
        /**
         * Reminder time as an integer from MedicationQuestProgress, or -1 for medications without
         * one.
         */
        public int mMedicationTime;
        /**
         * A colour resource id, resolved to an actual colour by SectionHeaderItem.
         */
        public int mHeaderBackgroundColor;
    }

    /**
     * HEADER and MEDICATION_HEADER become section headers in the adapter; the other three become
     * list rows.
     */
    public enum ViewType{
        MEDICATION_HEADER,
        HEADER,
        MEDICATION,
        SYMPTOM,
        MOOD
    }
}
