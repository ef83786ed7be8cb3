/*
 * Draws the menu button as a grid of dots rather than an icon. A notification count fills the
 * first N dots in row-major order; when selected, the button draws a full background and paints
 * every dot in the selected color. The count is set through setNotification(int), which triggers a
 * redraw, while the string form is rejected.
 */
package com.galrelin.healthstorylines.Ui.Menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.galrelin.healthstorylines.R;

public class MenuBottomBarViewButton extends BottomBarViewButton {

    /**
     * Number of filled dots: zero or negative fills none, and any value at or above the grid size
     * fills all of them.
     */
    private int mNotificationNum = 0;


    /**
     * These paints are allocated once and reused; their colors and styles are reset on every
     * onDraw.
     */
    Paint paint = new Paint();
    Paint paintFill = new Paint();
    Paint paintFillSelected = new Paint();
    Paint backgroundPaint = new Paint();



    Rect rect = new Rect();

    public MenuBottomBarViewButton(Context context) {
        super(context);
    }

    public MenuBottomBarViewButton(Context context, AttributeSet attrs) {
        super(context, attrs);

    }


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		float w = canvas.getWidth();
		float h = canvas.getHeight();
		// Sizing example: with w=200 and h=100, max is 80, radius is 4.8 and strokeWidth is 3.36.
		float max = Math.min(w, h) * 0.8f;
		
		float radius = max * 0.06f;
		float strokeWidth = radius * 0.7f;

		paint.setColor(ContextCompat.getColor(getContext(), R.color.menu_icon_color));
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Style.STROKE);
        paint.setAntiAlias(true);

        paintFill.setColor(ContextCompat.getColor(getContext(), R.color.menu_icon_fill_color));
		paintFill.setStrokeWidth(strokeWidth);
		paintFill.setStyle(Style.FILL_AND_STROKE);
        paintFill.setAntiAlias(true);


		paintFillSelected.setColor(getResources().getColor(R.color.menu_icon_selected_color));
		paintFillSelected.setStrokeWidth(strokeWidth);
		paintFillSelected.setStyle(Style.FILL_AND_STROKE);
        paintFillSelected.setAntiAlias(true);


        if (isSelected()) {
            backgroundPaint.setColor(getResources().getColor(R.color.menu_icon_background_selected_color));
            backgroundPaint.setStyle(Style.FILL);

            rect.left = 0;
            rect.right = canvas.getWidth();
            rect.top = 0;
            rect.bottom = canvas.getHeight();

            canvas.drawRect(rect, backgroundPaint);
        }

        // grid of dots; the first mNotificationNum dots are drawn filled
        int itemNumCol  = getResources().getInteger(R.integer.menu_item_number);
        // A column count of 3 gives a 3x3 grid; any other count gives that many columns over 2
        // rows, with max scaled by 1.5 so the grid spans wider.
        int itemNumRow = 2;
        if (itemNumCol == 3) {
            itemNumRow = itemNumCol;
        }


        if (itemNumCol != 3) {
            max *= 1.5f;
        }


        // Each axis has count+1 equal gaps. With 3 columns, max=80, w=200 and h=100, interval is
        // 20, giving x at 80, 100, 120 and y at 30, 50, 70.
        float interval = max / (itemNumCol + 1);

        for (int i=0; i<itemNumCol; i++) {
            for (int j=0; j<itemNumRow; j++) {
                float x = (w - (itemNumCol + 1) * interval)/2.0f + interval * (i+1);
                float y = (h - (itemNumRow + 1) * interval)/2.0f + interval * (j+1);

                // While selected, the count is ignored and every dot is drawn filled in the
                // selected color.
                if (isSelected()) {
                    canvas.drawCircle(x, y, radius, paintFillSelected);
                } else {
                    // Row-major index: with 3 columns and a count of 4, all of row 0 plus the
                    // first dot of row 1 are filled.
                    int index = i + j * itemNumCol;
                    if (index < mNotificationNum) {
                        canvas.drawCircle(x, y, radius, paintFill);
                    } else {
                        canvas.drawCircle(x, y, radius, paint);
                    }
                }
            }

        }

	}

    @Override
    public void setNotification(String number) {
        // The menu button shows only a count, so the string form always throws.
        throw new UnsupportedOperationException("setNotification string not supported for menu button");
    }

    @Override
    public void setNotification(int number) {
        mNotificationNum = number;

        // invalidate schedules onDraw, which reads mNotificationNum to fill the dots.
        invalidate();
    }

}
