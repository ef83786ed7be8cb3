/*
 * Draws a daily mood timeline as one horizontal row of equal-width day sections. Each day gets an
 * icon at one of three heights: positive near the top, neutral in the middle and negative near the
 * bottom. Lines join the icons of consecutive days. setMoods must be called before the view draws,
 * because onDraw reads mMoods without a null check. onMeasure fixes the height. onSizeChanged then
 * derives the three icon center heights and the vertical gradient that every mood line shares.
 * onDraw paints the background, then the lines, then the icons on top.
 */
package com.galrelin.healthstorylines.Ui.Storylines;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Ui.BackgroundDividerHelper;

import java.util.List;

public class MoodView extends View {

    /**
     * empty marks a day with no entry, and nothing is drawn for it. getDrawable and getCenterY
     * fall through to their neutral case for empty.
     */
    public enum Mood {
        positive,
        negative,
        neutral,
        empty
    }

    /**
     * Insets in pixels that pull the positive icon down from the top padding and the negative icon
     * up from the bottom padding.
     */
    private int mPositivePaddingTop;
    private int mNegativePaddingBottom;
    private int mDividerPadding;
    private int mDividerOffset;

    private Drawable mPositiveDrawable;
    private Drawable mNegativeDrawable;
    private Drawable mNeutralDrawable;
    /**
     * Vertical icon centers set in onSizeChanged. They stay 0 until the first size change.
     */
    private int mPositiveCenterY;
    private int mNegativeCenterY;
    private int mNeutralCenterY;
    /**
     * Ordered positive, neutral, negative so the gradient runs from the positive center down to
     * the negative center. With null positions the neutral color falls halfway between them.
     */
    private int[] mColors;

    private Paint mPaint;
    private Paint mDashedPaint;

    private Paint mBackgroundStrokePaint;
    private Paint mBackgroundDividerPaint;

    /**
     * One list per day, with the list index as the day column. Item 0 is the main mood and item 1
     * is a secondary mood. A next day with more than two items makes the line into it dashed.
     */
    private List<List<MoodViewDataItem>> mMoods;

    public MoodView(Context context) {
        super(context);
        initialize(context);
    }

    public MoodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public MoodView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MoodView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    private void initialize(Context context) {

        setLayerType(LAYER_TYPE_SOFTWARE, null); //due to dashes used in path effect

        Resources resources = context.getResources();
        final int strokeWidth = resources.getDimensionPixelSize(R.dimen.mood_view_stroke_width);
        mNegativePaddingBottom = resources.getDimensionPixelSize(R.dimen.mood_view_negative_mood_padding_bottom);
        mPositivePaddingTop = resources.getDimensionPixelSize(R.dimen.mood_view_positive_mood_padding_top);
        mDividerPadding = BackgroundDividerHelper.getDividerPadding(context);
        mDividerOffset = BackgroundDividerHelper.getDividerOffset(context);

        final int backgroundLineDashWidth = resources.getDimensionPixelSize(R.dimen.mood_view_horizontal_background_stroke_spacing);

        mPositiveDrawable = ContextCompat.getDrawable(context, R.drawable.mood_view_positive);
        mNegativeDrawable = ContextCompat.getDrawable(context, R.drawable.mood_view_negative);
        mNeutralDrawable = ContextCompat.getDrawable(context, R.drawable.mood_view_neutral);

        final int positiveColor = ContextCompat.getColor(context, R.color.mood_view_positive);
        final int neutralColor = ContextCompat.getColor(context, R.color.mood_view_neutral);
        final int negativeColor = ContextCompat.getColor(context, R.color.mood_view_negative);
        mColors = new int[] { positiveColor, neutralColor, negativeColor };

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeWidth(strokeWidth);

        mDashedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDashedPaint.setDither(true);

        // Equal on and off dash lengths of five times the spacing dimension. For example, 2px
        // spacing gives 10px dashes with 10px gaps.
        final DashPathEffect effect = new DashPathEffect(new float[]{backgroundLineDashWidth*5, backgroundLineDashWidth*5}, 0);
        mDashedPaint.setStyle(Paint.Style.STROKE);
        mDashedPaint.setStrokeWidth(strokeWidth);
        mDashedPaint.setPathEffect(effect);

        mBackgroundStrokePaint = BackgroundDividerHelper.getBackgroundStrokePaint(context);
        mBackgroundDividerPaint = BackgroundDividerHelper.getBackgroundDividerPaint(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Centers are set from the edges inward by half an icon's height. For example, with height
        // 200, 10px padding on each side, an 8px negative inset and a 20px icon, the negative
        // center is 200-10-8-10=172 and the neutral center is 10+180/2=100.
        int positiveHeight = mPositiveDrawable.getIntrinsicHeight();
        int negativeHeight = mNegativeDrawable.getIntrinsicHeight();

        final int height = getMeasuredHeight();
        final int paddingBottom = getPaddingBottom();
        final int paddingTop = getPaddingTop();
        final int availableHeight = height - paddingTop - paddingBottom;

        mNegativeCenterY = height - paddingBottom - mNegativePaddingBottom - negativeHeight / 2;
        mPositiveCenterY = paddingTop + mPositivePaddingTop + positiveHeight / 2;
        mNeutralCenterY = paddingTop + availableHeight / 2;

        // CLAMP keeps the end colors beyond the two centers. Both paints get the same shader, so a
        // line's color follows its height. This must run before onDraw or the lines have no
        // gradient.
        final Shader shader = new LinearGradient(0, mPositiveCenterY,
                0, mNegativeCenterY, mColors, null,
                Shader.TileMode.CLAMP);
        mPaint.setShader(shader);
        mDashedPaint.setShader(shader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int availableWidth = getMeasuredWidth();
        // Nothing is drawn until layout has given the view a width.
        if (availableWidth > 0) {
            // Drawing order matters: icons come last so they cover the line ends.
            drawHorizontalBackgroundLine(canvas);
            drawLines(canvas);
            drawMoods(canvas);
        }
    }

    private void drawHorizontalBackgroundLine(Canvas canvas) {
        BackgroundDividerHelper.onDrawBackgroundLines(mBackgroundDividerPaint, mBackgroundStrokePaint, this, canvas, mMoods.size(), mNeutralCenterY, mDividerPadding, mDividerOffset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        // The wanted height is the dimension plus vertical padding. For example, 100+8+8=116. An
        // UNSPECIFIED spec, or an EXACTLY spec above 116 such as 300, is replaced by EXACTLY 116.
        // EXACTLY 90 and AT_MOST specs pass through unchanged.
        int height = getResources().getDimensionPixelSize(R.dimen.mood_view_height);
        int heightToUse = height + paddingBottom + paddingTop;

        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (specMode == MeasureSpec.UNSPECIFIED || (specMode == MeasureSpec.EXACTLY && specHeight > heightToUse)) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightToUse, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A day with one mood is drawn centered in its section. A day with two moods has its section
     * split into thirds: the secondary icon sits at one third and the main icon at two thirds.
     * Null or empty days draw nothing. A null main mood stops all remaining days.
     */
    private void drawMoods(Canvas canvas) {
        Drawable mainDrawable;
        Drawable secondaryDrawable;
        Mood mainMood;
        Mood secondaryMood;
        for (int i = 0; i < mMoods.size(); i++) {
            List<MoodViewDataItem> dayItems = mMoods.get(i);
            secondaryMood = null;

            if (dayItems != null && !dayItems.isEmpty()) {
                MoodViewDataItem mainMoodViewDateItem = dayItems.get(0);
                mainMood = mainMoodViewDateItem.getMood();
                if (dayItems.size() > 1) {
                    MoodViewDataItem secondaryDataItem = dayItems.get(1);
                    secondaryMood = secondaryDataItem.getMood();
                }
            } else {
                mainMood = Mood.empty;
            }

            if (mainMood != null) {
                mainDrawable = getDrawable(mainMood);
                // Both icons are sized by the main drawable's intrinsic size, including the
                // secondary one.
                int width = mainDrawable.getIntrinsicWidth();
                int widthInc = width / 2;
                int height = mainDrawable.getIntrinsicHeight();
                int heightInc = height / 2;
                int centerX;
                int centerY;
                if (secondaryMood != null) {
                    secondaryDrawable = getDrawable(secondaryMood);
                    final int startX = getDayStartX(i);
                    // For example, a 90px section starting at x=10 puts the secondary icon at x=40
                    // and the main icon at x=70.
                    final int sectionWidth = getSectionWidth() / 3;

                    centerX = startX + sectionWidth;
                    final int secondaryCenterX = startX + (sectionWidth * 2);
                    // centerY pairs the secondary height with the first-third position, and
                    // secondaryCenterY pairs the main height with the second-third position.
                    centerY = getCenterY(secondaryMood);
                    final int secondaryCenterY = getCenterY(mainMood);
                    secondaryDrawable.setBounds(centerX - widthInc, centerY - heightInc, centerX + widthInc, centerY + heightInc);
                    secondaryDrawable.draw(canvas);

                    mainDrawable.setBounds(secondaryCenterX - widthInc, secondaryCenterY - heightInc, secondaryCenterX + widthInc, secondaryCenterY + heightInc);
                    mainDrawable.draw(canvas);
                } else if (mainMood != Mood.empty) {
                    centerX = getCenterX(i);
                    int left = centerX - (width / 2);
                    int right = left + width;

                    centerY = getCenterY(mainMood);
                    int top = centerY - (height / 2);
                    int bottom = top + height;

                    mainDrawable.setBounds(left, top, right, bottom);
                    mainDrawable.draw(canvas);
                }
            } else {
                break;
            }
        }
    }

    /**
     * For a day with two moods, a line first joins its secondary icon to its main icon. The link
     * to the next day then starts from the main icon or from the single centered icon. A null main
     * mood stops the loop. A null target mood skips only that link. Null or empty days neither
     * send nor receive links.
     */
    private void drawLines(Canvas canvas) {
        for (int i = 0; i < mMoods.size(); i++) {
            List<MoodViewDataItem> currentDayItems = mMoods.get(i);
            List<MoodViewDataItem> nextDayItems = null;

            if (i + 1 < mMoods.size()) {
                nextDayItems = mMoods.get(i + 1);
            }

            boolean currentHasSecondaryMood = false;

            if (currentDayItems != null && !currentDayItems.isEmpty()) {
                if (currentDayItems.size() > 1) {
                    currentHasSecondaryMood = true;
                }

                MoodViewDataItem dataItem = currentDayItems.get(0);
                Mood currentMood = dataItem.getMood();
                if (currentMood == null) {
                    break;
                }
                int sectionWidth = getSectionWidth() / 3;

                final int startX = getDayStartX(i);
                // Also computed for the last day, but only used when a next day exists.
                int nextStartX = getDayStartX(i + 1);

                final int startY = getCenterY(currentMood);
                int connectionStartX;
                if (currentHasSecondaryMood) {
                    connectionStartX = startX + (sectionWidth * 2);
                    MoodViewDataItem secondaryDataItem = currentDayItems.get(1);
                    Mood secondaryCurrentMood = secondaryDataItem.getMood();

                    final int secondaryCurrentStartX = startX + sectionWidth;
                    final int secondaryStartY = getCenterY(secondaryCurrentMood);
                    canvas.drawLine(secondaryCurrentStartX, secondaryStartY, connectionStartX, startY, mPaint);
                } else {
                    connectionStartX = getCenterX(i);
                }

                if (nextDayItems != null && !nextDayItems.isEmpty()) {
                    boolean nextHasSecondaryMood = false;
                    boolean foundUnknown = false;
                    if (nextDayItems.size() > 1) {
                        nextHasSecondaryMood = true;
                        if (nextDayItems.size() > 2) {
                            foundUnknown = true;
                        }
                    }
                    // A next day with two moods draws its secondary icon first, in the left third,
                    // so the link ends there at that item's height.
                    int next = nextHasSecondaryMood ? 1 : 0;
                    MoodViewDataItem nextDataItem = nextDayItems.get(next);
                    Mood nextMood = nextDataItem.getMood();
                    if (nextMood == null) {
                        continue;
                    }
                    final int endY = getCenterY(nextMood);

                    int endX;
                    if (nextHasSecondaryMood) {
                        endX = nextStartX + sectionWidth;
                    } else {
                        endX = getCenterX(i + 1);
                    }

                    canvas.drawLine(connectionStartX, startY, endX, endY, foundUnknown ? mDashedPaint : mPaint);
                }
            }
        }
    }

    /**
     * Only positive and negative have their own drawables. Neutral and empty both get the neutral
     * one.
     */
    private Drawable getDrawable(Mood mood) {
        switch (mood) {
            case positive:
                return mPositiveDrawable;
            case negative:
                return mNegativeDrawable;
            default:
                return mNeutralDrawable;
        }
    }

    private int getCenterY(Mood currentMood) {
        switch (currentMood) {
            case positive:
                return mPositiveCenterY;
            case negative:
                return mNegativeCenterY;
            default:
                return mNeutralCenterY;
        }
    }

    /**
     * Centers the icon in section i using the helper's section width. For example, a width of 90,
     * i=1 and 10px left padding give 180-45+10=145.
     */
    private int getCenterX(int i) {
        final int paddingLeft = getPaddingLeft();
        final int sectionWidth = BackgroundDividerHelper.getSectionWidth(this, mMoods.size());

        return ((i + 1) * sectionWidth) - (sectionWidth / 2) + paddingLeft;
    }

    /**
     * For example, i=2 with a 90px section and 10px left padding gives 190.
     */
    private int getDayStartX(int i) {
        final int sectionWidth = getSectionWidth();
        return sectionWidth * i + getPaddingLeft();
    }

    /**
     * Integer division leaves any remainder pixels unused at the right edge. For example, 302px
     * over 3 days gives 100px each.
     */
    private int getSectionWidth() {
        int availableWidth = getMeasuredWidth();
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        availableWidth = availableWidth - paddingLeft - paddingRight;

        return availableWidth / mMoods.size();
    }

    /**
     * Keeps the caller's list itself and schedules a redraw. Center heights do not depend on the
     * data, so no new layout is requested.
     */
    public void setMoods(List<List<MoodViewDataItem>> moods) {
        mMoods = moods;
        invalidate();
    }
}
