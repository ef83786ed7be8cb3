/*
 * Holds a list section header's title view and lets the adapter set its text and background
 * colour.
 */
package com.galrelin.healthstorylines.Ui.Cards.Progress;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;

public class SectionHeaderItem extends RecyclerView.ViewHolder {
    private TextView mName;
    private View mView;
    public SectionHeaderItem(View itemView) {
        super(itemView);
        mView = itemView;
        mName = (TextView) itemView.findViewById(R.id.text);
    }

    /**
     * Takes a colour resource id, not a colour value, and resolves it against the view's context.
     */
    public void setBackgroundColor(int bgColor){
        mView.setBackgroundColor(ContextCompat.getColor(mView.getContext(), bgColor));
    }

    public void setName(String name){mName.setText(name);}
}
