/*
 * Loads entries from the content provider for a window of days and groups them by objective remote
 * id. The date-window loaders compute the window from initialDate, numberOfDays and daysAgo, and
 * query the responses whose measured_at falls in it. They fetch those responses' entries either
 * with one query per response or in one batch by local response id. Each entry gets its response's
 * measured_at copied onto it and is filed by objective as per-day lists, one slot per day, or a
 * running list. Among the date-window loaders, only getMultipleEntries keeps vital-type entries
 * whose value is exactly 0.0f. getLatestVitalEntry instead takes the newest entry per objective.
 */
package com.galrelin.healthstorylines.Ui.Storylines;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Response;
import com.galrelin.healthstorylines.Sync.ISO8601Utils;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.EntryComparator;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class EntryDataHelper {
    /**
     * A fixed 86,400,000 ms day; day slots come from dividing time differences by it, not from
     * calendar dates.
     */
    private static final long MILLISECONDS_IN_A_DAY = 1000 * 60 * 60 * 24;

    /**
     * allowing to get more than one entry for each day of the calendar.
     */
    public static Map<Long, List<List<Entry>>> getMultipleEntriesPerDay(Context context, DateTime initialDate, int numberOfDays, int daysAgo) {
        // Returns null only for a null context; otherwise it returns a map from objective remote
        // id to numberOfDays lists of entries, where slot 0 is the oldest day and the last slot is
        // the newest.
        Map<Long, List<List<Entry>>> entryMap = null;
        if (context == null) return null;

        ContentResolver contentResolver = context.getContentResolver();
        // The device's default zone turns the date4j values into instants and formats the query
        // bounds.
        TimeZone timezone = TimeZone.getDefault();

        // The window ends one day after initialDate, moved back by daysAgo; the start is
        // numberOfDays and another daysAgo earlier. Example: initialDate the 20th, numberOfDays 7,
        // daysAgo 2 gives end the 19th and start the 10th.
        DateTime endTimeFrame = initialDate.plus(0, 0, 1, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);
        endTimeFrame = endTimeFrame.minus(0, 0, daysAgo, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);

        DateTime beginningTimeFrame = endTimeFrame.minus(0, 0, numberOfDays, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);
        beginningTimeFrame = beginningTimeFrame.minus(0, 0, daysAgo, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);

        Date endTimeTimeFrameDate = new Date(endTimeFrame.getMilliseconds(timezone));
        Date beginningTimeFrameDate = new Date(beginningTimeFrame.getMilliseconds(timezone));

        // Bounds are compared to measured_at as text, inclusive at both ends, so stored values
        // must share this ISO 8601 layout and zone to match chronologically.
        String endTimeFrameString = ISO8601Utils.format(endTimeTimeFrameDate, true, timezone);
        String beginningTimeFrameString = ISO8601Utils.format(beginningTimeFrameDate, true, timezone);

        String responseSelection = "measured_at >= ? AND measured_at <= ?";
        String[] responseSelectionArgs = new String[]{beginningTimeFrameString, endTimeFrameString};
        // Newest responses come first, so within each day list entries are appended newest
        // response first.
        String orderBy = "measured_at DESC";

        Cursor responseCursor = contentResolver.query(HSContentProviderContract.URI_RESPONSES, Response.COLUMNS.valuesAsStrings(), responseSelection, responseSelectionArgs, orderBy);
        entryMap = new HashMap<>();

        if (responseCursor != null) {
            if (responseCursor.moveToFirst()) {
                do {
                    Response response = Response.fromCursor(responseCursor);

                    Date measuredDateAt = ISO8601Utils.parse(response.getMeasured_at());
                    // Whole days between the window end and the measurement, truncated; anything
                    // measured less than 24 hours before the end gives 0.
                    int dayIndex = (int) ((endTimeTimeFrameDate.getTime() - measuredDateAt.getTime()) / MILLISECONDS_IN_A_DAY);

                    // One entry query per response, with no type filter.
                    Cursor entryCursor = getEntryCursor(response, contentResolver, null);
                    if (entryCursor != null) {
                        if (entryCursor.moveToFirst()) {
                            do {
                                Entry entry = Entry.fromCursor(entryCursor);

                                String responseMeasuredAt = response.getMeasured_at();
                                // Each entry is stamped with its response's measured_at, so the
                                // result carries the time without the response.
                                entry.setMeasured_at(responseMeasuredAt);

                                Long keyId = entry.getObjective_remote_id();
                                List<List<Entry>> entries;
                                if (entryMap.containsKey(keyId)) {
                                    entries = entryMap.get(keyId);
                                } else {
                                    // The objective's key and empty day lists are created before
                                    // the validity and range checks, so an objective whose entries
                                    // are all skipped still appears with empty lists.
                                    entries = createEmptyListOfList(numberOfDays);
                                    entryMap.put(keyId, entries);
                                }

                                /**
                                 * isInvalidEntry is a boolean representing the validity of an entry. Some entries need to be ignored if they are invalid.
                                 * I.e. Some vital entries that have a value of 0.0f and a type STORYLINES_VITAL_ENTRY_TYPE should not be shown in the vitals chart.
                                 */
                                if (entries != null) {
                                    boolean isInvalidEntry = false;

                                    // Only a vital-typed entry with exactly 0.0f is dropped; other
                                    // types keep their zero values.
                                    if (context.getString(R.string.storylines_vital_entry_type).equals(entry.getType())) {
                                        if (entry.getValue() == 0.0f) {
                                            isInvalidEntry = true;
                                        }
                                    }

                                    // Reverses dayIndex so slot 0 is the oldest day. With
                                    // numberOfDays 7, dayIndex 0 goes to slot 6 and dayIndex 6 to
                                    // slot 0. A dayIndex of 7 or more, which comes from the extra
                                    // daysAgo span at the start, gives a negative index and is
                                    // skipped.
                                    int index = numberOfDays - dayIndex - 1;
                                    if (index >= 0 && index < entries.size() && !isInvalidEntry) {
                                        List<Entry> dayList = entries.get(index);
                                        dayList.add(entry);
                                    }
                                }
                            } while (entryCursor.moveToNext());
                        }

                        // Closed inside the response loop, so only one entry cursor is open at a
                        // time.
                        entryCursor.close();
                    }
                } while (responseCursor.moveToNext());
            }
            responseCursor.close();
        }
        return entryMap;
    }

    /**
     * Populated calendar with the latest entry document recorded
     */
    public static Map<Long, List<Entry>> getEntriesFromDatabase(Context context, DateTime initialDate, int numberOfDays, int daysAgo, boolean isMultipleEntries) {
        // Returns null only for a null context. With isMultipleEntries, each objective gets
        // numberOfDays slots holding at most one entry per day; otherwise its list is filled as a
        // running list.
        Map<Long, List<Entry>> entryMap = null;
        if (context == null) return null;

        ContentResolver contentResolver = context.getContentResolver();
        TimeZone timezone = TimeZone.getDefault();

        // Same window rule as getMultipleEntriesPerDay: end at initialDate plus one day minus
        // daysAgo, start numberOfDays plus daysAgo before that.
        DateTime endTimeFrame = initialDate.plus(0, 0, 1, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);
        endTimeFrame = endTimeFrame.minus(0, 0, daysAgo, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);

        DateTime beginningTimeFrame = endTimeFrame.minus(0, 0, numberOfDays, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);
        beginningTimeFrame = beginningTimeFrame.minus(0, 0, daysAgo, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);

        Date endTimeTimeFrameDate = new Date(endTimeFrame.getMilliseconds(timezone));
        Date beginningTimeFrameDate = new Date(beginningTimeFrame.getMilliseconds(timezone));

        String endTimeFrameString = ISO8601Utils.format(endTimeTimeFrameDate, true, timezone);
        String beginningTimeFrameString = ISO8601Utils.format(beginningTimeFrameDate, true, timezone);

        /**
         * Sets response values
         */
        String responseSelection = "measured_at >= ? AND measured_at <= ?";
        String[] responseSelectionArgs = new String[]{beginningTimeFrameString, endTimeFrameString};
        String orderBy = "measured_at DESC";

        /**
         * Queries Response
         */
        Cursor responseCursor = contentResolver.query(HSContentProviderContract.URI_RESPONSES, Response.COLUMNS.valuesAsStrings(), responseSelection, responseSelectionArgs, orderBy);
        entryMap = new HashMap<>();

        if (responseCursor != null) {
            if (responseCursor.moveToFirst()) {
                do {
                    Response response = Response.fromCursor(responseCursor);

                    /**
                     * Determines index
                     */
                    Date measuredDateAt = ISO8601Utils.parse(response.getMeasured_at());
                    // Only used on the isMultipleEntries path.
                    int dayIndex = (int) ((endTimeTimeFrameDate.getTime() - measuredDateAt.getTime()) / MILLISECONDS_IN_A_DAY);

                    Cursor entryCursor = getEntryCursor(response, contentResolver, null);
                    if (entryCursor != null) {
                        if (entryCursor.moveToFirst()) {
                            do {
                                Entry entry = Entry.fromCursor(entryCursor);

                                String responseMeasuredAt = response.getMeasured_at();
                                entry.setMeasured_at(responseMeasuredAt);

                                Long keyId = entry.getObjective_remote_id();
                                List<Entry> entries;
                                if (entryMap.containsKey(keyId)) {
                                    entries = entryMap.get(keyId);
                                } else {
                                    entries = createEmptyList(numberOfDays);
                                    entryMap.put(keyId, entries);
                                }
                                /**
                                 * isInvalidEntry is a boolean representing the validity of an entry. Some entries need to be ignored if they are invalid.
                                 * I.e. Some vital entries that have a value of 0.0f and a type STORYLINES_VITAL_ENTRY_TYPE should not be shown in the vitals chart.
                                 */

                                if (entries != null) {
                                    boolean isInvalidEntry = false;
                                    if (context.getString(R.string.storylines_vital_entry_type).equals(entry.getType())) {
                                        if (entry.getValue() == 0.0f) {
                                            isInvalidEntry = true;
                                        }
                                    }

                                    if (isMultipleEntries) {
                                        int index = numberOfDays - dayIndex - 1;
                                        // The null check keeps the first entry to reach a slot.
                                        // Because responses come newest first, that is the latest
                                        // measured entry of the day for the objective; ties within
                                        // one response follow the entry cursor's order.
                                        if (index >= 0 && index < entries.size() && entries.get(index) == null && !isInvalidEntry) {
                                            entries.set(index, entry);
                                        }
                                    } else {
                                        if (!isInvalidEntry) {
                                            // Slot 0 takes the first valid entry and later ones
                                            // are appended after the numberOfDays - 1 null
                                            // placeholders, e.g. numberOfDays 3 yields [e1, null,
                                            // null, e2, e3]. numberOfDays must be at least 1 or
                                            // get(0) throws.
                                            if (entries.get(0) == null) {
                                                entries.set(0, entry);
                                            } else {
                                                entries.add(entry);
                                            }
                                        }
                                    }
                                }
                            } while (entryCursor.moveToNext());
                        }

                        entryCursor.close();
                    }
                } while (responseCursor.moveToNext());
            }

            responseCursor.close();
        }
        return entryMap;
    }

    private static Cursor getEntryCursor(Response response, ContentResolver contentResolver, String type) {
        /**
         * Queries the entries of the response, by its remote id when it has one, otherwise by its local id
         */
        Cursor entryCursor;
        // A remote id of -1 marks a response without one. A null or empty type adds no filter, and
        // the values are bound as selection arguments.
        long responseRemoteId = response.getRemote_id();
        if(responseRemoteId != -1) {
            String entrySelection = Entry.COLUMNS.response_remote_id.name() + " = ?";
            String[] entrySelectionArgs;
            if (type != null && !type.isEmpty()) {
                entrySelection += " AND type = ?";
                entrySelectionArgs = new String[]{String.valueOf(responseRemoteId), type};
            } else {
                entrySelectionArgs = new String[]{String.valueOf(responseRemoteId)};
            }

            entryCursor = contentResolver.query(HSContentProviderContract.URI_ENTRIES, Entry.COLUMNS.valuesAsStrings(), entrySelection, entrySelectionArgs, null);
        } else {
            long responseId = response.getId();
            String entrySelection = Entry.COLUMNS.response_id.name() + " = ?";
            String[] entrySelectionArgs;
            if (type != null && !type.isEmpty()) {
                entrySelection += " AND type = ?";
                entrySelectionArgs = new String[]{String.valueOf(responseId), type};
            } else {
                entrySelectionArgs = new String[]{String.valueOf(responseId)};
            }

            entryCursor = contentResolver.query(HSContentProviderContract.URI_ENTRIES, Entry.COLUMNS.valuesAsStrings(), entrySelection, entrySelectionArgs, null);
        }
        return entryCursor;
    }

    /**
     * context must be non-null: unlike the other date-window loaders, this path has no null check,
     * and getEntriesByType dereferences context at once.
     */
    public static Map<Long, List<Entry>> loadEntriesFromDatabase(Context context, DateTime initialDate, int numberOfDays, int daysAgo) {
        return getEntriesByType(context, initialDate, numberOfDays, daysAgo, null); // Will be null when getting all entries
    }

    /**
     * A mutable list of numberOfDays nulls, so callers can both set slots and append; zero or a
     * negative count gives an empty list.
     */
    public static List<Entry> createEmptyList(int numberOfDays) {
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < numberOfDays; i++) entries.add(null);

        return entries;
    }

    /**
     * Each day gets its own ArrayList, so adding to one day never touches another; zero or a
     * negative count gives an empty outer list.
     */
    public static <T extends Entry> List<List<T>> createEmptyListOfList(int numberOfDays) {
        List<List<T>> entries = new ArrayList<>();
        for (int i = 0; i < numberOfDays; i++) {
            List<T> l = new ArrayList<>();
            entries.add(l);
        }

        return entries;
    }

    /**
     * Uses the same window rule as the other loaders but only two queries: the responses in the
     * window, then all their entries at once. Entries are not placed by day. Slot 0 takes the
     * first valid one and the rest are appended after the numberOfDays - 1 nulls. context must be
     * non-null and numberOfDays at least 1.
     */
    public static Map<Long, List<Entry>> getEntriesByType(Context context, DateTime initialDate, int numberOfDays, int daysAgo, String type) {
        ContentResolver contentResolver = context.getContentResolver();
        TimeZone timezone = TimeZone.getDefault();

        DateTime endTimeFrame = initialDate.plus(0, 0, 1, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);
        endTimeFrame = endTimeFrame.minus(0, 0, daysAgo, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);

        DateTime beginningTimeFrame = endTimeFrame.minus(0, 0, numberOfDays, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);
        beginningTimeFrame = beginningTimeFrame.minus(0, 0, daysAgo, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);

        Date endTimeTimeFrameDate = new Date(endTimeFrame.getMilliseconds(timezone));
        Date beginningTimeFrameDate = new Date(beginningTimeFrame.getMilliseconds(timezone));

        Cursor responseCursor = queryResponseByDateRange(contentResolver, beginningTimeFrameDate, endTimeTimeFrameDate, timezone);
        Map<Long, List<Entry>> entryMap = new HashMap<>();
        Map<Long, Response> responseMap = new HashMap<>();

        // An empty window skips both the id list and the entry query, leaving an empty map.
        if (responseCursor != null && responseCursor.getCount() > 0) {
            StringBuilder responseIds = new StringBuilder();
            if (responseCursor.moveToFirst()) {
                do {
                    Response response = Response.fromCursor(responseCursor);
                    if (response != null) {
                        // Keyed by local id, the column batchQueryByResponseIds matches, so each
                        // entry can find its response's measured_at.
                        responseMap.put(response.getId(), response);
                        responseIds.append(String.valueOf(response.getId())).append(",");
                    }
                } while (responseCursor.moveToNext());
            }
            // Drops the trailing comma: ids 4 and 9 give "4,9".
            responseIds = responseIds.deleteCharAt(responseIds.length() - 1);
            responseCursor.close();

            // The ids are inlined as numbers into an IN clause, so one query covers every response
            // in the window.
            Cursor entryCursor = batchQueryByResponseIds(contentResolver, responseIds.toString(), type);
            if (entryCursor != null) {
                if (entryCursor.moveToFirst()) {
                    do {
                        Entry entry = Entry.fromCursor(entryCursor);

                        // The lookup uses the entry's local response_id, which matches the keys of
                        // responseMap.
                        Response response = responseMap.get(entry.getResponse_id());
                        String responseMeasuredAt = response.getMeasured_at();
                        entry.setMeasured_at(responseMeasuredAt);

                        Long keyId = entry.getObjective_remote_id();
                        List<Entry> entries;
                        if (entryMap.containsKey(keyId)) {
                            entries = entryMap.get(keyId);
                        } else {
                            entries = createEmptyList(numberOfDays);
                            entryMap.put(keyId, entries);
                        }

                        /**
                         * isInvalidVitalEntry is a boolean representing the validity of an entry. Some entries need to be ignored if they are invalid.
                         * I.e. Some vital entries that have a value of 0.0f and a type STORYLINES_VITAL_ENTRY_TYPE should not be shown in the vitals chart.
                         */
                        if (entries != null) {
                            boolean isInvalidVitalEntry = false;

                            if (context.getString(R.string.storylines_vital_entry_type).equals(entry.getType())) {
                                if (entry.getValue() == 0.0f) {
                                    isInvalidVitalEntry = true;
                                }
                            }

                            // Entries arrive ordered by response_id, not by measured_at, so the
                            // appended order follows local response ids.
                            if (!isInvalidVitalEntry) {
                                if (entries.get(0) == null) {
                                    entries.set(0, entry);
                                } else {
                                    entries.add(entry);
                                }
                            }
                        }
                    } while (entryCursor.moveToNext());
                }
                entryCursor.close();
            }
        }
        return entryMap;
    }

    public static Map<Long, Entry> getLatestVitalEntry(List<Objective> objectives, Context context) {
        Map<Long, Entry> map = null;

        // Returns null for a null or empty objective list or a null context; otherwise it returns
        // a map with keys only for objectives that have at least one entry.
        if (objectives != null && !objectives.isEmpty() && context != null) {
            map = new HashMap<>();

            /**
             * Query to get the newest entry recorded for each of the objectives
             */
            for (Objective objective : objectives) {
                // No type filter is applied, so the newest entry of any type is taken; the remote
                // id is quoted into the SQL text.
                String entrySelection = Entry.COLUMNS.objective_remote_id + " = '" + objective.getRemote_id() + "' ";
                // LIMIT 1 rides on the sort order, restricting each query to its newest row by
                // created_at when the order text reaches SQLite as written.
                String order = Entry.COLUMNS.created_at + " DESC LIMIT 1";

                ContentResolver contentResolver = context.getContentResolver();
                Cursor c = contentResolver.query(HSContentProviderContract.URI_ENTRIES, Entry.COLUMNS.valuesAsStrings(), entrySelection, null, order);
                if (c != null) {
                    if (c.moveToFirst()) {
                        do {
                            Entry entry = Entry.fromCursor(c);
                            if (entry != null) {
                                map.put(entry.getObjective_remote_id(), entry);
                            }
                        } while (c.moveToNext());
                    }
                    c.close();
                }
            }
        }

        return map;
    }

    /**
     * Selects responses whose measured_at lies within both bounds inclusive, newest first, with
     * the bounds formatted in the given zone.
     */
    private static Cursor queryResponseByDateRange(ContentResolver contentResolver, Date beginningTimeFrameDate, Date endTimeTimeFrameDate, TimeZone timezone) {
        String endTimeFrameString = ISO8601Utils.format(endTimeTimeFrameDate, true, timezone);
        String beginningTimeFrameString = ISO8601Utils.format(beginningTimeFrameDate, true, timezone);
        String responseSelection = "measured_at >= ? AND measured_at <= ?";
        String[] responseSelectionArgs = new String[]{beginningTimeFrameString, endTimeFrameString};
        String orderBy = "measured_at DESC";
        Cursor responseCursor = contentResolver.query(HSContentProviderContract.URI_RESPONSES, Response.COLUMNS.valuesAsStrings(), responseSelection, responseSelectionArgs, orderBy);
        return responseCursor;
    }

    private static Cursor batchQueryByResponseIds(ContentResolver contentResolver, String responseRemoteIds, String type) {
        // Matches the response_id column against the comma-separated ids it is given; a null or
        // empty type adds no filter, and rows come back by ascending response_id.
        String entrySelection = "response_id in (" + responseRemoteIds + ")";
        String[] entrySelectionArgs = null;
        if (type != null && !type.equals("")) {
            entrySelection = entrySelection + " AND type = ?";
            entrySelectionArgs = new String[]{type};
        }
        String entryOrder = "response_id ASC";
        Cursor entryCursor = contentResolver.query(HSContentProviderContract.URI_ENTRIES, Entry.COLUMNS.valuesAsStrings(), entrySelection, entrySelectionArgs, entryOrder);
        return entryCursor;
    }

    /**
     * Here the window starts numberOfDays before the end, without a second daysAgo, and entries
     * are placed by getDayIndex counting from the start. Example: initialDate the 20th,
     * numberOfDays 7, daysAgo 0 gives end the 21st and start the 14th.
     */
    public static Map<Long, List<List<Entry>>> getMultipleEntries(Context context, DateTime initialDate, int numberOfDays, int daysAgo) {
        Map<Long, List<List<Entry>>> entryMap = null;
        if (context == null) return null;
        entryMap = new HashMap<>();
        ContentResolver contentResolver = context.getContentResolver();
        TimeZone timezone = TimeZone.getDefault();

        DateTime endTimeFrame = initialDate.plus(0, 0, 1, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);
        endTimeFrame = endTimeFrame.minus(0, 0, daysAgo, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);

        DateTime beginningTimeFrame = endTimeFrame.minus(0, 0, numberOfDays, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);

        Date endTimeTimeFrameDate = new Date(endTimeFrame.getMilliseconds(timezone));
        Date beginningTimeFrameDate = new Date(beginningTimeFrame.getMilliseconds(timezone));

        String endTimeFrameString = ISO8601Utils.format(endTimeTimeFrameDate, true, timezone);
        String beginningTimeFrameString = ISO8601Utils.format(beginningTimeFrameDate, true, timezone);

        /**
         * Sets response values
         */
        String responseSelection = "measured_at >= ? AND measured_at <= ?";
        String[] responseSelectionArgs = new String[]{beginningTimeFrameString, endTimeFrameString};
        String orderBy = "measured_at DESC";

        /**
         * Queries Response
         */
        Cursor responseCursor = contentResolver.query(HSContentProviderContract.URI_RESPONSES, Response.COLUMNS.valuesAsStrings(), responseSelection, responseSelectionArgs, orderBy);
        Map<Long, Response> responseMap = new HashMap<>();

        if (responseCursor != null) {
            StringBuilder responseRemoteIds = new StringBuilder();
            if (responseCursor.moveToFirst()) {
                do {
                    Response response = Response.fromCursor(responseCursor);
                    if (response != null) {
                        responseMap.put(response.getId(), response);

                        responseRemoteIds.append(String.valueOf(response.getId())).append(",");
                    }
                } while (responseCursor.moveToNext());

                // Strips the trailing comma only when at least one row was read.
                responseRemoteIds = responseRemoteIds.deleteCharAt(responseRemoteIds.length() - 1);
            }
            responseCursor.close();

            // Batch entry query for every response in the window, with no type filter.
            Cursor entryCursor = batchQueryByResponseIds(contentResolver, responseRemoteIds.toString(), null);
            if (entryCursor != null) {
                if (entryCursor.moveToFirst()) {
                    do {
                        Entry entry = Entry.fromCursor(entryCursor);

                        /**
                         * Looks up the Response of the Entry by its id
                         */
                        String measuredAt = responseMap.get(entry.getResponse_id()).getMeasured_at();
                        entry.setMeasured_at(measuredAt);
                        // measured_at is parsed once to find the day slot. An entry measured
                        // exactly at the window end is numberOfDays days from the start and is
                        // rejected by the index < numberOfDays check.
                        Date currentDate = ISO8601Utils.parse(measuredAt);
                        /**
                         * Gets an index that corresponds to the day of the Entry based on its measured at in relation to the
                         * end and beginning time frame dates
                         */
                        int index = getDayIndex(endTimeTimeFrameDate, beginningTimeFrameDate, currentDate);

                        /**
                         * Checks that index was set appropriately
                         */
                        if (index >= 0 && index < numberOfDays) {
                            /**
                             * Creates the per-day lists for the objective if missing and adds the entry to the list of its day.
                             */
                            long entryRemoteId = entry.getObjective_remote_id();
                            // Unlike getMultipleEntriesPerDay, an objective is added only once one
                            // of its entries lands inside the window.
                            List<List<Entry>> entryListPerDay;
                            if (!entryMap.containsKey(entryRemoteId)) {
                                entryListPerDay = createEmptyListOfList(numberOfDays);
                                entryMap.put(entryRemoteId, entryListPerDay);
                            } else {
                                entryListPerDay = entryMap.get(entryRemoteId);
                            }
                            List<Entry> dayEntryList = entryListPerDay.get(index);
                            dayEntryList.add(entry);
                        }
                    } while (entryCursor.moveToNext());
                }
                entryCursor.close();
            }
        }
        // Sorting runs after all entries are collected, so each day list ends in EntryComparator
        // order rather than query order.
        EntryComparator entryComparator = new EntryComparator();
        for (List<List<Entry>> listOfEntryList : entryMap.values()) {
            for (List<Entry> entryListPerDay : listOfEntryList) {
                Collections.sort(entryListPerDay, entryComparator);
            }
        }
        return entryMap;
    }

    /**
     * Returns -1 for any null date or for a time outside the window; both bounds are inclusive
     * because after and before are strict.
     */
    private static int getDayIndex(Date endTimeFrame, Date startTimeFrame, Date currentTime) {

        if (endTimeFrame == null || startTimeFrame == null || currentTime == null
                || currentTime.after(endTimeFrame) || currentTime.before(startTimeFrame)) {
            return -1;
        }
        int index = -1;

        long differenceTime = currentTime.getTime() - startTimeFrame.getTime();

        // Truncates to whole days from the start: 47 hours gives 1, so slot 0 is the first day of
        // the window.
        index = (int) (TimeUnit.DAYS.convert(differenceTime, TimeUnit.MILLISECONDS));

        return index;
    }

}
