/*
 * Guides the user through adding, viewing, editing and deleting the mood entries of one date,
 * showing one content view at a time inside a header dialog. setContent must run first to store
 * the date, the sorted answers, both objectives and any existing items. showContent then checks
 * that the requested screen has the state it needs, and getViewByType inflates that screen's
 * layout with this dialog as its listener. The listener callbacks set the shared fields (picked
 * item, picked answer, draft note) and move to the next screen, so the order of screens decides
 * what those fields hold when saving. New moods go to ResponseSyncHelper, while edits and deletes
 * go to EntrySyncHelper, after which the dialog closes.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog.Mood;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.EntrySyncHelper;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.ResponseSyncHelper;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Answer;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Response;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.TableEntry;
import com.galrelin.healthstorylines.Sync.Models.Native.MultipleChoiceEntry;
import com.galrelin.healthstorylines.Sync.Models.Native.TextEntry;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.DialogHelper;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.Medication.YesNoViewListener;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.Medication.YesNoViewManager;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.StorylinesDialog;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.StorylinesDialogListListener;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.StorylinesDialogListManager;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.StorylinesDialogMoodOptionListener;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.StorylinesDialogOptionViewManager;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.StorylinesHeaderDialog;
import com.galrelin.healthstorylines.Ui.Storylines.Graph.Mood.Helpers.MoodsHelper;
import com.galrelin.healthstorylines.Ui.Storylines.MoodViewDataItem;

import java.util.List;

public class MoodDialog extends StorylinesHeaderDialog implements MoodSelectionViewListener, DetailedMoodSelectionViewListener, TextInputMoodViewListener
        , StorylinesDialogListListener, StorylinesDialogMoodOptionListener, YesNoViewListener {
    /**
     * Each value names one screen; the EDIT_ variants reuse the same layouts as their plain
     * versions but lead to onSaveButtonPressed updating the picked item instead of creating a new
     * response.
     */
    public enum MoodDialogContentType {MOOD_SELECTION, EDIT_MOOD_SELECTION, DETAILED_MOOD_SELECTION_NEGATIVE,
    DETAILED_MOOD_SELECTION_POSITIVE, EDIT_DETAILED_MOOD_SELECTION_NEGATIVE, EDIT_DETAILED_MOOD_SELECTION_POSITIVE,
    TEXT_INPUT, EDIT_TEXT_INPUT, MOOD_LIST, MOOD_OPTION, DELETE_MOOD}

    /**
     * Mood band of an answer, worked out in getMoodType by comparing the answer's order with the
     * neutral answer's order.
     */
    public enum MoodType {MOOD_NEGATIVE, MOOD_NEUTRAL, MOOD_POSITIVE}

    private Context mContext;
    /**
     * Answers of the multiple-choice objective; MoodsHelper finds the neutral one in this list and
     * takes the positive and negative subsets from it.
     */
    private List<Answer> mSortedAnswers;
    private Objective mMultipleChoiceObjective;
    private String mDateString;
    /**
     * Draft note kept when the user steps back from the note screen so it can be shown again; null
     * when that draft was empty.
     */
    private String mTextInput;
    private Objective mTextObjective;
    /**
     * Existing item picked from the list in optionButtonPressed; MOOD_OPTION, EDIT_TEXT_INPUT and
     * DELETE_MOOD are refused while it is null.
     */
    private MoodViewDataItem mSelectedMoodDateItem;
    /**
     * Existing items for the date; null after the four-argument setContent, which makes
     * showContent refuse MOOD_LIST.
     */
    private List<MoodViewDataItem> mMoodViewDataItems;
    /**
     * Answer the user chose, or the picked item's own answer after editTextButtonPressed; it
     * becomes the saved mood and is compared by reference with the item's answer to detect a
     * changed mood.
     */
    private Answer mSelectedAnswer;

    public MoodDialog(Context context){
        super(context);
        mContext = context;
    }

    /**
     * Passes null items, so a dialog set up this way never shows MOOD_LIST.
     */
    public void setContent(String dateString, List<Answer> sortedAnswers, Objective multipleChoiceObjective, Objective textObjective) {
        setContent(dateString, sortedAnswers, multipleChoiceObjective, textObjective, null);
    }

    /**
     * Must run before showContent, because showContent returns without showing anything while the
     * answers or either objective is missing.
     */
    public void setContent(String dateString, List<Answer> sortedAnswers, Objective multipleChoiceObjective,
                           Objective textObjective, List<MoodViewDataItem> moodViewDataItems){
        mDateString = dateString;
        mSortedAnswers = sortedAnswers;
        mMultipleChoiceObjective = multipleChoiceObjective;
        mTextObjective = textObjective;
        mMoodViewDataItems = moodViewDataItems;
        setDate(mDateString, mContext);
        String moodHeaderString = mContext.getString(R.string.storylines_daily_moods_header);
        setHeader(moodHeaderString);
    }

    @Override
    protected int getHeaderBackground(){
        return R.drawable.dialog_mood_header_background;
    }

    @Override
    public void onBackPressed(){
        showPreviousContent();
    }


    /**
     * Shows the screen for type only when its required state is present; otherwise the call is
     * ignored and the current screen stays. Example: MOOD_OPTION with no item picked yet returns
     * at the second check.
     */
    public void showContent(MoodDialogContentType type){
        boolean isAnswersInvalid = (mSortedAnswers == null || mSortedAnswers.isEmpty());
        boolean isEntryInvalid = (mMoodViewDataItems == null) || mMoodViewDataItems.isEmpty();
        if (type == MoodDialogContentType.MOOD_LIST && isEntryInvalid){
            return;
        }
        if ((mSelectedMoodDateItem == null) && (type == MoodDialogContentType.MOOD_OPTION ||
                type == MoodDialogContentType.EDIT_TEXT_INPUT || type == MoodDialogContentType.DELETE_MOOD)){
            return;
        }

        if ((mSelectedAnswer == null) && (type == MoodDialogContentType.TEXT_INPUT)){
            return;
        }

        // Every screen needs answers and both objectives, so missing setContent data blocks all
        // types.
        if (isAnswersInvalid){
            return;
        }

        if (mMultipleChoiceObjective == null){
            return;
        }

        if (mTextObjective == null){
            return;
        }

        // getViewByType can return null, for example for MOOD_OPTION when the item has no
        // multiple-choice entry, and that value is passed on unchanged.
        View content = getViewByType(type);
        showContent(content);
    }

    /**
     * Inflates the layout for type without attaching it (the main container only supplies layout
     * params) and sets up the matching view manager with this dialog as listener.
     */
    private View getViewByType(MoodDialogContentType type){
        View view;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewGroup parent = (ViewGroup)findViewById(R.id.storylines_dialog_main_container);

        switch(type){
            case MOOD_SELECTION: case EDIT_MOOD_SELECTION:
                view = inflater.inflate(R.layout.mood_selection, parent, false);
                MoodSelectionViewManager.initialize(view, this, type);
                break;
            case DETAILED_MOOD_SELECTION_NEGATIVE: case DETAILED_MOOD_SELECTION_POSITIVE:
                case EDIT_DETAILED_MOOD_SELECTION_NEGATIVE: case EDIT_DETAILED_MOOD_SELECTION_POSITIVE:
                view = inflater.inflate(R.layout.mood_detailed_selection, parent, false);
                // Fills the answer grid and mood icon first, then DetailedMoodSelectionViewManager
                // sets up the same view.
                initDetailedMoodSelectionView(view, getContext(), type);
                DetailedMoodSelectionViewManager.initialize(view, this, type);
                break;
            case TEXT_INPUT: case EDIT_TEXT_INPUT:
                view = inflater.inflate(R.layout.text_input_mood, parent, false);
                if (mSelectedAnswer == null){
                    view=null;
                    break;
                }
                // Icon follows the band of mSelectedAnswer, not of the item's saved answer, so
                // after choosing a new mood during an edit the new band is shown.
                Drawable iconDrawable = getIconDrawable(mContext, mSelectedAnswer, mSortedAnswers);
                // mTextInput brings back a draft kept by onBackButtonPressed(String,
                // MoodDialogContentType).
                TextInputMoodViewManager.initialize(iconDrawable, mSelectedAnswer.getAnswer_text(),
                        mTextInput, mSelectedMoodDateItem, mContext, view, this, type);
                break;
            case MOOD_LIST:
                view = inflater.inflate(R.layout.mood_list, parent, false);
                // The add button appears only when the dialog's date is today.
                boolean showAddButton = StorylinesDialog.isToday(mDateString);
                StorylinesDialogListManager.initialize(showAddButton, mContext, view, this, mMoodViewDataItems);
                break;
            case MOOD_OPTION:
                view = inflater.inflate(R.layout.storylines_mood_dialog_option, parent, false);
                if (mSelectedMoodDateItem == null){
                    view=null;
                    break;
                }
                Answer selectedAnswer = mSelectedMoodDateItem.getAnswer();
                Entry multipleChoiceEntry = mSelectedMoodDateItem.getMultipleChoiceEntry();
                if (multipleChoiceEntry == null){
                    view = null;
                    break;
                }
                // The entry's measured_at string is handed to the option view as the time shown
                // with the mood.
                String time = multipleChoiceEntry.getMeasured_at();
                Drawable moodIconDrawable = getIconDrawable(mContext, selectedAnswer, mSortedAnswers);
                StorylinesDialogOptionViewManager.initializeMood(view, mContext, moodIconDrawable,
                        selectedAnswer.getAnswer_text(), this, time);
                break;
            case DELETE_MOOD:
                view = inflater.inflate(R.layout.yes_no_mood_layout, parent, false);
                String title = mContext.getString(R.string.delete_medication_message);
                // mSelectedMoodDateItem is used without a check here; showContent's guard for
                // DELETE_MOOD keeps it non-null on that path.
                YesNoViewManager.initialize(MoodDialogContentType.DELETE_MOOD, view, title,
                        mSelectedMoodDateItem.getAnswer().getAnswer_text(),this);
                break;
            default:
                view = null;
                break;
        }
        return view;
    }


    @Override
    public void closeButtonPressed() {
        String type = mContext.getString(R.string.analytics_ms_mood_close);
        AndroidApplication.trackMixPanelEvent(type);
        dismiss();
    }

    @Override
    public void onMoodSelected(MoodType selection, MoodDialogContentType type) {
        // Neutral has a single answer, so it skips the detailed grid and goes straight to the note
        // screen; if no neutral answer is found (index -1), nothing happens.
        if (selection == MoodType.MOOD_NEUTRAL){
            int index = MoodsHelper.getNeutralIndex(mSortedAnswers);
            if (index != -1){
                mSelectedAnswer = mSortedAnswers.get(index);
                MoodDialogContentType contentType = (type == MoodDialogContentType.EDIT_MOOD_SELECTION) ?
                        MoodDialogContentType.EDIT_TEXT_INPUT : MoodDialogContentType.TEXT_INPUT;
                showContent(contentType);
            }
        } else if (selection == MoodType.MOOD_NEGATIVE){
            // Negative and positive open the detailed grid for that band, staying in edit mode
            // when the user came from EDIT_MOOD_SELECTION.
            MoodDialogContentType contentType = (type == MoodDialogContentType.EDIT_MOOD_SELECTION) ?
                    MoodDialogContentType.EDIT_DETAILED_MOOD_SELECTION_NEGATIVE : MoodDialogContentType.DETAILED_MOOD_SELECTION_NEGATIVE;
            showContent(contentType);
        } else{
            MoodDialogContentType contentType = (type == MoodDialogContentType.EDIT_MOOD_SELECTION) ?
                    MoodDialogContentType.EDIT_DETAILED_MOOD_SELECTION_POSITIVE : MoodDialogContentType.DETAILED_MOOD_SELECTION_POSITIVE;
            showContent(contentType);
        }
    }

    @Override
    public void onBackButtonPressed() {
        showPreviousContent();
    }

    @Override
    public void onCancelButtonPressed() {
        dismiss();
    }

    @Override
    public void onSaveButtonPressed(String inputString, MoodDialogContentType type) {
        if (type == MoodDialogContentType.TEXT_INPUT){
            saveResponse(inputString);
        } else if (type == MoodDialogContentType.EDIT_TEXT_INPUT && mSelectedMoodDateItem != null){
            Entry entryToPassToDiary = null;
            Entry text = null;
            Entry mood = null;
            Answer selectedMoodAnswer = mSelectedMoodDateItem.getAnswer();
            // Reference comparison: the mood entry is updated only when a different Answer object
            // was chosen, so after editTextButtonPressed a note-only edit leaves mood null.
            if (selectedMoodAnswer != mSelectedAnswer){
                //Update Mood
                mood = mSelectedMoodDateItem.getMultipleChoiceEntry();
                mood = MoodsHelper.updateMoodEntry(mood, mSelectedAnswer);
            }
            // If a note exists and differs, it is changed in place; if it is equal, text is set to
            // null so it is not updated; if there is no note and the input is non-empty, a new
            // entry is made. Example: existing note "tired" with input "" sets the note text to
            // "".
            if (inputString != null){
                text = mSelectedMoodDateItem.getTextEntry();
                if (text != null){
                    // Update Text
                    String textString = text.getText();
                    if (!textString.equals(inputString)){
                        text.setText(inputString);
                    } else{
                        text = null;
                    }
                } else if (!inputString.isEmpty()){
                    // create Entry Text
                    Entry moodEntry = mSelectedMoodDateItem.getMultipleChoiceEntry();
                    if (moodEntry != null){
                        // The new note is tied to the mood entry's local and remote response ids
                        // and to the text objective's remote id.
                        long response_id = moodEntry.getResponse_id();
                        long remote_response_id = moodEntry.getResponse_remote_id();
                        long objective_remote_id = mTextObjective.getRemote_id();
                        entryToPassToDiary = createNewEntryForResponse(response_id, remote_response_id, objective_remote_id, inputString);
                    }
                }
            }

            // Either slot may be null when that entry did not change; the new note, if any, is
            // passed separately.
            Entry[] entriesToUpdate = new Entry[] {mood, text};
            EntrySyncHelper.updateEntry(mContext, entryToPassToDiary,entriesToUpdate);
            String eventName = mContext.getString(R.string.analytics_ms_edit_entry_mood);
            AndroidApplication.trackMixPanelEvent(eventName);
        }
        dismiss();
    }

    /**
     * Builds an unsaved note entry marked NEW_ENTRY so the sync code treats it as new.
     */
    private static Entry createNewEntryForResponse(long response_id, long remote_response_id, long objective_remote_id, String inputString) {
        TextEntry entry = new TextEntry();
        entry.setResponse_id(response_id);
        entry.setResponse_remote_id(remote_response_id);
        entry.setObjective_remote_id(objective_remote_id);
        entry.setText(inputString);
        entry.setStatus(TableEntry.STATUS.NEW_ENTRY);
        return entry;
    }

    @Override
    public void onBackButtonPressed(String inputString, MoodDialogContentType type) {
        if (inputString != null && !inputString.isEmpty()){
            mTextInput = inputString;
        } else {
            mTextInput = null;
        }
        showPreviousContent();
    }

    @Override
    public void optionButtonPressed(int position) {
        // Positions outside 0 to size-1 are ignored; for example, position 3 with three items
        // returns here.
        if ((mMoodViewDataItems == null) || (mMoodViewDataItems.isEmpty())){
            return;
        }
        if (position >= mMoodViewDataItems.size()){
            return;
        }
        if (position < 0){
            return;
        }
        String type = mContext.getString(R.string.analytics_ms_date_detail_option_mood);
        AndroidApplication.trackMixPanelEvent(type);
        mSelectedMoodDateItem = mMoodViewDataItems.get(position);
        showContent(MoodDialogContentType.MOOD_OPTION);
    }

    @Override
    public void addButtonPressed() {
        showContent(MoodDialogContentType.MOOD_SELECTION);
    }

    @Override
    public void onDetailedMoodSelected(Long id, MoodDialogContentType type) {
        // getAnswerById returns null when no remote id matches, in which case showContent refuses
        // TEXT_INPUT.
        mSelectedAnswer = getAnswerById(id);
        // Edit mode carries through from either edit grid to the edit note screen.
        MoodDialogContentType contentType = ((type == MoodDialogContentType.EDIT_DETAILED_MOOD_SELECTION_POSITIVE) ||
                (type == MoodDialogContentType.EDIT_DETAILED_MOOD_SELECTION_NEGATIVE))
                ? MoodDialogContentType.EDIT_TEXT_INPUT : MoodDialogContentType.TEXT_INPUT;
        showContent(contentType);
    }

    @Override
    public void backButtonPressed() {
        showPreviousContent();
    }

    @Override
    public void editButtonPressed() {
        showContent(MoodDialogContentType.EDIT_MOOD_SELECTION);
    }

    @Override
    public void deleteButtonPressed() {
        showContent(MoodDialogContentType.DELETE_MOOD);
    }

    @Override
    public void editTextButtonPressed() {
        // Starts from the item's current answer, so saving without picking a new mood leaves the
        // mood entry untouched because of the reference check in onSaveButtonPressed.
        mSelectedAnswer = mSelectedMoodDateItem.getAnswer();
        showContent(MoodDialogContentType.EDIT_TEXT_INPUT);
    }

    @Override
    public void yesButtonPressed(Object contentType) {
        String type = mContext.getString(R.string.analytics_ms_delete_entry_mood);
        AndroidApplication.trackMixPanelEvent(type);
        // deleteMood returns without doing anything when no item is picked.
        deleteMood(mSelectedMoodDateItem);
        dismiss();
    }

    @Override
    public void noButtonPressed(Object contentType) {
        dismiss();
    }

    private void saveResponse(String inputString) {
        // Builds the mood entry from the chosen answer and a note entry only for non-empty input,
        // then wraps both in a daily response for the multiple-choice objective's quest and the
        // dialog's date.
        MultipleChoiceEntry multipleChoiceEntry = MoodsHelper.getMoodEntry(mSelectedAnswer);
        TextEntry textEntry = null;
        if (inputString != null && !inputString.isEmpty()){
            textEntry = MoodsHelper.getTextEntry(inputString, mTextObjective);
        }

        String type = mContext.getString(R.string.analytics_ms_mood_add);
        AndroidApplication.trackMixPanelEvent(type);

        long quest_remote_id = mMultipleChoiceObjective.getQuest_remote_id();
        Response response = ResponseSyncHelper.createDailyResponse(quest_remote_id, mDateString, multipleChoiceEntry, textEntry);
        ResponseSyncHelper.handleResponse(getContext(), response);
    }

    private void deleteMood(MoodViewDataItem item) {
        if (item == null){
            return;
        }

        Entry text = item.getTextEntry();
        Entry mood = item.getMultipleChoiceEntry();
        // Both entries are passed even when the item has no note.
        Entry[] entries = new Entry[] {text, mood};
        EntrySyncHelper.deleteEntry(mContext, entries);
    }


    /**
     * Returns null when no band can be found: no answers, a null answer, or no neutral answer.
     */
    private static Drawable getIconDrawable(Context context, Answer answer, List<Answer> sortedAnswers) {
        Drawable drawable = null;
        MoodType moodType = getMoodType(answer, sortedAnswers);
        if (moodType != null){
            if (moodType == MoodType.MOOD_POSITIVE){
                 drawable = ContextCompat.getDrawable(context, R.drawable.positive_mood_no_shadow);
            } else if (moodType == MoodType.MOOD_NEUTRAL){
                drawable = ContextCompat.getDrawable(context, R.drawable.neutral_mood_no_shadow);
            } else{
                drawable = ContextCompat.getDrawable(context, R.drawable.negative_mood_no_shadow);
            }
        }

        return drawable;
    }

    /**
     * Linear scan matching remote ids as long values; id must not be null because it is unboxed.
     * Returns null when nothing matches.
     */
    private Answer getAnswerById(Long id) {
        Answer answer = null;
        for (Answer currentAnswer: mSortedAnswers){
            if (currentAnswer.getRemote_id() == id.longValue()){
                answer = currentAnswer;
                break;
            }
        }
        return answer;
    }


    /**
     * A lower order than the neutral answer's counts as positive and a higher order as negative.
     * Example: neutral order 3 gives order 1 POSITIVE, order 5 NEGATIVE and order 3 NEUTRAL.
     */
    private static MoodType getMoodType(Answer answer, List<Answer> sortedAnswers) {
        MoodType type = null;
        if ((sortedAnswers == null) || (sortedAnswers.isEmpty()) || (answer == null)){
            return type;
        }

        int index = MoodsHelper.getNeutralIndex(sortedAnswers);
        if (index != -1){
            Answer neutralAnswer = sortedAnswers.get(index);
            int order = neutralAnswer.getOrder();
            int answerOrder = answer.getOrder();
            type = answerOrder < order ? MoodType.MOOD_POSITIVE : answerOrder > order ? MoodType.MOOD_NEGATIVE : MoodType.MOOD_NEUTRAL;
        }
        return type;
    }

    private void initDetailedMoodSelectionView(View parent, Context context, MoodDialogContentType type) {
        View icon = parent.findViewById(R.id.mood_icon);
        boolean isPositive = ((type == MoodDialogContentType.DETAILED_MOOD_SELECTION_POSITIVE) ||
                (type == MoodDialogContentType.EDIT_DETAILED_MOOD_SELECTION_POSITIVE));
        List<Answer> answers = isPositive ? MoodsHelper.getPositiveMoods(mSortedAnswers, false) : MoodsHelper.getNegativeMoods(mSortedAnswers, false);
        if ((answers == null) || (answers.isEmpty())){
            return;
        }
        // Parallel arrays: tags[i] is the remote id and labels[i] the text of the i-th answer; a
        // null answer leaves both slots null.
        Long[] tags = new Long[answers.size()];
        String[] labels = new String[answers.size()];
        for (int i=0;i<tags.length;i++){
            Answer answer = answers.get(i);
            if (answer != null){
                tags[i] = answer.getRemote_id();
                labels[i] = answer.getAnswer_text();
            }
        }
        // Both branches add the grid with the same selector; only the icon differs.
        if (isPositive){
            DialogHelper.addGridResponseView(parent, context, tags, labels, R.drawable.dialog_mood_grid_item_selector);
            icon.setBackgroundResource(R.drawable.positive_mood_no_shadow);
        } else {
            DialogHelper.addGridResponseView(parent, context, tags, labels, R.drawable.dialog_mood_grid_item_selector);
            icon.setBackgroundResource(R.drawable.negative_mood_no_shadow);
        }
    }
}
