/*
 * Horizontal row of three reminder time buttons, inflated from a layout, that reports the minute
 * value of whichever button is clicked. init gives the view its own RelativeLayout parameters so
 * it fills the parent's width with equal margins on all sides and centers vertically. It then
 * attaches one shared click listener to all three buttons. Clicks before setListener are ignored
 * entirely: the button is neither selected nor reported.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog.ReminderTimePickerDialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galrelin.healthstorylines.R;

public class ReminderTimePickerResponseView extends LinearLayout{
    ReminderTimePickerButton mMin15, mMin30, mMin60;
    ReminderTimePickerListener mListener;

    public ReminderTimePickerResponseView(Context context) {
        super(context);
        init();
    }

    public ReminderTimePickerResponseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){

        LayoutInflater.from(getContext()).inflate( R.layout.reminder_time_picker, this, true );

        setOrientation(HORIZONTAL);

        setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT );

        int margin = (int) getResources().getDimension(R.dimen.cards_time_picker_margin);

        params.setMargins(margin, margin, margin, margin);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        setLayoutParams(params);

        // These casts require the layout to declare these ids as ReminderTimePickerButton; any
        // other view type fails here with a ClassCastException.
        mMin15 = (ReminderTimePickerButton) findViewById(R.id.min15);
        mMin30 = (ReminderTimePickerButton) findViewById(R.id.min30);
        mMin60 = (ReminderTimePickerButton) findViewById(R.id.min60);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null) {
                    // Marks the clicked button selected, which keeps its highlight colors, before
                    // passing its minute value on.
                    v.setSelected(true);
                    mListener.onTimeSelected(((ReminderTimePickerButton) v).getTime());
                }
            }
        };

        mMin15.setOnClickListener(onClickListener);
        mMin30.setOnClickListener(onClickListener);
        mMin60.setOnClickListener(onClickListener);
    }


    public interface ReminderTimePickerListener{
        void onTimeSelected(int time);
    }

    public void setListener(ReminderTimePickerListener listener){
        mListener = listener;
    }
}
