/*
 * Draws a circular reminder button whose outer arc shows a minute count as a share of a full hour.
 * The minute value comes from the first styleable attribute when inflated from XML and is
 * otherwise 0. init writes that value into the inflated label and sets up the colors and paints.
 * onDraw paints a light gray ring and then a highlight arc of mTime * 6 degrees starting at the
 * top. Touching or selecting the button swaps both paint colors to white and redraws, and
 * releasing or deselecting restores them.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog.ReminderTimePickerDialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Ui.Cards.CardSelectorDrawable;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.BaseDialog;

public class ReminderTimePickerButton extends RelativeLayout implements View.OnTouchListener{
    private int mTime = 0;
    private TextView mTextViewTime;
    private Paint mPaintColorHighLight = new Paint();
    private Paint mPaint = new Paint();
    private Path mPath = new Path();
    private RectF mRectF = new RectF();

    public ReminderTimePickerButton(Context context) {
        super(context);
        init();
    }

    public ReminderTimePickerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.ReminderTimePickerButton, 0, 0);
        // Read before init runs, so the label text and the arc both use the XML minute value.
        mTime = a.getInt(0, 0);
        a.recycle();
        init();
    }

    private void init(){

        LayoutInflater.from(getContext()).inflate(R.layout.time_picker_button, this, true);

        mTextViewTime = (TextView) findViewById(R.id.time);

        String format = getContext().getString(R.string.reminder_time_string);

        String timeText = String.format(format, String.valueOf(mTime));

        mTextViewTime.setText(timeText);


        setOnTouchListener(this);
        mTextViewTime.setTextColor(BaseDialog.getColorStateList(R.color.tool_color_3, android.R.color.white, getContext()));
        setBackground(new CardSelectorDrawable(R.color.tool_color_3, android.R.color.white, R.drawable.circle_white, getContext()));
        mPaintColorHighLight.setColor(ContextCompat.getColor(getContext(), R.color.tool_color_3));
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.light_gray));
        setGravity(Gravity.CENTER);
    }


    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Despite their names these hold the full canvas width and height; the circle centre is
        // taken as half of each below.
        int centerX = canvas.getWidth();
        int centerY = canvas.getHeight();

        // Integer division happens before the float conversion: a 100 px tall canvas gives a 5 px
        // stroke, and a 59 px one gives 2.
        float strokeWidth = centerY / 20;

        // Insets the arc bounds by two stroke widths on every side so the thick stroke stays
        // inside the canvas.
        mRectF.left = strokeWidth * 2;
        mRectF.top = strokeWidth * 2;

        mRectF.right = centerX - strokeWidth * 2;
        mRectF.bottom = centerY - strokeWidth * 2;

        mPaintColorHighLight.setStyle(Paint.Style.STROKE);
        mPaintColorHighLight.setStrokeWidth( strokeWidth );
        mPaintColorHighLight.setAntiAlias(true);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth( strokeWidth / 2 );
        mPaint.setAntiAlias(true);

        // The gray ring uses half the highlight stroke width and a radius of half the arc bounds'
        // height, so it sits under the arc.
        canvas.drawCircle( centerX/2, centerY/2, (float)mRectF.height()/2, mPaint);

        mPath.reset();
        // Starts at -90 degrees, straight up, and sweeps clockwise 6 degrees per minute: 15 gives
        // 90, 30 gives 180, and 60 gives a full circle.
        mPath.addArc(mRectF, -90, mTime * 6);

        canvas.drawPath(mPath, mPaintColorHighLight);
    }


    public int getTime(){
        return mTime;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {


        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                pressed(true);
                break;

            case MotionEvent.ACTION_MOVE:
                pressed(true);
                break;

            // ACTION_UP, ACTION_CANCEL and every other action restore the idle colors.
            default:
                pressed(false);
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling and click
        // listener still run.
        return false;
    }

    private void pressed(boolean pressed){
        mPaintColorHighLight.setColor(ContextCompat.getColor(getContext(), (pressed) ? android.R.color.white : R.color.tool_color_3));
        mPaint.setColor(ContextCompat.getColor(getContext(), (!pressed) ? R.color.light_gray : android.R.color.white));
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Selection uses the same white colors as a press, so a selected button keeps that look
        // even after a touch release has reset it.
        pressed(selected);
    }
}
