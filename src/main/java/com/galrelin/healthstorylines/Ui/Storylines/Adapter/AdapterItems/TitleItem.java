/*
 * Holds a section title row whose root view is the inflated TextView itself; bind copies the data
 * item's title into it.
 */
package com.galrelin.healthstorylines.Ui.Storylines.Adapter.AdapterItems;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.DataItems.TitleDataItem;

public class TitleItem extends BaseItem{

    private final TextView mTextView;

    public TitleItem(TextView textView) {
        super(textView);
        mTextView = textView;
    }

    public static TitleItem newItem(LayoutInflater inflater, ViewGroup parent) {
        // The layout's root view must be a TextView, since the inflated view is cast to one
        // directly.
        TextView textView = (TextView) inflater.inflate(R.layout.storylines_name_header, parent, false);
        return new TitleItem(textView);
    }

    public void bind(TitleDataItem item) {
        String name = item.getTitle();
        mTextView.setText(name);
    }
}
