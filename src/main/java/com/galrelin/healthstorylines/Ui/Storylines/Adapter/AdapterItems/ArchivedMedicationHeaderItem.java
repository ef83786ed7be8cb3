package com.galrelin.healthstorylines.Ui.Storylines.Adapter.AdapterItems;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.DataItems.ArchivedMedicationHeaderDataItem;

public class ArchivedMedicationHeaderItem extends BaseItem {

    private final TextView mTextView;

    /**
     * Constructor for the item.
     *
     * @param textView the header text view.
     */
    public ArchivedMedicationHeaderItem( TextView textView) {
        super(textView);
        this.mTextView = textView;
    }

    /**
     * Static factory method for the item.
     *
     * @param inflater the layout inflater.
     * @param parent the parent view for the item.
     * @return new item.
     */
    public static ArchivedMedicationHeaderItem newItem( LayoutInflater inflater, ViewGroup parent) {
        TextView view = (TextView) inflater.inflate(R.layout.storylines_archived_medication_header, parent, false);
        return new ArchivedMedicationHeaderItem(view);
    }

    /**
     * Binds the data to the item. Sets the text.
     *
     * @param data the data to bind.
     */
    public void bind( ArchivedMedicationHeaderDataItem data) {
        String string = data.getHeaderName();
        mTextView.setText(string);
    }
}
