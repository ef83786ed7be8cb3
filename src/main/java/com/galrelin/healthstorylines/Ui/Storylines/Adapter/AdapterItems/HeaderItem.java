package com.galrelin.healthstorylines.Ui.Storylines.Adapter.AdapterItems;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.DataItems.HeaderDataItem;

public class HeaderItem extends BaseItem {

    private final TextView mTextView;

    /**
     * Constructor for the item.
     *
     * @param textView the header text view.
     */
    public HeaderItem( TextView textView) {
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
    public static HeaderItem newItem( LayoutInflater inflater, ViewGroup parent) {
        TextView view = (TextView) inflater.inflate(R.layout.storylines_header, parent, false);
        return new HeaderItem(view);
    }

    /**
     * Binds the data to the item. Sets the text and the background.
     *
     * @param data the data to bind.
     */
    public void bind( HeaderDataItem data) {
        String string = data.getHeaderName();
        int colorResource = data.getColorResource();
        mTextView.setText(string);
        mTextView.setBackgroundResource(colorResource);
    }
}
