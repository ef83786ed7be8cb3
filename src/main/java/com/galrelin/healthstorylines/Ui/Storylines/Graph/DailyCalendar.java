package com.galrelin.healthstorylines.Ui.Storylines.Graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.galrelin.healthstorylines.R;

import java.util.List;

/**
 * Draws one column per entry item. Subclasses must make createEntryItem and generateEntryItem
 * return CalendarEntryItem, because onDraw casts every item to that type.
 */
public abstract class DailyCalendar extends DailyView {
    /**
     * At 0 the columns span the full view width and the left margin is 0.
     */
    private static final float LEFT_RIGHT_MARGIN = 0.00f;
    /**
     * The fraction of the view height used by each vertical divider. At 0.5 and a height of 100
     * the line runs from y 25 to y 75.
     */
    private static final float DIVIDER_HEIGHT = 0.5f;

    private TextPaint mTextPaint; // The TextPaint used for the label

    private Paint mDividerPaint; // The Paint used for drawing the dividers
    private Paint mBackgroundAreaPaint; // The Paint used for drawing the symptom columns
    private float mContentWidth; // The width of a square to draw
    private float mContentHeight; // The height of a square to draw
    private float mCellSpacing; // The space between the layers (horizontally and vertically)
    /**
     * A single Rect is reused for the background, the icon bounds and the label area. Each step
     * sets it before use.
     */
    private Rect mSquare; // since it's only 2D here, we don't need Cube's.

    public DailyCalendar(Context context) {
        super(context);
        setupUi();
    }

    public DailyCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUi();
    }

    private void setupUi() {
        // Width and height come from the same dimension, so the base icon box is square before the
        // ratio is applied.
        mContentHeight = getResources().getDimension(R.dimen.storylines_default_content_size);
        mContentWidth = getResources().getDimension(R.dimen.storylines_default_content_size);
        mSquare = new Rect();

        mBackgroundAreaPaint = new Paint();
        mBackgroundAreaPaint.setColor(ContextCompat.getColor(getContext(), android.R.color.white));
        mBackgroundAreaPaint.setStyle(Paint.Style.FILL);

        mDividerPaint = new Paint();
        mDividerPaint.setColor(ContextCompat.getColor(getContext(), R.color.border_grey));
        mDividerPaint.setStrokeWidth(getResources().getDimension(R.dimen.storylines_border_width));
        mDividerPaint.setStyle(Paint.Style.STROKE);

        mTextPaint = new TextPaint();
        mTextPaint.setTextSize(getResources().getDimension(R.dimen.text_normal));
        mTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.top_bar_text_dark_grey));
        // Center alignment makes the x passed to drawText the middle of the label, and drawLabels
        // relies on this.
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        mCellSpacing = getResources().getDimension(R.dimen.storylines_cell_spacing);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final List<EntryItem> entryItems = getEntryItems();
        // An empty list draws nothing beyond the superclass. It also keeps the division by numDays
        // below from running with 0.
        final int numDays = entryItems.size();
        if (numDays == 0) { // Return if there is no data to show
            return;
        }

        // Leave the day area out of the margins
        final int contentWidth = (int) (getWidth() - getWidth() * LEFT_RIGHT_MARGIN * 2);
        final int leftMargin = (int) (getWidth() * LEFT_RIGHT_MARGIN);

        // Leave space for the text label
        final int lineSpacing = (int) mCellSpacing;
        final int divColSpacingTop = lineSpacing;
        final int divColSpacingEnd = lineSpacing;
        final int divColSpacingBot = lineSpacing;
        final int labelMarginTop = lineSpacing;
        final int labelMarginBot = lineSpacing;
        // Clipped background columns
        final int divColBottom = (int) (getHeight() - divColSpacingBot - labelMarginTop - labelMarginBot);
        // Size and spacing calculation
        final float cellWidth = contentWidth / numDays;
        // Worked example: width 700 with 7 days gives cellWidth 100. With a spacing of 8,
        // imageSpacingHoriz is 100 - 8 - 8 = 84.
        final float imageSpacingHoriz = cellWidth - divColSpacingEnd - divColSpacingTop;

        // Constants used over the iterations
        final double lineHeightPercent = DIVIDER_HEIGHT;

        for (int i = 0; i < numDays; i++) {
            // The cast is outside the try, so an item that is not a CalendarEntryItem is not
            // caught here.
            CalendarEntryItem entry = (CalendarEntryItem) entryItems.get(i);

            int left = (int) (i * cellWidth) + leftMargin;
            // The four steps run in this order. drawImage sets the text color that drawLabels then
            // uses, and the background must be drawn before the icon and dividers on top of it.
            try {
                drawBackground(canvas, left, divColSpacingTop, divColSpacingEnd, cellWidth, divColBottom);
                drawDividers(canvas, i, left, cellWidth, leftMargin, lineHeightPercent, mDividerPaint);
                drawImage(canvas, entry, left, divColSpacingTop, divColSpacingEnd, cellWidth, imageSpacingHoriz, divColBottom);
                // A null item, or a null annotation in the switch, throws before or during these
                // steps. The catch then ends only this column, and the others still draw.
                drawLabels(canvas, entry.label, left, cellWidth, imageSpacingHoriz, labelMarginBot);
            } catch (IndexOutOfBoundsException | NullPointerException e) {
                // Just skip the column
            }
        }
    }

    /**
     * Draw the colored background behind
     * each data column
     */
    private void drawBackground(Canvas canvas, int left, int divColSpacingTop, int divColSpacingEnd, float cellWidth, int divColBottom) {
        // The white area is inset by the spacing on both sides and runs from the top of the view
        // down to divColBottom, above the label band.
        mSquare.set(left + divColSpacingTop, 0, (int) (left + cellWidth) - divColSpacingEnd, divColBottom);
        canvas.drawRect(mSquare, mBackgroundAreaPaint);
    }

    /**
     * Draw vertical dividers to separate each
     * data column into its own section
     */
    private void drawDividers(Canvas canvas, int i, int left, float cellWidth, int leftMargin, double lineHeightPercent, Paint dividerPaint) {
        int lineStartX = (int) (i * cellWidth) + leftMargin;
        // Example: a height of 120 gives a 60 px line from y 30 to y 90, centered vertically.
        int lineHeight = (int) (getHeight() * lineHeightPercent);
        int lineTop = (getHeight() - lineHeight) / 2;
        int lineBottom = lineTop + lineHeight;

        // Each column's divider sits on its own left edge, so no line is drawn after the last
        // column.
        canvas.drawLine(lineStartX, lineTop, left, lineBottom, dividerPaint);
    }

    /**
     * Draw the image, if it resides on the CalendarEntryItem, and set up the textPaint color
     * for the label.
     *
     * @param canvas                    The canvas to draw on.
     * @param entry                     The CalendarEntryItem with the image and the label.
     * @param left                      The horizontal offset where to draw the image item horizontally.
     * @param divColSpacingTop                      A left margin for the drawable area, to make sure it's
     *                                  not touching the border.
     * @param divColSpacingEnd                     A right margin for the drawable area, to make sure it's
     *                                  not touching the border.
     * @param cellWidth                 The width of a cube to draw.
     * @param imageSpacingHoriz               The width of a cube to draw, minus its left and right margins
     *                                  defined by leftMargin and rightMargin.
     * @param divColBottom                    The bottom of the drawable area.
     */
    private void drawImage(Canvas canvas, CalendarEntryItem entry, int left, int divColSpacingTop, int divColSpacingEnd, float cellWidth, float imageSpacingHoriz, int divColBottom) {
        Drawable drawable = entry.drawable;
        if (drawable != null) { // draw an image if it was set
            // Worked example: a content size of 48 gives a half-size of 24. A ratio of 4 shrinks
            // dHeight to 6, and a ratio of 0.5 shrinks dWidth to 12. A ratio of exactly 1 leaves
            // both halves unchanged.
            float dWidth = mContentWidth / 2.0f;
            float dHeight = mContentHeight / 2.0f;
            float drawableRatio = entry.drawableRatio; // e.g. 4.0 for a 64 x 16 image
            if (drawableRatio > 1) { // it's wider than high
                dHeight = dHeight / drawableRatio;
            } else { // it's higher than it is wide
                dWidth = dWidth * drawableRatio;
            }
            // The horizontal offset that centers the icon. With imageSpacingHoriz 84 and dWidth 24
            // it is 18, so startX is left + 26, endX is left + 74, and the icon is 48 wide, which
            // is 2 * dWidth.
            float marginTop = (imageSpacingHoriz / 2.0f) - dWidth;
            // This centers the icon vertically in the column. With divColBottom 76 and dHeight 6,
            // the icon spans y 32 to y 44.
            float marginBottom = (divColBottom / 2.0f) - dHeight;
            float startX = left + divColSpacingTop + marginTop; // left side of the square
            float startY = marginBottom; // top of the square
            float endX = left + cellWidth - divColSpacingEnd - marginTop; // right side of the square
            float endY = divColBottom - marginBottom; // bottom of the square
            mSquare.set((int) startX, (int) startY, (int) endX, (int) endY);
            // The bounds are set from mSquare before drawing. Without this the drawable would draw
            // at its previous or empty bounds.
            drawable.setBounds(mSquare);
            drawable.draw(canvas);
        }
        final int labelMarginTop = (int) mCellSpacing;
        final int labelMarginBot = (int) mCellSpacing;
        // Clean white area below the images
        final int imageMarginBot = labelMarginTop + labelMarginBot;
        // Area of the label
        mSquare.set(left + divColSpacingTop,
                divColBottom,
                (int) (left + cellWidth) - divColSpacingEnd,
                (int) (getHeight() - imageMarginBot)
        );

        // Set the text color, depending on the annotation.
        EntryItem.Annotation annotation = entry.annotation;
        // The label color is set here and read later by drawLabels. NONE uses the lighter grey,
        // and every other annotation uses dark grey.
        switch (annotation) {
            case NONE:
                mTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.top_bar_text_grey));
                break;
            case NEGATIVE:
                mTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.top_bar_text_dark_grey));
                break;
            case NEUTRAL:
                mTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.top_bar_text_dark_grey));
                break;
            case POSITIVE:
                mTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.top_bar_text_dark_grey));
                break;
            default:
                break;
        }
    }

    /**
     * Draw the ellipsized label text.
     *
     * @param canvas                The canvas to draw the label on.
     * @param label                 The String label text.
     * @param left                  The left border of the cube we draw in.
     * @param cellWidth             The width of the cube we're drawing the text in.
     * @param imageSpacingHoriz           The width of the cube, minus the leftMargins.
     */
    private void drawLabels(Canvas canvas, String label, int left, float cellWidth, float imageSpacingHoriz, int labelMarginBot) {
        // Text wider than the inner column width is cut with an ellipsis at the end. This keeps
        // labels from overlapping the next column.
        String ellipsizedText = String.valueOf(TextUtils.ellipsize(label, mTextPaint, imageSpacingHoriz, TextUtils.TruncateAt.END));
        // The baseline sits labelMarginBot above the bottom of the view. The x is the column
        // center, which matches the center-aligned paint.
        canvas.drawText(ellipsizedText, left + cellWidth / 2.0f, getHeight() - labelMarginBot, mTextPaint);
    }
}
