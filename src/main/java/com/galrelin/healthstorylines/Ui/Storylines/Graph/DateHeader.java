/*
 * Draws a header row of day columns, each with a short date above a weekday name, for consecutive
 * days ending numDaysAgo days before today. setupUi fills two parallel string lists and builds the
 * paints. onDraw then sizes the columns from the view width, fills the background, and draws the
 * dividers and each column's text. Finally it repaints the last column in the selected colour,
 * with an underline bar, when that column's date text matches the current date's. onDraw sets the
 * cellWidth and leftMargin fields and the drawing helpers read them, so those helpers only place
 * things correctly during or after a draw.
 */
package com.galrelin.healthstorylines.Ui.Storylines.Graph;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Ui.Storylines.utils.DateTimeUtils;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public class DateHeader extends View {

    private static final String DAY_FORMAT = "WWW";
    /**
     * onDraw also uses this pattern to format the current date, so the highlight check compares
     * strings built the same way.
     */
    private static final String DATE_FORMAT = "MMM D";
    //the horizontal margin on each side, as a fraction of the width
    private static final float LEFT_RIGHT_MARGIN = 0.0f;

    //the fraction of the height the vertical dividers span, centred vertically
    private static final float DIVIDER_HEIGHT = 0.5f;
    /**
     * Stroke width, in pixels, of the underline bar under the highlighted column.
     */
    private static final float SELECTED_TAB_INDICATOR_HEIGHT = 16f;
    /**
     * Column count used when no XML attribute or setDays call supplies another.
     */
    private static final int DEFAULT_NUM_DAYS = 5;

    //how many days before today the last column shows
    private static final int DEFAULT_NUM_DAYS_AGO = 0;
    /**
     * Vertical centre lines of the date text and the weekday text, as fractions of the view
     * height: a third and two thirds of the way down.
     */
    private static final float DATE_POSITION = 0.33333333333f;
    private static final float DAY_POSITION = 0.66666666666f;
    private Paint mTextPaint;
    private Paint mHeaderAreaPaint;
    private Paint mBorderPaint;
    /**
     * Reused on every draw to cover the whole view for the background fill.
     */
    private Rect mHeaderArea;
    private int mNumDays = DEFAULT_NUM_DAYS;
    private int mNumDaysAgo = DEFAULT_NUM_DAYS_AGO;

    /**
     * Parallel lists indexed by column, oldest day first; setupUi rebuilds both, and onDraw
     * expects each to hold mNumDays items.
     */
    private ArrayList<String> mDates = new ArrayList<>();
    private ArrayList<String> mDays = new ArrayList<>();


    /**
     * setupUi resets these colours to resource values, so colours passed to the public setters are
     * lost on the next setDays call.
     */
    private int dateTextColor;
    private int dayTextColor;
    private int tabSelectedColor;

    /**
     * Uses the defaults: five columns ending today.
     */
    public DateHeader(Context context) {
        super(context);
        setupUi(getTodayDateTime(), mNumDays, mNumDaysAgo);
    }


    public DateHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Load attributes
        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.DateHeader);

        // Only attributes set in XML are visited; the index is the attribute's position in the
        // DateHeader styleable, with 0 setting the column count, 1 the days-ago offset, and any
        // other index ignored.
        final int N = attributes.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = attributes.getIndex(i);
            switch (attr) {
                case 0:
                    mNumDays = attributes.getInteger(attr, DEFAULT_NUM_DAYS);
                    break;
                case 1:
                    mNumDaysAgo = attributes.getInteger(attr, DEFAULT_NUM_DAYS_AGO);
                    break;


            }
        }
        // Runs after the attributes are read so the date lists use the XML values; the TypedArray
        // is recycled afterwards and must not be read again.
        setupUi(getTodayDateTime(), mNumDays, mNumDaysAgo);
        attributes.recycle();
    }

    private DateTime todayDateTime;

    /**
     * Caches today's date in the default time zone on the first call; every later call, including
     * those from setDays, reuses that date for the life of the view.
     */
    private DateTime getTodayDateTime() {
        if (todayDateTime == null) {
            todayDateTime = DateTime.today(TimeZone.getDefault());
        }
        return todayDateTime;
    }

    private void setupUi(DateTime todayDateTime, int numDays, int numDaysAgo) {
        mDates.clear();
        mDays.clear();
        // Latest date will be numDaysAgo days before today
        int numDaysToStartWith = numDaysAgo + numDays - 1;
        // Example: numDays 5 and numDaysAgo 2 start 6 days back, so the columns run from six to
        // two days before today.
        DateTime tempDate = todayDateTime.minus(0, 0, numDaysToStartWith, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);
        for (int i = 0; i < numDays; i++) {
            mDates.add(tempDate.format(DATE_FORMAT, Locale.getDefault()));
            mDays.add(tempDate.format(DAY_FORMAT, Locale.getDefault()));
            // Steps one day forward, so the list ends exactly numDaysAgo days before today.
            tempDate = tempDate.plus(0, 0, 1, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);
        }
        // Paints are recreated on every call.
        setupTabHeaderCell(
                ContextCompat.getColor(getContext(), R.color.top_bar_grey),
                ContextCompat.getColor(getContext(), R.color.border_grey));
        setTabTitleColor(ContextCompat.getColor(getContext(), R.color.top_bar_text_dark_grey), ContextCompat.getColor(getContext(), R.color.top_bar_text_grey));
        setTabTitleSelectedColor(ContextCompat.getColor(getContext(), R.color.myPrimaryColor));
    }

    /**
     * Builds three paints: a solid fill for the background, a stroke for dividers and the bottom
     * border at the storylines_border_width dimension, and anti-aliased text at text_normal size.
     * Text colour is left unset because setTabHeader sets it before each drawText.
     */
    private void setupTabHeaderCell(int backgroundColour, int borderColour) {
        mHeaderArea = new Rect();
        mHeaderAreaPaint = new Paint();
        mHeaderAreaPaint.setColor(backgroundColour);
        mHeaderAreaPaint.setStyle(Paint.Style.FILL);

        mBorderPaint = new Paint();
        mBorderPaint.setColor(borderColour);
        mBorderPaint.setStrokeWidth(getResources()
                .getDimension(R.dimen.storylines_border_width));
        mBorderPaint.setStyle(Paint.Style.STROKE);

        mTextPaint = new Paint();
        mTextPaint.setTextSize(getResources()
                .getDimension(R.dimen.text_normal));
        // With centre alignment the x passed to drawText is the middle of the text.
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Replaces the column count and offset and rebuilds the labels but requests no invalidate, so
     * the new days appear on the next draw.
     */
    public void setDays(int numDays, int numDaysAgo) {
        mNumDays = numDays;
        mNumDaysAgo = numDaysAgo;
        setupUi(getTodayDateTime(), mNumDays, mNumDaysAgo);
    }

    private double cellWidth;
    private int leftMargin;

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With a margin fraction of 0 the content spans the full width.
        int contentWidth = (int) (getWidth() - (getWidth() * (LEFT_RIGHT_MARGIN * 2)));
        // Both operands are ints, so the division truncates before widening: 1000 px over 3 days
        // gives 333, leaving 1 px unused at the right. mNumDays must be at least 1, since 0 throws
        // ArithmeticException here.
        cellWidth = contentWidth / mNumDays;
        leftMargin = (int) (getWidth() * LEFT_RIGHT_MARGIN);

        // Covers the whole view, margins included.
        mHeaderArea.set(0, 0, getWidth(), getHeight());
        canvas.drawRect(mHeaderArea, mHeaderAreaPaint);

        //draw vertical dividing lines
        drawDividers(canvas, leftMargin, cellWidth, DIVIDER_HEIGHT);

        //set the date and text header
        for (int i = 0; i < mNumDays; i++) {
            setTabHeader(canvas, i, mDates.get(i), mDays.get(i), dateTextColor, dayTextColor);
        }

        //last cell
        int newIndex = mNumDays - 1;  //last index in the arraylist
        // The match is on formatted date text only; with numDaysAgo above 0 the last column is an
        // earlier day and normally stays unhighlighted.
        String todaysDate = mDates.get(newIndex);

        //check if the last date in the arraylist is today and if so highlight it
        if (todaysDate.equals(DateTimeUtils.getCurrentDateTime().format(DATE_FORMAT, Locale.getDefault()))) {
            // Drawn after the normal text so the highlighted text paints over it.
            setSelectedTabHeader(canvas, newIndex);
        }

    }

    /**
     * Repaints column index's date and weekday in the selected colour over the text already drawn,
     * then adds the underline bar; it uses cellWidth and leftMargin from the current draw.
     */
    public void setSelectedTabHeader(Canvas canvas, int index) {
        final int cellLeftBorder = (int) (cellWidth * (index+1)) + leftMargin;

        setTabHeader(canvas, index, mDates.get(index), mDays.get(index), getTabSelectedColor(), getTabSelectedColor());
        setTabIndicator(canvas, getTabSelectedColor(),index, (float) cellWidth );

    }

    private void setTabHeader(Canvas canvas,
                              int index,
                              String date,
                              String day,
                              int dateTextColour,
                              int dayTextColour) {

        // This is the column's right edge; subtracting half a cell gives its centre, e.g.
        // cellWidth 216 and index 2 give 648 and a text x of 540.
        final int cellLeftBorder = (int) (cellWidth * (index+1)) + leftMargin;
        final int datePosition = (int) (getHeight() * DATE_POSITION);
        final int dayPosition = (int) (getHeight() * DAY_POSITION);
        // ascent is negative and descent positive, so half their sum is the baseline-to-middle
        // offset; subtracting it centres the text on its line. Example: ascent -30 and descent 8
        // give -11, so the baseline sits 11 px below the line.
        int yPos = (int) (mTextPaint.ascent() + mTextPaint.descent()) / 2;

        //draw date
        mTextPaint.setColor(dateTextColour);
        canvas.drawText(date,
                (int) (cellLeftBorder - cellWidth / 2),
                datePosition - yPos,
                mTextPaint);

        //draw day
        mTextPaint.setColor(dayTextColour);
        canvas.drawText(day,
                (int) (cellLeftBorder - cellWidth / 2),
                dayPosition - yPos,
                mTextPaint);
    }





    /**
     * xPosition is the column's right edge, so the bar starts at its left edge and runs one cell
     * width plus right padding past the right edge; for the last column that end lies beyond the
     * view width. The stroke is centred on y = getHeight(), so only its upper half is within the
     * view's height, and a new Paint is built on each call.
     */
    private void setTabIndicator(Canvas canvas,
                                 int tabSelectedColor,
                                 int index, float cellWidth) {
        float xMargin = getWidth() * LEFT_RIGHT_MARGIN;
        float xPosition = ((index+1) * (cellWidth)) + xMargin;
        Paint tabSelectedPaint = new Paint();
        tabSelectedPaint.setColor(tabSelectedColor);
        tabSelectedPaint.setStrokeWidth(SELECTED_TAB_INDICATOR_HEIGHT);
        canvas.drawLine(xPosition - cellWidth, getHeight(),
                xPosition + cellWidth + getPaddingRight(), getHeight(),
                tabSelectedPaint);

    }

    /**
     * Draws mNumDays - 1 vertical lines at the inner column boundaries, each centred and spanning
     * borderHeight of the view height: height 100 with 0.5 gives lines from 25 to 75. Then draws
     * the full-width bottom border at y = getHeight().
     */
    private void drawDividers(Canvas canvas, int leftMargin, double cellWidth, double borderHeight) {
        for (int i = 1; i < mNumDays; i++) {
            int xPos = (int) ((cellWidth * i)) + leftMargin;
            int height = (int) (getHeight() * borderHeight);
            int yPos1 = (getHeight() - height) / 2;
            int yPos2 = yPos1 + height;
            canvas.drawLine(xPos, yPos1, xPos, yPos2, mBorderPaint);
        }
        canvas.drawLine(0, getHeight(),
                getWidth(), getHeight(), mBorderPaint);

    }

    /**
     * Takes effect on the next onDraw, as no invalidate is requested.
     */
    public void setTabTitleColor(int dateTextColour, int dayTextColour) {
        this.dateTextColor = dateTextColour;
        this.dayTextColor = dayTextColour;
    }

    public void setTabTitleSelectedColor(int tabSelectedColor) {
        this.tabSelectedColor = tabSelectedColor;
    }

    public int getTabSelectedColor() {
        return tabSelectedColor;
    }

}
