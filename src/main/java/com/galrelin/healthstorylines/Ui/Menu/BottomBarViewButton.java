/*
 * A compound button that inflates an icon and a notification badge into itself, sets the icon from
 * an XML attribute, and tints the icon with a configured color while selected. The badge is shown
 * only for non-blank text and is otherwise made invisible with its text cleared.
 */
package com.galrelin.healthstorylines.Ui.Menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;

public class BottomBarViewButton extends RelativeLayout {

    private Context mContext;

    /**
     * -1 marks no image; only the attribute constructor overwrites it.
     */
    private int mImageId = -1;
    private int mSelectedColor = 0;

    private ImageView mIcon;
    private TextView mNotification;


    public BottomBarViewButton(Context context) {
        super(context);

        mContext = context;

        init();
    }

    public BottomBarViewButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        TypedArray myTypedArray =  getContext().obtainStyledAttributes(attrs, R.styleable.BottomBarViewButton, 0, 0);

        // Indices 0 and 1 are positions in the BottomBarViewButton styleable array. A missing
        // attribute yields 0 rather than -1, so the check in init still passes and
        // setImageResource receives 0.
        mImageId = myTypedArray.getResourceId(0, 0);
        mSelectedColor = myTypedArray.getColor(1, 0);
        // Returns the TypedArray for reuse; it must not be read after this call.
        myTypedArray.recycle();

        init();
    }


    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }


    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // attachToRoot is true, so the inflated views become children of this button and
        // findViewById below can reach them.
        inflater.inflate(R.layout.content_bottom_bar_button, this, true);

        mIcon = (ImageView) findViewById(R.id.bottom_menu_icon);
        mNotification = (TextView) findViewById(R.id.notification_icon);

        if (mIcon !=null && mImageId != -1) {
            mIcon.setImageResource(mImageId);
        }
    }

    public void setNotification(String number) {
        // Null, empty and whitespace-only strings all hide the badge; INVISIBLE keeps its layout
        // space, so the icon does not shift.
        if (number == null || number.trim().equals("")) {
            mNotification.setVisibility(View.INVISIBLE);
            mNotification.setText("");
        } else {
            mNotification.setVisibility(View.VISIBLE);
            mNotification.setText(number);
        }
    }

    public void setNotification(int number) {
        // Zero becomes "0" and is shown, not hidden.
        setNotification(String.valueOf(number));
    }


    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        if (selected) {
            // setColorFilter(int) tints the icon with SRC_ATOP; the color defaults to 0 when the
            // attribute is absent.
            mIcon.setColorFilter(mSelectedColor);
        } else {
            mIcon.setColorFilter(null);
        }

    }
}
