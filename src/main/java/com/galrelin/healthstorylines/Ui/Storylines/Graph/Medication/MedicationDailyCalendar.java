/*
 * Turns medication entries into calendar cells for the daily storyline graph. The parent calendar
 * asks createEntryItem for an item per entry and generateEntryItem for a made-up item, and both
 * return a CalendarEntryItem carrying an icon, a label and an annotation. A taken status maps to a
 * green check with a positive annotation, a skipped status maps to a red cross with a negative
 * one, and a missing entry maps to an empty cell offered for adding.
 */
package com.galrelin.healthstorylines.Ui.Storylines.Graph.Medication;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.Models.Native.MedicationEntry;
import com.galrelin.healthstorylines.Ui.Storylines.Graph.CalendarEntryItem;
import com.galrelin.healthstorylines.Ui.Storylines.Graph.DailyCalendar;
import com.galrelin.healthstorylines.Ui.Storylines.Graph.EntryItem;

import java.util.Random;

public class MedicationDailyCalendar extends DailyCalendar {

    public MedicationDailyCalendar(Context context) {
        super(context);
    }

    public MedicationDailyCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected EntryItem createEntryItem(com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry entry){
        // All mapping happens in getItem, so a null entry yields the add cell rather than an
        // error.
        return getItem(entry);
    }

    @Override
    protected EntryItem generateEntryItem(){
        // Picks taken or skipped with equal odds via nextBoolean, using the same icon, label and
        // annotation that getItem gives those statuses; a new Random is made on each call.
        Random random           = new Random();
        CalendarEntryItem calendarContent = new CalendarEntryItem();
        boolean randomBoolean     = random.nextBoolean();
        if (randomBoolean){
            calendarContent.drawable   = ContextCompat.getDrawable(getContext(), R.drawable.ic_checkmark_green);
            calendarContent.label      = getContext().getString(R.string.storylines_taken);
            calendarContent.annotation = EntryItem.Annotation.POSITIVE;
        }else{
            calendarContent.drawable   = ContextCompat.getDrawable(getContext(), R.drawable.ic_cross_red);
            calendarContent.label      = getContext().getString(R.string.storylines_skipped);
            calendarContent.annotation = EntryItem.Annotation.NEGATIVE;
        }
        return calendarContent;
    }

    private EntryItem getItem(com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry entry){
        CalendarEntryItem entryItem = new CalendarEntryItem();
        // A day without an entry shows the ic_none icon with an empty label and is annotated ADD
        // rather than positive or negative.
        if (entry == null) {
            entryItem.label = "";
            entryItem.drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_none);
            entryItem.annotation = EntryItem.Annotation.ADD;
        } else {
            // The stored value is compared exactly against each status's numeric value; a value
            // matching neither status leaves the new item's drawable, label and annotation unset.
            double value = entry.getValue();
            if (value == MedicationEntry.MedicationEntryStatus.TAKEN.getValue()) {
                entryItem.drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_checkmark_green);
                entryItem.label = getContext().getString(R.string.storylines_taken);
                entryItem.annotation = EntryItem.Annotation.POSITIVE;
            } else if (value == MedicationEntry.MedicationEntryStatus.SKIPPED.getValue()) {
                entryItem.drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_cross_red);
                entryItem.label = getContext().getString(R.string.storylines_skipped);
                entryItem.annotation = EntryItem.Annotation.NEGATIVE;
            }
        }
        return entryItem;
    }
}
