/*
 * Shows a symptom dialog under a shared header and swaps its body among a list of the day's
 * entries, an add/edit slider, an option view for one entry, and a yes/no delete confirmation.
 * setContent must run before showContent, because showContent does nothing while the objective or
 * date string is missing. Tapping a row's option button stores that entry in mSelectedEntry, and
 * the option, edit and delete views then read it. The slider and yes/no callbacks save, update or
 * delete through the sync helpers, record an analytics event and dismiss, while back navigation
 * returns to the previous body.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog.symptom;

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
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.Sync.Models.Native.SymptomEntry;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.Medication.YesNoViewListener;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.Medication.YesNoViewManager;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.StorylinesDialog;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.StorylinesDialogListListener;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.StorylinesDialogListManager;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.StorylinesDialogOptionListener;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.StorylinesDialogOptionViewManager;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.StorylinesHeaderDialog;
import com.galrelin.healthstorylines.Ui.SymptomDialogSliderListener;
import com.galrelin.healthstorylines.Ui.SymptomsSliderManager;

import java.util.ArrayList;
import java.util.List;

public class SymptomDialog extends StorylinesHeaderDialog implements SymptomDialogSliderListener,
        StorylinesDialogListListener
        , View.OnClickListener, StorylinesDialogOptionListener, YesNoViewListener {

    private final Context mContext;
    private Objective mSymptomObjective;
    private String mDateString;
    private String mSymptomName;
    /**
     * Set only by optionButtonPressed, so it stays null until a row is tapped, and showContent
     * refuses the option, edit and delete views before then.
     */
    private Entry mSelectedEntry;
    /**
     * Null when the three-argument setContent was used, in which case the list view is refused.
     */
    private List<Entry> mEntries;

    public SymptomDialog(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Leaves the entry list null, so only the add view can follow this form.
     */
    public void setContent(Objective symptomObjective, String symptomName,
                           String dateString) {
        setContent(symptomObjective, symptomName, dateString, null);
    }

    /**
     * Stores the inputs and fills the header's date and title, but shows no body; showContent must
     * be called afterwards.
     */
    public void setContent(Objective symptomObjective, String symptomName,
                           String dateString, List<Entry> entries) {
        mSymptomName = symptomName;
        mDateString = dateString;
        mSymptomObjective = symptomObjective;
        mEntries = entries;
        setDate(dateString, mContext);
        String symptomHeaderString = mContext.getString(R.string.storylines_daily_symptoms_header);
        setHeader(symptomHeaderString);
    }

    public void showContent(SymptomDialogContentType type) {
        boolean isEntryInvalid = mEntries == null || mEntries.isEmpty();
        boolean isDateInvalid = mDateString == null || mDateString.isEmpty();
        // The list needs entries; option, edit and delete need a selected entry
        if (type == SymptomDialogContentType.SYMPTOM_LIST && isEntryInvalid ||
                (mSelectedEntry == null && (type == SymptomDialogContentType.SYMPTOM_OPTION ||
                type == SymptomDialogContentType.EDIT_SYMPTOM || type == SymptomDialogContentType.DELETE_SYMPTOM))) {
            return;
        }

        // Every type also needs the objective and a non-empty date, and the add path passes both
        // to saveDailyResponse.
        if (mSymptomObjective == null || isDateInvalid) {
            return;
        }

        View view = getViewByType(type);
        showContent(view);
    }

    @Override
    protected int getHeaderBackground() {
        return R.drawable.dialog_symptom_header_background;
    }

    /**
     * Each view is inflated against the main container with attachToRoot false, so it gets that
     * parent's layout params without being added here; showContent(View) receives it.
     */
    private View getViewByType(SymptomDialogContentType type) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        ViewGroup parent = (ViewGroup) findViewById(R.id.storylines_dialog_main_container);
        View view = null;
        switch (type) {
            case ADD_SYMPTOM:
            case EDIT_SYMPTOM:
                view = layoutInflater.inflate(R.layout.dialog_add_symptom, parent, false);
                // Add and edit share one layout, and the type is passed on so the slider callback
                // can tell onSymptomValueSelected which one fired.
                SymptomsSliderManager.manageStorylinesDialogSlider(view, mContext, mSymptomName,
                        this, this, type);
                break;
            case SYMPTOM_LIST:
                view = layoutInflater.inflate(R.layout.storylines_symptom_dialog_list, parent,
                        false);
                List<SymptomDialogListDataItem> dataList = getSymptomData(mEntries, mSymptomName);
                // The add button appears only when the dialog's date is today, as judged by
                // StorylinesDialog.isToday.
                boolean showAddButton = StorylinesDialog.isToday(mDateString);
                StorylinesDialogListManager.initializeListWithTitle(showAddButton, mSymptomName,
                        mContext, view, this, dataList);
                break;
            case SYMPTOM_OPTION:
                view = layoutInflater.inflate(R.layout.storylines_symptom_dialog_option, parent,
                        false);
                // The cast truncates, so a stored 6.7 shows as 6 with an orange circle here, while
                // the list row rounds it to 7.
                int symptomValue = (int) mSelectedEntry.getValue();
                Drawable drawable = getDrawable(symptomValue, mContext);
                StorylinesDialogOptionViewManager.initializeWithValue(view, drawable,
                        mSymptomName, this, String.valueOf(symptomValue));
                break;
            case DELETE_SYMPTOM:
                view = layoutInflater.inflate(R.layout.yes_no_symptom_layout, parent, false);
                String message = mContext.getString(R.string.delete_medication_message);
                YesNoViewManager.initialize(SymptomDialogContentType.DELETE_SYMPTOM, view, message,
                        mSymptomName, this);
                break;
        }
        return view;
    }

    /**
     * Picks the circle by band: up to 3 gives green, 4 to 6 gives orange, and anything higher
     * gives red. For example, 5 maps to orange and 7 to red, while zero and negative values fall
     * into green.
     */
    private static Drawable getDrawable(int symptomValue, Context context) {
        Drawable drawable;
        if (symptomValue <= 3) {
            drawable = ContextCompat.getDrawable(context, R.drawable.circle_green_filled);
        } else if (symptomValue <= 6) {
            drawable = ContextCompat.getDrawable(context, R.drawable.circle_orange_filled);
        } else {
            drawable = ContextCompat.getDrawable(context, R.drawable.circle_red_filled);
        }
        return drawable;
    }

    @Override
    public void onSymptomValueSelected(SymptomDialogContentType type, int value) {
        if(type == SymptomDialogContentType.ADD_SYMPTOM) {
            String eventType = mContext.getString(R.string.analytics_ms_symptom_add);
            AndroidApplication.trackMixPanelEvent(eventType);
            SymptomEntry entry = new SymptomEntry(mSymptomObjective, value);
            ResponseSyncHelper.saveDailyResponse(mContext, mSymptomObjective, entry, mDateString);
        } else if(type == SymptomDialogContentType.EDIT_SYMPTOM) {
            String eventType = mContext.getString(R.string.analytics_ms_edit_entry_symptom);
            AndroidApplication.trackMixPanelEvent(eventType);
            editEntry(mSelectedEntry, value);
        }
        dismiss();
    }

    /**
     * Records the same close event as onClick before dismissing.
     */
    @Override public void closeButtonPressed() {
        String eventType = mContext.getString(R.string.analytics_ms_symptom_close);
        AndroidApplication.trackMixPanelEvent(eventType);
        dismiss();
    }

    /**
     * The back key steps to the previous body instead of closing the dialog.
     */
    @Override
    public void onBackPressed() {
        showPreviousContent();
    }

    /**
     * Returns null for a null or empty list. Null elements are skipped, so the result can be
     * shorter than the input.
     */
    private List<SymptomDialogListDataItem> getSymptomData(List<Entry> entries, String symptomName) {
        if(entries == null || entries.isEmpty()) {
            return null;
        }

        List<SymptomDialogListDataItem> dataItems = new ArrayList<>();
        for(Entry entry : entries) {
            if(entry != null) {
                SymptomDialogListDataItem dataItem = new SymptomDialogListDataItem(entry, symptomName);
                dataItems.add(dataItem);
            }
        }
        return dataItems;
    }

    @Override
    public void optionButtonPressed(int index) {
        // The index is the tapped row's adapter position and is looked up directly in mEntries, so
        // out-of-range values such as -1 are dropped here.
        if(mEntries == null || mEntries.isEmpty() || index >= mEntries.size() || index < 0) {
            return;
        }
        String eventType = mContext.getString(R.string.analytics_ms_date_detail_option_symptom);
        AndroidApplication.trackMixPanelEvent(eventType);
        mSelectedEntry = mEntries.get(index);
        showContent(SymptomDialogContentType.SYMPTOM_OPTION);
    }

    @Override
    public void addButtonPressed() {
        showContent(SymptomDialogContentType.ADD_SYMPTOM);
    }

    @Override public void onClick(View v) {
        String eventType = mContext.getString(R.string.analytics_ms_symptom_close);
        AndroidApplication.trackMixPanelEvent(eventType);
        dismiss();
    }

    @Override public void backButtonPressed() {
        showPreviousContent();
    }

    @Override public void editButtonPressed() {
        showContent(SymptomDialogContentType.EDIT_SYMPTOM);
    }

    @Override public void deleteButtonPressed() {
        showContent(SymptomDialogContentType.DELETE_SYMPTOM);
    }

    /**
     * Deletes only when the confirmation carried a SymptomDialogContentType, which the delete view
     * passes in; the dialog closes either way.
     */
    @Override public void yesButtonPressed(Object contentType) {
        if(contentType instanceof SymptomDialogContentType) {
            String eventType = mContext.getString(R.string.analytics_ms_delete_entry_symptom);
            AndroidApplication.trackMixPanelEvent(eventType);
            deleteEntry(mSelectedEntry);
        }
        dismiss();
    }

    @Override public void noButtonPressed(Object contentType) {
        dismiss();
    }

    /**
     * Changes the Entry in place, which is the same object held in mEntries, and then stores the
     * change through EntrySyncHelper.
     */
    private void editEntry(Entry entryToEdit, int value) {
        entryToEdit.setValue(value);
        EntrySyncHelper.updateEntry(mContext, entryToEdit);
    }

    private void deleteEntry(Entry entryToDelete) {
        if(entryToDelete != null) {
            EntrySyncHelper.deleteEntry(mContext, entryToDelete);
        }
    }

    /**
     * The kinds of body the dialog can show, and the value passed through the slider and yes/no
     * views back to this dialog.
     */
    public enum SymptomDialogContentType{
        ADD_SYMPTOM, EDIT_SYMPTOM, SYMPTOM_OPTION, SYMPTOM_LIST, DELETE_SYMPTOM
    }
}
