package com.galrelin.healthstorylines.Ui.Storylines.Adapter.AdapterItems;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ISO8601Utils;

import hirondelle.date4j.DateTime;

import java.util.Date;
import java.util.TimeZone;

public abstract class BaseItem extends RecyclerView.ViewHolder {

    public BaseItem(View view) {
        super(view);
    }

    /**
     * Returns the date in form of ISO time string.
     * @param rightmostOffset the index of the most recent day.
     * @param columns the total columns in the adapter.
     * @param i index of the current day.
     * @return date in form of ISO time string.
     */
    public static String getDate(int rightmostOffset, int columns, int i) {
        // The logic to use is number of columns - rightmostOffset till number of columns - 1. So if number
        // of columns is 7 and rightmostOffset is 0, we get [6...0]. If number of columns is 7 and
        // rightmostOffset is 1, we get [7 ... 1] etc.
        int leftmostOffset = -columns;
        int dayOffset = leftmostOffset - rightmostOffset;
        dayOffset += i + 1;
        dayOffset = -dayOffset;
        TimeZone timeZone = TimeZone.getDefault();

        DateTime day = DateTime.now(timeZone).minusDays(dayOffset);
        Date date = new Date(day.getMilliseconds(timeZone));
        return ISO8601Utils.format(date, true, timeZone);
    }

    /**
     * sets the visibility of divider in the dateContainer based on the given index. If index is the
     * last item the divider is made invisible otherwise visible.
     *
     * @param columns           the total columns in the adapter.
     * @param i                 index indicating the current container.
     * @param dateContainerView the container for which we need to set the divider's visibility.
     */
    public static void setDividerVisibility(int columns, int i, View dateContainerView) {
        View daySkippedTitle = dateContainerView.findViewById(R.id.storylines_daily_medication_day_divider);
        if (i == columns - 1) {
            daySkippedTitle.setVisibility(View.GONE);
        } else {
            daySkippedTitle.setVisibility(View.VISIBLE);
        }
    }


}
