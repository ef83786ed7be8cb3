package com.galrelin.healthstorylines.Ui.Cards.Dialog.Medication;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.Models.Native.MedicationEntry;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.DialogHelper;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.StorylinesDialogListItem;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.StorylinesDialogListListener;
import com.galrelin.healthstorylines.Ui.Storylines.StorylinesDialogListDataItem;

/**
 * Row in the medication dialog list: taken or skipped (with the reason), the time, and an option
 * button that reports the row's position.
 */
public class MedicationDialogListItem extends StorylinesDialogListItem {

    private final Context mContext;
    private final View mIcon;
    private final TextView mStatus;
    private final TextView mTime;
    private final View mOptionButton;

    private MedicationDialogListItem(Context context, View itemView) {
        super(itemView);
        mContext = context;
        mIcon = itemView.findViewById(R.id.icon);
        mStatus = (TextView) itemView.findViewById(R.id.text);
        mTime = (TextView) itemView.findViewById(R.id.time);
        mOptionButton = itemView.findViewById(R.id.optionButton);
    }

    public static MedicationDialogListItem newItem(LayoutInflater layoutInflater, Context context, ViewGroup parent) {
        View itemView = layoutInflater.inflate(R.layout.medication_dialog_list_item, parent, false);
        return new MedicationDialogListItem(context, itemView);
    }

    @Override
    public void bind(StorylinesDialogListDataItem dataItem, final StorylinesDialogListListener listener) {
        if (!(dataItem instanceof MedicationDialogListDataItem)) {
            return;
        }
        MedicationDialogListDataItem medicationDataItem = (MedicationDialogListDataItem) dataItem;
        MedicationEntry entry = medicationDataItem.getEntry();
        String name = medicationDataItem.getMedicationName();
        if (entry.isTaken()) {
            mIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.taken_icon));
            mStatus.setText(mContext.getString(R.string.storylines_taken));
        } else {
            mIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.skipped_icon));
            mStatus.setText(entry.getText() != null
                    ? String.format(mContext.getString(R.string.medication_status_format), name, entry.getText())
                    : mContext.getString(R.string.storylines_skipped));
        }
        mTime.setText(DialogHelper.formatDate(entry.getMeasured_at(), mContext.getString(R.string.card_time_format_simple)));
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
