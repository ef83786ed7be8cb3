/*
 * Row holder for one saved mood in the dialog's list, showing the band icon, the chosen answer, an
 * optional note and the entry time. newItem inflates the row layout and looks up its child views
 * once. bind fills those views from a MoodViewDataItem and sends option-button clicks to the
 * listener with the row's adapter position.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog.Mood;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Answer;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.DialogHelper;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.StorylinesDialogListItem;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.StorylinesDialogListListener;
import com.galrelin.healthstorylines.Ui.Storylines.MoodView;
import com.galrelin.healthstorylines.Ui.Storylines.MoodViewDataItem;
import com.galrelin.healthstorylines.Ui.Storylines.StorylinesDialogListDataItem;
import com.galrelin.healthstorylines.Ui.Storylines.StorylinesHelper;

public class MoodDialogListItem extends StorylinesDialogListItem {

    private View mIcon;
    private TextView mMoodSelected;
    private TextView mMoodText;
    private TextView mMoodTime;
    private final View mOptionButton;
    private final Context mContext;

    /**
     * Private so that rows are only built through newItem, which supplies the child views.
     */
    private MoodDialogListItem(Context context, View view, View icon, TextView moodSelected, TextView moodText, TextView moodTime, View optionButton) {
        super(view);
        mContext = context;
        mIcon = icon;
        mMoodSelected = moodSelected;
        mMoodText = moodText;
        mMoodTime = moodTime;
        mOptionButton = optionButton;
    }

    /**
     * The row is inflated without attaching it; parent only supplies layout params.
     */
    public static MoodDialogListItem newItem(LayoutInflater layoutInflater, Context context, ViewGroup parent) {
        View view = layoutInflater.inflate(R.layout.mood_dialog_list_item, parent, false);
        View icon = view.findViewById(R.id.mood_icon);
        TextView moodSelected = (TextView) view.findViewById(R.id.mood_selected);
        TextView moodText = (TextView) view.findViewById(R.id.mood_text);
        TextView moodTime = (TextView) view.findViewById(R.id.time);

        View optionButton = view.findViewById(R.id.optionButton);
        return new MoodDialogListItem(context, view, icon, moodSelected, moodText, moodTime, optionButton);
    }

    @Override
    public void bind(StorylinesDialogListDataItem item, final StorylinesDialogListListener listener) {
        // A null item or one of another type leaves the row's earlier contents in place.
        if (item == null || !(item instanceof MoodViewDataItem)) {
            return;
        }

        MoodViewDataItem dataItem = (MoodViewDataItem) item;
        MoodView.Mood mood = dataItem.getMood();
        Entry moodEntry = dataItem.getMultipleChoiceEntry();
        Entry textEntry = dataItem.getTextEntry();
        Drawable drawable = StorylinesHelper.getDrawable(mood, mContext);
        mIcon.setBackground(drawable);

        // Note and answer fields are cleared when absent, so a reused row does not keep earlier
        // values.
        if (textEntry != null){
            String text = textEntry.getText();
            mMoodText.setText(text);
        } else {
            mMoodText.setText(null);
        }

        // The mood entry is dereferenced here without a check; its time string is formatted with
        // card_time_format_simple through DialogHelper.formatDate.
        String moodTimeString = moodEntry.getMeasured_at();
        String format = mContext.getString(R.string.card_time_format_simple);
        String timeString = DialogHelper.formatDate(moodTimeString, format);
        mMoodTime.setText(timeString);

        Answer answer = dataItem.getAnswer();
        if (answer != null){
            String answerText = answer.getAnswer_text();
            mMoodSelected.setText(answerText);
        } else {
            mMoodSelected.setText(null);
        }

        // Each bind replaces the earlier click listener. The position is read when the click
        // happens, so it reflects the row's current place, and a null listener makes clicks do
        // nothing.
        mOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.optionButtonPressed(getAdapterPosition());
                }
            }
        });
    }
}
