package com.galrelin.healthstorylines.Ui.Storylines.Adapter.AdapterItems;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;

public class ArchivedTitleItem extends TitleItem {

    /**
     * Constructor for the item.
     *
     * @param textView the title text view.
     */
    public ArchivedTitleItem( TextView textView) {
        super(textView);
    }

    /**
     * Static factory method for the item.
     *
     * @param inflater the layout inflater.
     * @param parent the parent view for the item.
     * @return new item.
     */
    public static ArchivedTitleItem newItem( LayoutInflater inflater, ViewGroup parent) {
        TextView view = (TextView) inflater.inflate(R.layout.storylines_name_header, parent, false);
        return new ArchivedTitleItem(view);
    }
}
