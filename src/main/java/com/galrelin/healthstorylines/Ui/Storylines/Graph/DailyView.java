package com.galrelin.healthstorylines.Ui.Storylines.Graph;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;

import java.util.LinkedList;
import java.util.List;

/**
 * Methods:
 * - setEntries with a List<Entry>, one entry per day
 * - generateEntries to generate a given number of entries
 */
public abstract class DailyView extends View {
    /**
     * Replaced wholesale by setEntryItems, and the caller's list is kept by reference. An empty
     * list makes DailyCalendar draw no columns.
     */
    private List<EntryItem> entryItems = new LinkedList<>(); // a list of contentItems, one per day

    public DailyView(Context context) {
        super(context);
        init();
    }

    public DailyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Makes sure onDraw is called for this view.
        setWillNotDraw(false);
    }

    /**
     * Converts each entry in order to one item, so list index equals column index. A null list
     * throws here.
     */
    public void setEntries(List<Entry> entries) {
        List<EntryItem> entryItems = new LinkedList<>();
        for (Entry entry : entries) {
            entryItems.add(createEntryItem(entry));
        }
        setEntryItems(entryItems);
    }

    public void setEntryItems(List<EntryItem> entryItems) {
        // The content description must be rebuilt before invalidate, so accessibility text matches
        // the columns about to be drawn.
        this.entryItems = entryItems;
        setupContentDescription();
        invalidate();
    }

    protected List<EntryItem> getEntryItems() {
        return this.entryItems;
    }

    public void generateEntries(int numDays) {
        List<EntryItem> entryItems = new LinkedList<>();
        // A value of 0 or less yields an empty list and no columns.
        for (int i = 0; i < numDays; i++) {
            entryItems.add(generateEntryItem());
        }
        setEntryItems(entryItems);
    }

    public void setupContentDescription() {
        // Get the labels concatenated for the contentDescription
        StringBuilder contentDescBuilder = new StringBuilder();
        for (EntryItem entryItem : entryItems) {
            // A null item adds an empty label plus its space. For example, "Mon", null, "Tue"
            // gives "Mon  Tue " with a trailing space.
            contentDescBuilder.append(entryItem != null ? entryItem.label : "").append(" "); // join the labels with spaces
        }
        setContentDescription(contentDescBuilder.toString());
    }

    /**
     * Click listeners are not supported; this always throws.
     *
     * @param l The OnClickListener
     */
    @Override
    public final void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        // Declared final so subclasses cannot override this and allow listeners.
        throw new UnsupportedOperationException("OnClickListener not supported for DailyView.");
    }

    /**
     * Called once per Entry, in order, from setEntries.
     */
    protected abstract EntryItem createEntryItem(Entry entry);

    protected abstract EntryItem generateEntryItem();


}
