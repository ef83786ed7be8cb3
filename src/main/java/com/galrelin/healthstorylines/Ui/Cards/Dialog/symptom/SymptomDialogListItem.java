/*
 * Draws one symptom entry as a list row: a bar sized from the entry, its rounded value, and its
 * measured time in the simple card time format. newItem inflates the layout and finds the child
 * views once, handing them to the private constructor. bind then fills those views for each data
 * item and wires the option button to report the row's adapter position.
 * SymptomDialog.optionButtonPressed resolves that position against its entry list.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog.symptom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.DialogHelper;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.StorylinesDialogListItem;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.StorylinesDialogListListener;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.AdapterItems.SymptomItem;
import com.galrelin.healthstorylines.Ui.Storylines.StorylinesDialogListDataItem;

public class SymptomDialogListItem extends StorylinesDialogListItem {

    private final TextView mSymptomValue;
    private final TextView mSymptomTime;
    private final View mSymptomBar;
    private final View mOptionButton;
    private final Context mContext;

    private SymptomDialogListItem(Context context, View itemView, View symptomBar,
                                  TextView symptomValue, TextView symptomTime, View optionButton) {
        super(itemView);
        mContext = context;
        mSymptomBar = symptomBar;
        mSymptomValue = symptomValue;
        mSymptomTime = symptomTime;
        mOptionButton = optionButton;
    }

    /**
     * The only way to create a row. The bar is tagged through SymptomItem once here, before any
     * bind sizes it.
     */
    public static SymptomDialogListItem newItem(LayoutInflater layoutInflater, Context context,
                                                ViewGroup parent) {
        View itemView = layoutInflater.inflate(R.layout.symptom_dialog_list_item, parent, false);
        View symptomBar = itemView.findViewById(R.id.firstBar);
        View optionButton = itemView.findViewById(R.id.optionButton);
        SymptomItem.setBarTag(symptomBar);
        TextView symptomValue = (TextView)itemView.findViewById(R.id.symptomValue);
        TextView symptomTime = (TextView)itemView.findViewById(R.id.time);
        return new SymptomDialogListItem(context, itemView, symptomBar, symptomValue, symptomTime,
                optionButton);
    }

    @Override
    public void bind(StorylinesDialogListDataItem dataItem, final StorylinesDialogListListener listener) {
        // A null item or a different kind of item is ignored, so the row keeps whatever it showed
        // before.
        if(dataItem == null || !(dataItem instanceof SymptomDialogListDataItem)) {
            return;
        }

        SymptomDialogListDataItem symptomDataItem = (SymptomDialogListDataItem)dataItem;
        Entry symptomEntry = symptomDataItem.getEntry();
        SymptomItem.setSymptomBarHeight(mSymptomBar, symptomEntry, mContext);
        // Rounds half up before display, so a stored 6.5 shows as 7.
        int value = (int)Math.round(symptomEntry.getValue());
        mSymptomValue.setText(String.valueOf(value));
        String measured_at = symptomEntry.getMeasured_at();
        String dateFormatString = mContext.getString(R.string.card_time_format_simple);
        String formattedDate = DialogHelper.formatDate(measured_at, dateFormatString);
        mSymptomTime.setText(formattedDate);
        // A new listener replaces the old one on each bind. It reads the position at click time,
        // so a row that has moved still reports its current place.
        mOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.optionButtonPressed(getAdapterPosition());
                }
            }
        });
    }
}
