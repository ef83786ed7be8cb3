package com.galrelin.healthstorylines.Ui.Cards;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.galrelin.healthstorylines.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Response;
import com.galrelin.healthstorylines.Sync.ISO8601Utils;

import hirondelle.date4j.DateTime;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class ResponseDataHelper {

    /**
     * Get recent responses from the database.
     *
     * @param context of the application
     * @param dateTime the day the time frame ends with
     * @return a map where the key is the response id and the values are the responses
     */
    public static Map<Long, Response> getResponseFromDatabase(Context context, DateTime dateTime, int daysInViewPort, int daysOffset){

        // Example with the loader's values (today, 1 day, offset 0): nextDay is the start of
        // tomorrow and firstDay is the start of today.
        ContentResolver contentResolver= context.getContentResolver();

        /* end of the time frame: the day after the start date */
        TimeZone timeZone = TimeZone.getDefault();
        DateTime nextDay = dateTime.plus(0, 0, 1, 0, 0, 0, 0,
                DateTime.DayOverflow.Spillover);

        /* get the offset nextDay */
        nextDay = nextDay.minus(0, 0, daysOffset, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);

        /* get the time frame of questions we want to show */
        DateTime firstDay = dateTime.plus(0, 0, 1, 0, 0, 0, 0, DateTime.DayOverflow.Spillover)
                .minus(0, 0, daysInViewPort , 0, 0, 0, 0, DateTime.DayOverflow.Spillover);

        firstDay = firstDay.minus(0, 0, daysOffset, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);


        // Both dates come from whole days, so the bounds fall at midnight in the default time
        // zone.
        Date startDate = new Date(nextDay.getMilliseconds(timeZone));
        Date endDate = new Date(firstDay.getMilliseconds(timeZone));

        String startDateString = ISO8601Utils.format(startDate, true, timeZone);
        String endDateString = ISO8601Utils.format(endDate, true, timeZone);

        // Both bounds are inclusive, so a response stamped exactly at the start of the next day is
        // included.
        String responseSelection = "measured_at >= ? AND measured_at <= ? ";
        String[] selectionArgs2 = new String[]{
                endDateString,
                startDateString
        };

        String orderByResponse = "measured_at DESC";

        /* All answers we want to display */
        Cursor responseCursor = contentResolver.query(HSContentProviderContract.URI_RESPONSES,
                Response.COLUMNS.valuesAsStrings(),
                responseSelection,
                selectionArgs2,
                orderByResponse);

        /* this map will contain each response by its id */
        Map<Long, Response> responseIdToResponse = new HashMap<>();

        // A null cursor gives an empty map rather than null.
        if (responseCursor != null) {

            /* map each response id to its response */
            while (responseCursor.moveToNext()) {
                Response response = Response.fromCursor(responseCursor);
                // The HashMap does not keep the descending measured_at order of the query. For a
                // duplicate id, the later row replaces the earlier one.
                responseIdToResponse.put(response.getId(), response);
            }

            responseCursor.close();
        }

        return responseIdToResponse;
    }
}
