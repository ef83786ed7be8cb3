package com.galrelin.healthstorylines.Ui.Storylines.Graph;

import android.graphics.drawable.Drawable;

/**
 * One day's item for DailyCalendar: an optional icon with its aspect ratio, on top of the
 * EntryItem label and annotation.
 */
public class CalendarEntryItem extends EntryItem {

    /**
     * The drawable icon to show.
     */
    public Drawable drawable = null; // drawable may be null, in which case no image is drawn

    /**
     * The ratio between the image and where it needs to stick.
     */
    public float drawableRatio = 1.0f;
}
