/*
 * Builds the list row that holds one "view more" button and makes a tap on it send the storylines
 * list back to an earlier date. newItem inflates the row and finds the button, and bind must then
 * be called to attach the click listener. On a tap the listener logs an analytics event and works
 * out a date mNumberOfColumns days before today. It writes that date as an ISO 8601 string in the
 * remote time zone and starts MainActivity with extras that name the storylines screen and that
 * date.
 */
package com.galrelin.healthstorylines.Ui.Storylines.Adapter.AdapterItems;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.MainActivity;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ISO8601Utils;

import hirondelle.date4j.DateTime;

import java.util.Date;
import java.util.TimeZone;

public class ViewMoreItem extends BaseItem {
    private final Context mContext;
    private final View mViewMoreButton;
    private final int mNumberOfColumns;

    public ViewMoreItem(Context context, View itemView, View viewMoreButton, int numberOfColumns) {
        super(itemView);
        mContext = context;
        mViewMoreButton = viewMoreButton;
        mNumberOfColumns = numberOfColumns;
    }

    /**
     * Inflates the row without attaching it to parent, then passes the button found inside the row
     * to the constructor.
     */
    public static ViewMoreItem newItem(Context context, LayoutInflater inflater, ViewGroup parent, int numberOfColumns) {
        View view = inflater.inflate(R.layout.view_more_button_layout, parent, false);
        View viewMoreButton = view.findViewById(R.id.storyline_more);

        return new ViewMoreItem(context, view, viewMoreButton, numberOfColumns);
    }

    /**
     * Each call replaces the button's previous listener, so binding a recycled row again leaves
     * exactly one listener.
     */
    public void bind() {
        mViewMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //send out an intent that makes the storylines list jump to an earlier date.
                String storylinesViewMoreTag = mContext.getString(com.galrelin.healthstorylines.R.string.storylines_view_more);
                MixpanelAPI mixPanelAPI = AndroidApplication.getInstance().getMixPanelAPI();
                mixPanelAPI.track(storylinesViewMoreTag);

                // Spillover in the subtraction below lets the day roll back into the previous
                // month, for example 7 columns back from the 3rd.
                TimeZone localTimeZone = TimeZone.getDefault();
                TimeZone remoteTimeZone = TimeZone.getTimeZone(AndroidApplication.REMOTE_TIMEZONE);

                //Go back from today by as many days as there are columns shown,
                //then convert the date to the remote timezone before sending it out.
                DateTime latestDateTimeInView = DateTime.today(localTimeZone).minus(0, 0, mNumberOfColumns, 0, 0, 0, 0, DateTime.DayOverflow.Spillover).changeTimeZone(localTimeZone, remoteTimeZone);
                // changeTimeZone moved local midnight to the matching remote wall-clock time, and
                // reading that wall-clock time in the remote zone gives back the same instant as
                // local midnight.
                Date latestDateInView = new Date(latestDateTimeInView.getMilliseconds(remoteTimeZone));
                String latestDateISOString = ISO8601Utils.format(latestDateInView, true, remoteTimeZone);

                // The extras keys and the type value all come from string resources, so the
                // receiving activity needs the same resource strings to find them.
                Intent mainActivityIntent = new Intent(mContext, MainActivity.class);
                Bundle extras = new Bundle();
                String notificationType = mContext.getString(R.string.notifications_action_type);
                String notificationTypeStorylines = mContext.getString(R.string.notifications_action_type_my_storylines);
                extras.putString(notificationType, notificationTypeStorylines);
                String storylinesJumpDate = mContext.getString(R.string.extra_storylines_jump_to_date);
                extras.putString(storylinesJumpDate, latestDateISOString);
                mainActivityIntent.putExtras(extras);
                mContext.startActivity(mainActivityIntent);
            }
        });
    }
}
