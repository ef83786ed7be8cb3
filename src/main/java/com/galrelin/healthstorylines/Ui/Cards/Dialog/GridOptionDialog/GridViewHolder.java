/*
 * Holds one grid cell's TextView, colouring its text and background from a colour id with
 * selected-state variants, and exposing click and selection hooks.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog.GridOptionDialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.BaseDialog;

public class GridViewHolder extends RecyclerView.ViewHolder{

    private TextView mText;

    public GridViewHolder(View itemView) {
        super(itemView);
        mText = (TextView) itemView.findViewById(R.id.text);
    }

    public void setContent(String text, int colorId){
        mText.setText(text);
        mText.setTextColor(BaseDialog.getColorStateList(colorId, android.R.color.white, mText.getContext()));
        mText.setBackground(BaseDialog.getSelectorDrawable(colorId, mText.getContext()));

    }
    public void setClickListener(View.OnClickListener listener){
        mText.setOnClickListener(listener);
    }

    /**
     * Toggling selected switches the cell between the state-list colours and the selector drawable
     * set in setContent.
     */
    public void setSelected(boolean selected){
        mText.setSelected(selected);
    }
}
