package com.galrelin.healthstorylines.Sync.ContentProvider.Tables;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.galrelin.healthstorylines.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.Sync.ContentProvider.HSImageTreeNode;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.TableEntry.STATUS;
import com.galrelin.healthstorylines.Sync.ISO8601Utils;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.DateStringComparator;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import static com.galrelin.healthstorylines.Sync.ContentProvider.HSContentProviderContract.URI_ANSWERS;
import static com.galrelin.healthstorylines.Sync.ContentProvider.HSContentProviderContract.URI_ENTRIES;
import static com.galrelin.healthstorylines.Sync.ContentProvider.HSContentProviderContract.URI_ENTRY_ANSWERS;
import static com.galrelin.healthstorylines.Sync.ContentProvider.HSContentProviderContract.URI_IMAGE_ASSETS;
import static com.galrelin.healthstorylines.Sync.ContentProvider.HSContentProviderContract.URI_OBJECTIVES;
import static com.galrelin.healthstorylines.Sync.ContentProvider.HSContentProviderContract.URI_QUESTS;
import static com.galrelin.healthstorylines.Sync.ContentProvider.HSContentProviderContract.URI_RESPONSES;
import static com.galrelin.healthstorylines.Sync.ContentProvider.Tables.TableEntry.STATUS.NEW;
import static com.galrelin.healthstorylines.Sync.ContentProvider.Tables.TableEntry.STATUS.UPDATED;

/**
 * This Tool class
 * <ul>
 * <li>modifies/updates/inserts {@link Quest}, {@link Objective}, {@link Answer}, {@link Response}, {@link Entry}, {@link EntryAnswer}, {@link ImageAsset} tables data</li>
 * <li>DOES NOT handle Users, UserTypes tables</li>
 * </ul>
 */
public class HSContentProviderTablesTool {

    private static final String TAG = HSContentProviderTablesTool.class.getSimpleName();

    public static void insertQuest(Context context, Quest quest) {
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.insert(URI_QUESTS, quest.toContentValue());
    }

    public static void deleteQuest(Context context, long quest_remote_id) {
        ContentResolver contentResolver = context.getContentResolver();

        // Only the quest row is removed; its objectives and answers stay in their tables.
        String delete_quest_selection = "remote_id = " + quest_remote_id;
        contentResolver.delete(URI_QUESTS, delete_quest_selection, null);
    }

    public static void deleteEntry(Context context, Entry entry) {
        ContentResolver contentResolver = context.getContentResolver();

        // A NEW entry has no remote id yet, so it is matched by local id; others by remote id.
        String delete_entry_selection = entry.getStatus() == NEW
                ? Entry.COLUMNS._id.name() + " = " + entry.getId()
                : Entry.COLUMNS.remote_id.name() + " = " + entry.getRemote_id();
        contentResolver.delete(URI_ENTRIES, delete_entry_selection, null);

        // Entry answers of a NEW entry are matched by its local id only. Otherwise they are
        // matched by either the entry's remote id or its local id, so answers linked through
        // either column are removed.
        String delete_entry_answer_selection = entry.getStatus() == NEW
                ? EntryAnswer.COLUMNS.entry_id.name() + " = " + entry.getId()
                : EntryAnswer.COLUMNS.entry_remote_id.name() + " = " + entry.getRemote_id() + " OR " + EntryAnswer.COLUMNS.entry_id.name() + " = " + entry.getId();
        contentResolver.delete(URI_ENTRY_ANSWERS, delete_entry_answer_selection, null);
    }

    public static void clearQuestObjectiveAnswers(Context context) {
        ContentResolver contentResolver = context.getContentResolver();

        // Every row of the quest, objective and answer tables is removed; responses, entries and
        // entry answers are not touched.
        contentResolver.delete(URI_QUESTS, null, null);

        contentResolver.delete(URI_OBJECTIVES, null, null);

        contentResolver.delete(URI_ANSWERS, null, null);
    }

    public static void insertQuestObjectiveAnswers(Context context, List<Quest> questList) {
        ContentResolver contentResolver = context.getContentResolver();

        // Quests are written first, then objectives, then answers, so each parent level is in its
        // table and carries its local id before its children are written.
        bulkInsertAndSetIds(contentResolver, URI_QUESTS, questList);

        List<Objective> objectiveList = new ArrayList<>();
        for (Quest quest : questList) {
            objectiveList.addAll(quest.getObjectives());
        }
        bulkInsertAndSetIds(contentResolver, URI_OBJECTIVES, objectiveList);

        List<Answer> answerList = new ArrayList<>();
        for (Objective objective : objectiveList) {
            answerList.addAll(objective.getAnswers());
        }
        bulkInsertAndSetIds(contentResolver, URI_ANSWERS, answerList);

    }

    /**
     * Convenience method for {@link #insertResponseEntryAnswers(Context, List)}
     * @param context
     * @param responseToInsert
     */
    public static void insertResponseEntryAnswers(Context context, Response responseToInsert) {
        insertResponseEntryAnswers(context, Collections.singletonList(responseToInsert));
    }

    /**
     * Inserts responses that are NEW or not yet present in local db, together with their entries and entry answers.
     *
     * @param context
     * @param responseList
     */
    public static void insertResponseEntryAnswers(Context context, List<Response> responseList) {
        ContentResolver contentResolver = context.getContentResolver();
        // Remote ids of every local response, NEW ones included.
        List<Long> existingResponses = getResponses(context);
        for (Response response : responseList) {
            boolean insertThisResponse;
            // A NEW response is inserted even if its remote id is already among the local ones.
            // Others are inserted only when their remote id is not present locally.
            if (response.getStatus().equals(STATUS.NEW)) { // if response is new, simple insert it
                insertThisResponse = true;
            } else {
                if (existingResponses.contains(response.getRemote_id())) {
                    insertThisResponse = false; // TODO: Modify implementation
                } else {
                    insertThisResponse = true; // simply insert this response // TODO: Modify implementation
                }
            }

            if (insertThisResponse) {
                // Response
                Uri uri = contentResolver.insert(URI_RESPONSES, response.toContentValue());
                long responseId = ContentUris.parseId(uri);
                response.setId(responseId);

                // Entry
                Collection<Entry> entries = response.getEntries();
                for (Entry entry : entries) {
                    uri = contentResolver.insert(URI_ENTRIES, entry.toContentValue());
                    long entryId = ContentUris.parseId(uri);
                    // Entry ids are held as int, so the long row id is narrowed.
                    entry.setId((int) entryId);

                    // EntryAnswer
                    Collection<EntryAnswer> answers = entry.getAnswers();
                    for (EntryAnswer entryAnswer : answers) {
                        uri = contentResolver.insert(URI_ENTRY_ANSWERS, entryAnswer.toContentValue());
                        long entryAnswerId = ContentUris.parseId(uri);
                        entryAnswer.setId((int) entryAnswerId);
                    }
                }
            }
        }
    }


    /**
     * This method inserts {@link Response}, {@link Entry}, {@link EntryAnswer} to local db.
     * <ul>
     * <li>delete local {@link Response}, {@link Entry}, {@link EntryAnswer} if all the response payload that is returned by backend does not have the same set of {@link Response}, {@link Entry}, {@link EntryAnswer}.
     * Method {@link #deleteExtraResponses(DateTime, DateTime, Context, List, Map, Map)} contains code for deletion.</li>
     *
     * <li>For a {@link Response} already present in local db, its entries are compared with the local entries by updated_at date;
     * missing entries are inserted and matching entries are overwritten depending on the comparison result.</li>
     * </ul>
     *
     * @param startDate
     * @param endDate
     * @param context
     * @param responseList
     */
    public static void insertResponseEntryAnswers(DateTime startDate, DateTime endDate, Context context, List<Response> responseList) {
        if (responseList == null)
            return;
        ContentResolver contentResolver = context.getContentResolver();
        // Only non-NEW local responses measured between startDate and endDate are loaded, and only
        // these can be compared or deleted below.
        Map<Long, Response> responseIdMap = getResponseId(startDate, endDate, context); // responses that will not be present in response list will have to be deleted from the database
        Set<Long> responseRemoteIdSet = responseIdMap.keySet();
        Map<Long, Map<Long, Entry>> responseRemoteIdToEntryRemoteIdMap = getEntryId(responseRemoteIdSet, context);
        for (Response response : responseList) {
            if (response.getStatus().equals(STATUS.NEW)) { // response is new, simply insert it
                insertResponse(response, contentResolver);
            } else { // response is not new, probably updated: compare
                // A remote id missing from the local set means the whole response, with its
                // entries and answers, is inserted as new.
                if (!responseRemoteIdSet.contains(response.getRemote_id())) { // local db does not have this response: insert new
                    insertResponse(response, contentResolver);
                    continue;
                }

                // COMPARE ENTRIES
                // local db has this response -> compare entries
                DateStringComparator dateStringComparator = new DateStringComparator();
                Map<Long, Entry> entryRemoteIdMap = responseRemoteIdToEntryRemoteIdMap.get(response.getRemote_id());
                List<Entry> entryList = response.getEntries(); // get entries from the recently parsed response and compare with the corresponding local entries
                for (Entry entry : entryList) {
                    long entryRemoteId = entry.getRemote_id();
                    if (entryRemoteIdMap == null || !entryRemoteIdMap.containsKey(entryRemoteId)) { // local db does not have this entry: insert new in local db
                        // Never null here: the response remote id passed the responseRemoteIdSet
                        // check, and that set is this map's key set.
                        Response responseInLocal = responseIdMap.get(response.getRemote_id());
                        entry.setResponse_id(responseInLocal.getId());
                        insertEntry(entry, contentResolver);
                        continue;
                    }

                    // entry with remote_id = entryRemoteId is present in local database
                    if (entryRemoteIdMap != null && entryRemoteIdMap.containsKey(entryRemoteId)) {
                        Entry entryInLocal = entryRemoteIdMap.get(entryRemoteId);
                        String entryInLocalUpdatedAt = entryInLocal.getUpdated_at();
                        String entryInPayloadUpdatedAt = entry.getUpdated_at();
                        // A positive result overwrites the local entry with the payload entry and
                        // a negative one only logs. An equal result leaves the local row as it is.
                        int updatedResult = dateStringComparator.compare(entryInLocalUpdatedAt, entryInPayloadUpdatedAt);
                        if (updatedResult > 0) { // update local entry with entry in incoming data
                            // The payload entry takes the local _id and response_id so the
                            // rewritten row stays linked to the same local response.
                            entry.setId(entryInLocal.getId());
                            entry.setResponse_id(entryInLocal.getResponse_id());
                            String where = Entry.COLUMNS.remote_id.name() + " = ?";
                            String[] selectionArgs = new String[]{String.valueOf(entryInLocal.getRemote_id())};
                            contentResolver.update(HSContentProviderContract.URI_ENTRIES, entry.toContentValue(), where, selectionArgs);

                            List<EntryAnswer> answers = entry.getAnswers();
                            // With null or empty payload answers, the stored entry answers are
                            // kept; otherwise they are all replaced by remote entry id.
                            if (answers != null && !answers.isEmpty()) {
                                String entryAnswerSelection = EntryAnswer.COLUMNS.entry_remote_id.name() + " = ?";
                                String[] entryAnswerSelectionArgs = new String[]{String.valueOf(entry.getRemote_id())};
                                contentResolver.delete(HSContentProviderContract.URI_ENTRY_ANSWERS, entryAnswerSelection, entryAnswerSelectionArgs);
                                for (EntryAnswer entryAnswer : answers) {
                                    contentResolver.insert(HSContentProviderContract.URI_ENTRY_ANSWERS, entryAnswer.toContentValue());
                                }
                            }
                        } else if (updatedResult < 0) {
                            Log.e(TAG, "insertResponseEntryAnswers: local entry updated_at > remote entry updated_at");
                        } else {
                            // updated_at is same. do nothing
                        }
                    }
                }
            }
        }

        // Runs after the inserts but uses responseIdMap as it was read before them, so responses
        // inserted above are never treated as extra and deleted.
        deleteExtraResponses(startDate, endDate, context, responseList, responseIdMap, responseRemoteIdToEntryRemoteIdMap); // remove local responses that are not present in the payload
    }

    private static void insertResponse(Response response, ContentResolver contentResolver) {
        // insert response first, then insert its entries
        Uri uri = contentResolver.insert(URI_RESPONSES, response.toContentValue());
        // The response gets its local id before its entries are inserted.
        long responseId = ContentUris.parseId(uri);
        response.setId(responseId);

        // Entry
        Collection<Entry> entries = response.getEntries();
        for (Entry entry : entries) {
            insertEntry(entry, contentResolver);
        }
    }

    /**
     * Inserts the entry and then each of its answers, storing the new row ids on the objects;
     * answer ids are narrowed to int too.
     */
    private static void insertEntry(Entry entry, ContentResolver contentResolver) {
        Uri uri;
        long entryId;
        uri = contentResolver.insert(URI_ENTRIES, entry.toContentValue());
        entryId = ContentUris.parseId(uri);
        entry.setId((int) entryId);

        // EntryAnswer
        Collection<EntryAnswer> entryAnswers = entry.getAnswers();
        for (EntryAnswer entryAnswer : entryAnswers) {
            uri = contentResolver.insert(URI_ENTRY_ANSWERS, entryAnswer.toContentValue());
            entryId = ContentUris.parseId(uri);
            entryAnswer.setId((int) entryId);
        }
    }

    public static void deleteExtraResponses(DateTime startDate, DateTime endDate, Context context, List<Response> responseList, Map<Long, Response> localResponseIdMap, Map<Long, Map<Long, Entry>> responseIdEntryIdMap) {
        if (startDate == null || endDate == null || context == null || responseList == null)
            return;
        ContentResolver contentResolver = context.getContentResolver();
        // server response and entry ids for local db to compare with
        // local db responses are compared to this sets
        // based on this sets, extra local responses (and entries) are deleted
        Set<Long> serverResponseIdSet = new HashSet<>();
        Set<Long> serverEntryIdSet = new HashSet<>();
        for (Response response : responseList) {
            long responseId = response.getRemote_id();
            serverResponseIdSet.add(responseId);
            List<Entry> entryList = response.getEntries();
            for (Entry entry : entryList) {
                serverEntryIdSet.add(entry.getRemote_id());
            }
        }

        // do the following:
        // 1. find local responses, that do not exist in the response set coming from the server
        // 2. For these extra local responses, delete response, entries for that response, entryanswers for these entries
        Set<Long> localResponseIdSet = localResponseIdMap.keySet();
        // keySet() is a live view of the caller's map, so removeAll on it would drop entries from
        // localResponseIdMap; the copy keeps that map intact.
        Set<Long> responsesIdsToDelete = new HashSet<>(localResponseIdSet);

        responsesIdsToDelete.removeAll(serverResponseIdSet); // this set contains local responses that are extra

        // No local response is missing from the payload, so nothing is deleted.
        if (responsesIdsToDelete.isEmpty()) {
            return;
        }

        // For each extra response, the response row goes, then its entries by response remote id,
        // then the answers of the entries read earlier.
        for (Long responseRemoteIdToDelete : responsesIdsToDelete) {
            String responseSelection = Response.COLUMNS.remote_id + " = " + responseRemoteIdToDelete; // responses
            contentResolver.delete(URI_RESPONSES, responseSelection, null);

            String entrySelection = Entry.COLUMNS.response_remote_id + " = " + responseRemoteIdToDelete;
            contentResolver.delete(URI_ENTRIES, entrySelection, null);

            // Answers are matched by the entry remote ids captured in responseIdEntryIdMap, not by
            // re-reading the entries table.
            if (responseIdEntryIdMap.containsKey(responseRemoteIdToDelete)) {
                Map<Long, Entry> entryIdMap = responseIdEntryIdMap.get(responseRemoteIdToDelete);
                if (entryIdMap != null && !entryIdMap.isEmpty()) {
                    StringBuilder stringBuilder = new StringBuilder();
                    Set<Long> entryIds = entryIdMap.keySet();
                    for (Long entryId : entryIds) {
                        stringBuilder.append(String.valueOf(entryId));
                        stringBuilder.append(",");
                    }

                    // Drops the trailing comma; the map is non-empty here.
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);

                    String answerSelection = EntryAnswer.COLUMNS.entry_remote_id.name() + " IN (" + stringBuilder.toString() + ")";
                    contentResolver.delete(URI_ENTRY_ANSWERS, answerSelection, null);
                }
            }
        }
    }

    /**
     * This method updates list of entries in local db, marking them UPDATED.
     *
     * @param context
     * @param entryToUpdate
     * @return true if an entry that was not NEW in local db has been updated
     */
    public static boolean updateEntry(Context context, Entry... entryToUpdate) {
        boolean hasUpdated = false;
        // A null or empty argument returns false without a query.
        if (entryToUpdate == null || entryToUpdate.length < 1) return hasUpdated;

        ContentResolver contentResolver = context.getContentResolver();
        StringBuilder stringBuilder = new StringBuilder();
        for (Entry entry : entryToUpdate) {
            if (entry != null) {
                stringBuilder.append(entry.getId());
                stringBuilder.append(",");
            }
        }

        // Every element was null, so there is no id list to query.
        if (stringBuilder.toString().isEmpty())
            return hasUpdated;

        // Drops the trailing comma; the builder holds at least one id here. For ids 4 and 9 the
        // list is "4,9".
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);

        String selection = Entry.COLUMNS._id.name() + " IN ("+ stringBuilder +")";
        Cursor cursor = contentResolver.query(HSContentProviderContract.URI_ENTRIES, Entry.COLUMNS.valuesAsStrings(), selection, null, null);

        Entry currentEntryInDB;
        Map< Long, Entry> entryToId = new HashMap<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                currentEntryInDB = Entry.fromCursor(cursor);
                entryToId.put(currentEntryInDB.getId(), currentEntryInDB);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }


        for (Entry entry : entryToUpdate) {
            if (entry != null) {
                currentEntryInDB = entryToId.get(entry.getId());
                // The caller's entry is marked UPDATED in every branch, even when no local row
                // matches its id.
                entry.setStatus(UPDATED);
                if (currentEntryInDB != null) {
                    // When the stored row is still NEW, the caller's entry is written whole.
                    // Otherwise only value, text and answers are copied onto the stored row, so
                    // its other columns keep their database values, and only this case sets the
                    // return flag.
                    if (currentEntryInDB.getStatus() == NEW) {
                        updateEntry(contentResolver, entry);
                        continue;
                    } else { // copy the new values onto the db entry and mark it updated
                        currentEntryInDB.setStatus(UPDATED);
                        currentEntryInDB.setValue(entry.getValue());
                        currentEntryInDB.setText(entry.getText());
                        currentEntryInDB.setEntryAnswers(entry.getAnswers());
                        updateEntry(contentResolver, currentEntryInDB);
                        hasUpdated = true;
                    }
                } else updateEntry(contentResolver, entry);
            }
        }

        return hasUpdated;
    }

    private static void updateEntry(ContentResolver contentResolver, Entry entry) {
        if (entry != null) {
            String where = Entry.COLUMNS._id.name() + " = ? ";
            String[] selectionArgs = new String[]{String.valueOf(entry.getId())};
            contentResolver.update(HSContentProviderContract.URI_ENTRIES, entry.toContentValue(), where, selectionArgs);

            List<EntryAnswer> answers = entry.getAnswers();
            if (answers != null && !answers.isEmpty()) {
                String selection_entry_answer = EntryAnswer.COLUMNS.entry_id.name() + " = ?";
                String[] selection_entry_answer_args = new String[]{String.valueOf(entry.getId())};
                // Existing answers are replaced only when the entry carries a non-empty answer
                // list.
                contentResolver.delete(URI_ENTRY_ANSWERS, selection_entry_answer, selection_entry_answer_args);
                // Each answer is relinked to this entry's local id, remote id and objective remote
                // id before insert, so answers built elsewhere follow the entry.
                for (EntryAnswer entryAnswer : answers) {
                    entryAnswer.setEntry_id(entry.getId());
                    entryAnswer.setEntry_remote_id(entry.getRemote_id());
                    entryAnswer.setObjective_remote_id(entry.getObjective_remote_id());
                    entryAnswer.setStatus(UPDATED);
                    contentResolver.insert(URI_ENTRY_ANSWERS, entryAnswer.toContentValue());
                }
            }
        }
    }

    /**
     * @param context
     * @return remote ids of all local responses
     */
    private static List<Long> getResponses(Context context) {
        List<Long> responseList = new LinkedList<>();
        ContentResolver contentResolver = context.getContentResolver();
        // All columns of every local response are fetched, but only remote_id is read from each
        // row.
        Cursor cursor = contentResolver.query(URI_RESPONSES, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int columnIndex = cursor.getColumnIndex("remote_id");
                    long remote_id = cursor.getLong(columnIndex);
                    responseList.add(remote_id);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return responseList;
    }


    /**
     * @param startDate
     * @param endDate
     * @return Map that contains remote id as key and the non-NEW local response measured in the date range as value
     */
    private static Map<Long, Response> getResponseId(DateTime startDate, DateTime endDate, Context context) {
        if (startDate == null || endDate == null || context == null) return null;
        TimeZone timeZone = TimeZone.getDefault();
        // The DateTime fields are read in the device's default zone and formatted in that same
        // zone, matching how measured_at is compared.
        String startDateString = getDateString(startDate, timeZone);
        String endDateString = getDateString(endDate, timeZone);

        Map<Long, Response> responseRemoteIdMap = new HashMap<>();
        ContentResolver contentResolver = context.getContentResolver();
        // The bounds are compared with measured_at as strings in SQL, so the range is
        // chronological only if stored values share this ISO 8601 format and zone. Both ends are
        // inclusive, and NEW rows are left out, so NEW local responses are never candidates for
        // deletion later.
        String selection = Response.COLUMNS.measured_at.name() + " >= ?" +
                " AND " + Response.COLUMNS.measured_at.name() + " <= ?" +
                " AND " + Response.COLUMNS.status.name() + " != ?";
        String[] selectionArgs = new String[]{startDateString, endDateString, STATUS.NEW.toString()};
        Cursor cursor = contentResolver.query(URI_RESPONSES, Response.COLUMNS.valuesAsStrings(), selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Response response = Response.fromCursor(cursor);
                    long remote_id = response.getRemote_id();
                    responseRemoteIdMap.put(remote_id, response);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return responseRemoteIdMap;
    }

    /**
     * @param responseRemoteIdSet
     * @return Map that contains, against the response remote id as key, a map of local entries keyed by entry remote id
     */
    private static Map<Long, Map<Long, Entry>> getEntryId(Set<Long> responseRemoteIdSet, Context context) {
        // An empty set returns null instead of building an empty "IN ()" list.
        if (responseRemoteIdSet == null || responseRemoteIdSet.isEmpty() || context == null) return null;

        Map<Long, Map<Long, Entry>> responseRemoteIdToEntryRemoteIdMap = null;
        ContentResolver contentResolver = context.getContentResolver();
        responseRemoteIdToEntryRemoteIdMap = new HashMap<>();
        StringBuilder stringBuilder = new StringBuilder();

        for (Long responseRemoteId : responseRemoteIdSet) {
            stringBuilder.append(String.valueOf(responseRemoteId));
            stringBuilder.append(",");
        }

        // Drops the trailing comma; the set is non-empty here.
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);

        String selection = Entry.COLUMNS.response_remote_id.name() + " IN (" + stringBuilder.toString() + ")";
        Cursor cursor = contentResolver.query(URI_ENTRIES, Entry.COLUMNS.valuesAsStrings(), selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Entry entry = Entry.fromCursor(cursor);
                    long response_remote_id = entry.getResponse_remote_id();
                    Map<Long, Entry> entryRemoteIdMap;
                    // insert new
                    if (!responseRemoteIdToEntryRemoteIdMap.containsKey(response_remote_id)) {
                        entryRemoteIdMap = new HashMap<>();
                        responseRemoteIdToEntryRemoteIdMap.put(response_remote_id, entryRemoteIdMap);
                    } else {
                        entryRemoteIdMap = responseRemoteIdToEntryRemoteIdMap.get(response_remote_id);
                    }
                    // Entries are grouped by response remote id. A repeated entry remote id within
                    // one response keeps the row read last.
                    entryRemoteIdMap.put(entry.getRemote_id(), entry);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return responseRemoteIdToEntryRemoteIdMap;
    }

    /**
     * Get date string in the format we expect from local db
     *
     * @param dateTime
     * @param timeZone
     * @return ISO 8601 date string with milliseconds
     */
    private static String getDateString(DateTime dateTime, TimeZone timeZone) {
        // The date4j DateTime carries no zone, so the zone given here decides which instant it
        // means.
        Date date = new Date(dateTime.getMilliseconds(timeZone));
        return ISO8601Utils.format(date, true, timeZone);
    }

    /**
     * Remote id = key
     * Local id = value
     *
     * @param contentResolver
     * @param uri to generate idMap from
     * @return
     */
    private static Map<Long, Long> getIdMap(ContentResolver contentResolver, Uri uri) {
        Map<Long, Long> idMap = new HashMap<>();

        String[] projection = {"_id", "remote_id"};
        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        while (cursor.moveToNext()) {
            // Columns are read by position, so indexes 0 and 1 must match the order of the
            // projection above.
            long localId = cursor.getLong(0);
            long remoteId = cursor.getLong(1);
            idMap.put(remoteId, localId);
        }
        cursor.close();
        return idMap;
    }

    /**
     * Bulk inserts the records, then sets each record's local db id by looking it up through its remote id in the idMap
     *
     * @param contentResolver
     * @param uriToInsert
     * @param entryToInsert
     */
    private static void bulkInsertAndSetIds(ContentResolver contentResolver, Uri uriToInsert, List<? extends TableEntry> entryToInsert) {
        // An empty list returns before any insert or table scan.
        if (entryToInsert.size() == 0)
            return;

        // prepare content values for insertion and perform bulk insertion
        ContentValues[] contentValues = new ContentValues[entryToInsert.size()];
        for (int i = 0; i < entryToInsert.size(); i++) {
            contentValues[i] = entryToInsert.get(i).toContentValue();
        }
        contentResolver.bulkInsert(uriToInsert, contentValues);

        // set local db ids per entry
        // generate idMap from local table
        // match remote id and set local id
        Map<Long, Long> idMap = getIdMap(contentResolver, uriToInsert);

        // Only Answer, Quest and Objective are supported. The rows are already written by
        // bulkInsert before an unsupported type throws.
        for (TableEntry tableEntry : entryToInsert) {
            long remote_id;
            if (tableEntry instanceof Answer) {
                remote_id = ((Answer) tableEntry).getRemote_id();
            } else if (tableEntry instanceof Quest) {
                remote_id = ((Quest) tableEntry).getRemote_id();
            } else if (tableEntry instanceof Objective) {
                remote_id = ((Objective) tableEntry).getRemote_id();
            } else {
                throw new IllegalArgumentException("tableEntryList type not suuported");
            }

            // Every remote id in entryToInsert is expected to be present in idMap after the bulk
            // insert.
            long local_id = idMap.get(remote_id);
            tableEntry.setId(local_id);
        }
    }

    public static void insertImageAsset(Context context, HSImageTreeNode imageNode) {
        ContentResolver contentResolver = context.getContentResolver();
        ImageAsset imageAsset = imageNode.asImageAsset();
        // The new row id is set only on the ImageAsset built here from imageNode.
        Uri uri = contentResolver.insert(URI_IMAGE_ASSETS, imageAsset.toContentValue());
        long id = ContentUris.parseId(uri);
        imageAsset.setId(id);
    }

}
