/*
 * Runs one medication dialog as a small state machine. setContent must come first to store the
 * medication group, date, reminder time and existing entries. Then showContent picks a body, and
 * the listener callbacks move between bodies. Taken saves at once, while missed goes through the
 * skip-reason body first. Edits and deletes act on the selected entry through EntrySyncHelper; new
 * doses are wrapped in a daily response and passed to ResponseSyncHelper. Each save or delete
 * closes the dialog.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog.Medication;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.EntrySyncHelper;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.ResponseSyncHelper;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Response;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Views.StorylinesMedicationObjectiveGroup;
import com.galrelin.healthstorylines.Sync.Models.Native.MedicationEntry;
import com.galrelin.healthstorylines.Ui.Cards.CardsHelper;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.StorylinesDialogListListener;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.StorylinesDialogListManager;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.StorylinesDialogOptionListener;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.StorylinesDialogOptionViewManager;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.StorylinesHeaderDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog of one medication on one day, for one reminder time (or none). Its body switches between
 * the day's list, an entry's options, taken/missed, the skip reason, the not-scheduled question
 * and the delete confirmation. New entries carry the reminder time.
 */
public class MedicationDialog extends StorylinesHeaderDialog implements AddMedicationViewManagerListener,
        TextEntryMedicationViewListener, YesNoViewListener, StorylinesDialogListListener, StorylinesDialogOptionListener {

    private final Context mContext;
    /**
     * Fixed at construction; only the list body reads it, passing its negation to
     * StorylinesDialogListManager.
     */
    private final boolean mIsArchivedItem;
    private StorylinesMedicationObjectiveGroup mMedicationGroup;
    private String mDateString;
    /**
     * HHMM text of the reminder the dialog was opened for; only new entries read it.
     */
    private String mReminderTime;
    private List<MedicationEntry> mEntries;
    /**
     * The entry picked from the list. The option, edit and delete bodies act on it, so showContent
     * refuses them while it is null.
     */
    private MedicationEntry mSelectedEntry;

    public MedicationDialog(Context context, boolean isArchivedItem) {
        super(context);
        mContext = context;
        mIsArchivedItem = isArchivedItem;
    }

    /**
     * Opens without existing entries, which leaves the list body unavailable.
     */
    public void setContent(StorylinesMedicationObjectiveGroup medicationGroup, String dateString, String reminderTime) {
        setContent(medicationGroup, dateString, reminderTime, null);
    }

    /**
     * reminderTime is HHMM text such as "830", or null for a medication without a reminder.
     */
    public void setContent(StorylinesMedicationObjectiveGroup medicationGroup, String dateString, String reminderTime,
                           List<MedicationEntry> entries) {
        mMedicationGroup = medicationGroup;
        mDateString = dateString;
        mReminderTime = reminderTime;
        mEntries = entries;
        // Only the header is filled here; the body stays empty until showContent is called.
        setDate(dateString, mContext);
        setHeader(mContext.getString(R.string.medication));
    }

    /**
     * Does nothing when the requested view lacks its data.
     */
    public void showContent(MedicationDialogContentType type) {
        // Option, edit and delete all read mSelectedEntry, so they need an entry picked first.
        boolean needsEntry = type == MedicationDialogContentType.MEDICATION_OPTION
                || type == MedicationDialogContentType.EDIT_MEDICATION
                || type == MedicationDialogContentType.DELETE_MEDICATION;
        // Example: after setContent with a null entry list, showContent(MEDICATION_LIST) returns
        // here and shows nothing, while ADD_MEDICATION still works.
        if (mMedicationGroup == null || mDateString == null
                || (type == MedicationDialogContentType.MEDICATION_LIST && (mEntries == null || mEntries.isEmpty()))
                || (needsEntry && mSelectedEntry == null)) {
            return;
        }
        // Here the type is its own origin; only missButtonClicked passes a different origin.
        showContent(getViewByType(type, type));
    }

    @Override
    protected int getHeaderBackground() {
        return R.drawable.dialog_medication_header_background;
    }

    private View getViewByType(MedicationDialogContentType type, MedicationDialogContentType origin) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // Inflating against the dialog's container with attachToRoot false gives the view the
        // container's layout params without adding it. The caller then passes it to showContent.
        ViewGroup parent = (ViewGroup) findViewById(R.id.storylines_dialog_main_container);
        String name = mMedicationGroup.getDisplayName();
        View view = null;
        switch (type) {
            case MEDICATION_LIST:
                view = layoutInflater.inflate(R.layout.storylines_dialog_list, parent, false);
                List<MedicationDialogListDataItem> dataList = new ArrayList<>();
                // One row per existing entry, in the given order, each labelled with the
                // medication's display name.
                for (MedicationEntry entry : mEntries) {
                    dataList.add(new MedicationDialogListDataItem(entry, name));
                }
                StorylinesDialogListManager.initializeListWithTitle(!mIsArchivedItem, name, mContext, view, this, dataList);
                break;
            case MEDICATION_OPTION:
                view = layoutInflater.inflate(R.layout.storylines_medication_dialog_option, parent, false);
                // The icon shows whether the selected entry was taken or skipped.
                StorylinesDialogOptionViewManager.initialize(view, ContextCompat.getDrawable(mContext,
                        mSelectedEntry.isTaken() ? R.drawable.taken_icon : R.drawable.skipped_icon), name, this);
                break;
            case ADD_MEDICATION:
            case EDIT_MEDICATION:
                view = layoutInflater.inflate(R.layout.dialog_add_medication, parent, false);
                // A null icon is passed when no entry has been selected, as for an add before any
                // row was picked.
                AddMedicationViewManager.initialize(type, mSelectedEntry == null ? null : ContextCompat.getDrawable(mContext,
                        mSelectedEntry.isTaken() ? R.drawable.taken_icon : R.drawable.skipped_icon), view, name, this);
                break;
            case SKIP_REASON:
                view = layoutInflater.inflate(R.layout.dialog_text_entry_medication, parent, false);
                // Only an edit pre-fills the reason from the entry's current text; a new miss
                // starts blank. The origin, not SKIP_REASON, is handed on so textEntered can later
                // tell an edit from an add.
                String reason = origin == MedicationDialogContentType.EDIT_MEDICATION ? mSelectedEntry.getText() : null;
                TextEntryMedicationViewManager.initialize(origin, view, name, reason, this);
                break;
            case NON_DAILY_MEDICATION:
                view = layoutInflater.inflate(R.layout.yes_no_medication_layout, parent, false);
                // Asks whether to log a dose for this medication anyway; yes leads to the add
                // body.
                YesNoViewManager.initialize(MedicationDialogContentType.NON_DAILY_MEDICATION, view,
                        mContext.getString(R.string.non_daily_medication_message), name, this);
                break;
            case DELETE_MEDICATION:
                view = layoutInflater.inflate(R.layout.yes_no_medication_layout, parent, false);
                YesNoViewManager.initialize(MedicationDialogContentType.DELETE_MEDICATION, view,
                        mContext.getString(R.string.delete_medication_message), name, this);
                break;
        }
        return view;
    }

    private void save(MedicationEntry.MedicationEntryStatus status, String reason, MedicationDialogContentType type) {
        // EDIT_MEDICATION changes the selected entry in place; any other origin, such as
        // ADD_MEDICATION, creates a new entry.
        if (type == MedicationDialogContentType.EDIT_MEDICATION) {
            mSelectedEntry.setStatus(status);
            // An empty reason is stored as null, so taken doses and blank skips both end up
            // without text.
            mSelectedEntry.setText(reason == null || reason.isEmpty() ? null : reason);
            EntrySyncHelper.updateEntry(mContext, mSelectedEntry);
        } else {
            // Only new entries are counted in analytics, not edits.
            AndroidApplication.trackMixPanelEvent(mContext.getString(R.string.analytics_ms_medication_add));
            // The new entry gets the objective's remote id, and CardsHelper turns the reminder
            // time into a date string.
            MedicationEntry entry = new MedicationEntry(mMedicationGroup.getObjectiveRemoteId(), status, reason,
                    CardsHelper.getReminderDateString(mReminderTime));
            // The entry is wrapped in a daily response for the quest and date, and handleResponse
            // takes it from there.
            Response response = ResponseSyncHelper.createDailyResponse(mMedicationGroup.getQuestRemoteId(), mDateString, entry);
            ResponseSyncHelper.handleResponse(getContext(), response);
        }
        // Every save, edit or new, closes the dialog.
        dismiss();
    }

    @Override
    public void takenButtonClicked(MedicationDialogContentType type) {
        // A taken dose needs no reason, so it saves at once with null text.
        save(MedicationEntry.MedicationEntryStatus.TAKEN, null, type);
    }

    @Override
    public void missButtonClicked(MedicationDialogContentType type) {
        // The current type travels on as the origin, so the skip-reason body can report it back to
        // textEntered.
        showContent(getViewByType(MedicationDialogContentType.SKIP_REASON, type));
    }

    @Override
    public void textEntered(MedicationDialogContentType contentType, Editable text) {
        // contentType is the origin handed on by missButtonClicked. Example: edit, then Miss, then
        // typing "felt sick" marks the selected entry SKIPPED with that text.
        save(MedicationEntry.MedicationEntryStatus.SKIPPED, text.toString(), contentType);
    }

    @Override
    public void yesButtonPressed(Object contentType) {
        // Enum constants are single instances, so identity checks work; any other question falls
        // through and nothing happens.
        if (contentType == MedicationDialogContentType.NON_DAILY_MEDICATION) {
            showContent(MedicationDialogContentType.ADD_MEDICATION);
        } else if (contentType == MedicationDialogContentType.DELETE_MEDICATION) {
            // The dialog closes right after the delete, since the selected entry is gone.
            EntrySyncHelper.deleteEntry(mContext, mSelectedEntry);
            dismiss();
        }
    }

    @Override
    public void noButtonPressed(Object contentType) {
        // Any no answer closes the dialog, whichever question asked it.
        dismiss();
    }

    @Override
    public void optionButtonPressed(int position) {
        // A missing list or an out-of-range position is ignored, so a stale click selects nothing.
        if (mEntries == null || position < 0 || position >= mEntries.size()) {
            return;
        }
        // The chosen entry stays selected for the edit and delete buttons that follow.
        mSelectedEntry = mEntries.get(position);
        showContent(MedicationDialogContentType.MEDICATION_OPTION);
    }

    @Override
    public void addButtonPressed() {
        showContent(MedicationDialogContentType.ADD_MEDICATION);
    }

    @Override
    public void closeButtonPressed() {
        dismiss();
    }

    @Override
    public void cancelButtonPressed() {
        dismiss();
    }

    @Override
    public void backButtonPressed() {
        showPreviousContent();
    }

    /**
     * The system back key and the dialog's back control both hand off to showPreviousContent
     * instead of closing.
     */
    @Override
    public void onBackPressed() {
        showPreviousContent();
    }

    @Override
    public void editButtonPressed() {
        showContent(MedicationDialogContentType.EDIT_MEDICATION);
    }

    @Override
    public void deleteButtonPressed() {
        showContent(MedicationDialogContentType.DELETE_MEDICATION);
    }

    /**
     * Each value names one body. ADD_MEDICATION and EDIT_MEDICATION also serve as origins that
     * decide whether save adds or edits.
     */
    public enum MedicationDialogContentType {
        MEDICATION_LIST, MEDICATION_OPTION, NON_DAILY_MEDICATION, ADD_MEDICATION, EDIT_MEDICATION, SKIP_REASON, DELETE_MEDICATION
    }
}
