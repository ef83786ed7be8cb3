package com.galrelin.healthstorylines.Ui;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.WindowManager;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Ui.Storylines.EntryDataHelper;

import hirondelle.date4j.DateTime;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Base for fragments that show a window of days of entries; subclasses react to new data in
 * onLoadComplete.
 */
public abstract class CalendarEntryFragment extends Fragment{
    public static final int DEFAULT_NUMBER_OF_DAYS = 5;

    private Map<Long, List<Entry>> mEntries = new HashMap<>();

    protected int mDaysAgo = 0;
    protected int mNumberOfDaysInThisView = DEFAULT_NUMBER_OF_DAYS;

    protected void loadEntries() {
        // Today is computed in the device's default time zone on every load, so the window follows
        // the device clock.
        DateTime today = DateTime.today(TimeZone.getDefault());

        Context context = getActivity();
        // The map is replaced, not merged, and onLoadComplete runs synchronously on the calling
        // thread right after.
        mEntries = EntryDataHelper.getEntriesFromDatabase(context, today, mNumberOfDaysInThisView, mDaysAgo, true);
        onLoadComplete();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanaceState) {
        super.onActivityCreated(savedInstanaceState);
        loadEntries();
    }

    /**
     * Calculate the number of full columns that can fit across the screen given that we want them at a particular
     * target size.
     */
    public static int calculateNumberOfColumns(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        float targetColumnWidth = context.getResources().getDimension(R.dimen.storylines_target_column_width);

        //take the floor, to only include full columns
        return (int) Math.floor(width / targetColumnWidth);
    }

    protected Map<Long, List<Entry>> getEntries() {
        // The entries of the last load; loadEntries reads the database again.
        return mEntries;
    }

    /**
     * Callback for when loading is over.
     */
    protected abstract void onLoadComplete();

}
