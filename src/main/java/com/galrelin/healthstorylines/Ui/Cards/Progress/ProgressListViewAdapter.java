/*
 * Binds the flattened ProgressListItem rows from ProgressListView to two kinds of RecyclerView
 * holders: both header types share the section header layout and all other types share the row
 * layout. Binding reads each row's ViewType to pick its text, icon, tint and symptom score.
 * Medication reminder times and skip reasons are formatted with string resources from the given
 * context.
 */
package com.galrelin.healthstorylines.Ui.Cards.Progress;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.HSAPITools;
import com.galrelin.healthstorylines.Sync.Models.Native.MedicationEntry;
import com.galrelin.healthstorylines.Ui.Cards.CardsHelper;

import hirondelle.date4j.DateTime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ProgressListViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private List<ProgressListView.ProgressListItem> mProgressListItems;
    /**
     * Internal view-type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private final int LIST_HEADER = 1;
    private final int LIST_ROW = 2;
    private final Context mContext;

    public ProgressListViewAdapter(List<ProgressListView.ProgressListItem> progressListItems, Context context){
        mProgressListItems = progressListItems;
        mContext = context;
    }

    @Override
    public int getItemViewType(int position) {
        ProgressListView.ViewType viewType = mProgressListItems.get(position).mType;
        int type;
        switch (viewType){
            case HEADER:
            case MEDICATION_HEADER:
                type = LIST_HEADER;
                break;
            default:
                type = LIST_ROW;
                break;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewItem;
        switch (viewType){
            case LIST_HEADER:
                viewItem = new SectionHeaderItem(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.progress_list_section_header, parent, false));
                break;
            default:
                viewItem = new ListItem(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.progress_list_item, parent, false));
                break;
        }
        return viewItem;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProgressListView.ProgressListItem progressListItem = mProgressListItems.get(position);
        String text = "";
        if(holder instanceof SectionHeaderItem){
            SectionHeaderItem sectionHeaderItem = (SectionHeaderItem)holder;
            text = progressListItem.mText;
            if(progressListItem.mType == ProgressListView.ViewType.MEDICATION_HEADER){
                // -1 marks the no-reminder section; any other value is a reminder time that is
                // formatted and appended after the title.
                if(progressListItem.mMedicationTime != -1){
                    text += getMedicationTimeFormat(progressListItem.mMedicationTime);
                }else{
                    text += " " + mContext.getResources().getString(R.string.no_reminder);
                }
            }
            sectionHeaderItem.setName(text);
            sectionHeaderItem.setBackgroundColor(progressListItem.mHeaderBackgroundColor);
        } else if (holder instanceof ListItem) {
            ListItem viewItem = (ListItem) holder;
            // These defaults mean no symptom score, no icon and no tint; each case overrides only
            // what its row type shows.
            int symptomValue = -1;
            int iconRsId = 0;
            int colorFilterId = -1;
            switch (progressListItem.mType){
                case SYMPTOM:
                    text = progressListItem.mText;
                    symptomValue = progressListItem.mSymptomValue;
                    break;
                case MEDICATION:
                    // Any status other than TAKEN is shown as skipped, with the reason appended
                    // when one is present.
                    if(progressListItem.mMedicationStatus == MedicationEntry.MedicationEntryStatus.TAKEN){
                        text = progressListItem.mText;
                        iconRsId = R.drawable.taken_icon;
                        colorFilterId = R.color.medication_taken;
                    }else{
                        text = getMedicationSkipReasonFormat(progressListItem.mText, progressListItem.mMedicationSkipReason);
                        iconRsId = R.drawable.skipped_icon;
                        colorFilterId = R.color.medication_skip;
                    }
                    break;
                case MOOD:
                    text = progressListItem.mText;
                    // Neutral is detected by comparing the lower-cased answer text with a
                    // localized string, and it takes priority over the isPositive flag computed in
                    // ProgressListView.
                    if(progressListItem.mText.toLowerCase().equals(mContext.getString(R.string.mood_neutral_lower_case))){
                        iconRsId = R.drawable.neutral_circle;
                    }else if(progressListItem.isPositive){
                        iconRsId = R.drawable.mood_positive_circle;
                    }else{
                        iconRsId = R.drawable.mood_negative_circle;
                    }
                default:
                    break;
            }
            // Rows without a time, such as medications under a timed header, get an empty string.
            viewItem.setTime(progressListItem.mTime != null ? progressListItem.mTime : "");
            viewItem.setText(text);
            viewItem.setIcon(iconRsId);
            viewItem.setIconColorFilter(colorFilterId);
            // Only symptom rows set a score, and its colour comes from CardsHelper.getColor; other
            // rows clear the score text so a recycled holder shows none.
            if(symptomValue != -1){
                viewItem.setSymptomValue(String.valueOf(symptomValue));
                viewItem.setSymptomColor(CardsHelper.getColor(symptomValue, 10, true, mContext));
            }else{
                viewItem.setSymptomValue("");
            }

        }
    }

    @Override
    public int getItemCount() {
        return mProgressListItems.size();
    }

    /**
     * Turns an integer reminder time into display text: HSAPITools.parseTime reads its decimal
     * string, the hour and minute are copied onto the current date, and the result is formatted
     * with the card_time_format pattern in the default locale. The leading space lets the caller
     * append the result directly to the header title.
     */
    private String getMedicationTimeFormat(int time){
        DateTime scheduledTime = HSAPITools.parseTime(String.valueOf(time));
        Date timeDate = new Date();
        timeDate.setHours(scheduledTime.getHour());
        timeDate.setMinutes(scheduledTime.getMinute());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(mContext.getResources().getString(R.string.card_time_format), Locale.getDefault());
        return " " + simpleDateFormat.format(timeDate);
    }

    /**
     * With a reason, the medication_status_format resource receives the name and the reason as its
     * two arguments; with a null reason only the name is shown.
     */
    private String getMedicationSkipReasonFormat(String name, String reason){
        String formattedMedicationStatus;
        if(reason != null){
            String format = mContext.getResources().getString(R.string.medication_status_format);
            formattedMedicationStatus = String.format(format, name, reason);
        }else{
            formattedMedicationStatus = name;
        }
        return formattedMedicationStatus;
    }
}
