/*
 * View holder for a progress list row. The time, text, icon and symptom value views are looked up
 * once in the constructor, and each setter writes to one of them.
 */
package com.galrelin.healthstorylines.Ui.Cards.Progress;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;

public class ListItem extends RecyclerView.ViewHolder{

    private TextView mTime;
    private TextView mText;
    private ImageView mIcon;
    private TextView mSymptomValue;
    private View mView;

    public ListItem(View view) {
        super(view);
        mView = view;
        mTime = (TextView)view.findViewById(R.id.time);
        mText = (TextView)view.findViewById(R.id.text);
        mIcon = (ImageView)view.findViewById(R.id.icon);
        mSymptomValue = (TextView)view.findViewById(R.id.symptomValue);
    }

    public void setText(String text){
        mText.setText(text);
    }

    public void setIcon(int icon){
        mIcon.setImageResource(icon);
    }

    /**
     * iconTint is a color resource id, with -1 meaning none. In that case the color stays 0, which
     * is fully transparent, so the filter leaves the icon's own colors visible.
     */
    public void setIconColorFilter(int iconTint){
        int color= 0;
        if(iconTint != -1){
            color = ContextCompat.getColor(mView.getContext(), iconTint);
        }
        mIcon.setColorFilter(color);

    }
    public void setSymptomValue(String value){
        mSymptomValue.setText(value);
    }

    /**
     * Takes an already resolved color int, not a resource id, unlike setIconColorFilter.
     */
    public void setSymptomColor(int color){
        mSymptomValue.setTextColor(color);
    }

    public void setTime(String time){
        mTime.setText(time);
    }
}
