/*
 * Binds one vital-sign entry into a dialog list row. The static factory inflates the row layout,
 * looks up the value text, time text and option button, and passes them to the private
 * constructor. bind() acts only on a VitalDialogListDataItem whose entry is non-null. It writes
 * the value in the item's selected unit, or as a rounded number when no unit is given. It also
 * formats the measurement time with a string-resource pattern and makes the option button report
 * the row's adapter position to the listener.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog.vital;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.HSAPIUnitTools;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.DialogHelper;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.StorylinesDialogListItem;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.StorylinesDialogListListener;
import com.galrelin.healthstorylines.Ui.Storylines.Graph.Helpers.SmoothingGraphHelper;
import com.galrelin.healthstorylines.Ui.Storylines.StorylinesDialogListDataItem;

public class VitalDialogListItem extends StorylinesDialogListItem{

    private TextView mValue;
    private TextView mTime;
    private Context mContext;
    private View mOptionButton;

    private VitalDialogListItem(View view, TextView value, TextView time, Context context, View optionButton) {
        super(view);
        mValue = value;
        mTime = time;
        mContext = context;
        mOptionButton = optionButton;
    }

    /**
     * The parent is passed so the root gets layout params from it, but attachToRoot is false, so
     * the row is not added to the parent here.
     */
    public static VitalDialogListItem newItem(LayoutInflater layoutInflater, Context context, ViewGroup parent) {
        View view = layoutInflater.inflate(R.layout.vital_dialog_list_item, parent, false);
        View optionButton;
        optionButton = view.findViewById(R.id.optionButton);
        TextView value = (TextView) view.findViewById(R.id.value);
        TextView time = (TextView) view.findViewById(R.id.time);

        VitalDialogListItem vitalDialogListItem = new VitalDialogListItem(view, value, time, context, optionButton);

        return vitalDialogListItem;
    }

    @Override
    public void bind(final StorylinesDialogListDataItem dataItem, final StorylinesDialogListListener listener) {

        // Any other data item type, or a null entry, returns without touching the views or the
        // click listener.
        if(dataItem != null && dataItem instanceof VitalDialogListDataItem) {
            VitalDialogListDataItem vitalDialogListDataItem = (VitalDialogListDataItem) dataItem;
            Entry entry = vitalDialogListDataItem.getEntry();
            if(entry != null) {

                //set vital value
                HSAPIUnitTools.UNITS unit = vitalDialogListDataItem.getSelectedUnit();
                String unitString = null;
                if(unit != null){
                    unitString = unit.getValue();
                }

                String value;
                // A null unit or an empty unit value falls back to the raw value rounded to a
                // whole number; for example 72.6 is shown as "73".
                if(unitString != null && !unitString.isEmpty()) {
                    value = SmoothingGraphHelper.convertInString(entry, unitString);
                } else {
                    value = String.valueOf(Math.round(entry.getValue()));
                }

                mValue.setText(value);

                //show entry time
                String measuredAt = entry.getMeasured_at();
                String format = mContext.getString(R.string.card_time_format_simple);
                // The raw measured_at string is reformatted with the card_time_format_simple
                // pattern from resources.
                String time = DialogHelper.formatDate(measuredAt, format);
                mTime.setText(time);

                // A new listener replaces the old one on every bind. The position is read when the
                // click happens, so it is the row's adapter position at click time, not at bind
                // time. With a null listener the click does nothing.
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
    }
}
