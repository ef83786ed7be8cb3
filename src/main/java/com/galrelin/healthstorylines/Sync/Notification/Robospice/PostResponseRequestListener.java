package com.galrelin.healthstorylines.Sync.Notification.Robospice;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.galrelin.healthstorylines.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.EntryAnswer;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Response;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.TableEntry;
import com.galrelin.healthstorylines.Sync.Models.Json.ResponseJSON;
import com.galrelin.healthstorylines.Sync.Notification.NotificationSyncService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Works through a shared queue one request at a time. The request that just finished must be the
 * queue head, so the caller must start with queue.peek(). Each callback removes the head, then
 * either starts the new head with a fresh listener or broadcasts ACTION_FINISHED_UPLOADING once
 * the queue is empty.
 */
public class PostResponseRequestListener implements RequestListener<ResponseJSON> {

    private Context mContext;
    private ContentResolver mContentResolver;
    private Queue<PostResponseRequest> mRequestQueue;

    /**
     * This broadcast is sent when the queue drains, whether the last request succeeded or failed.
     */
    public static final String ACTION_FINISHED_UPLOADING = "ACTION_FINISHED_UPLOADING";

    public PostResponseRequestListener(Context context, Queue<PostResponseRequest> queue, ContentResolver contentResolver) {
        mContext = context;
        mContentResolver = contentResolver;
        mRequestQueue = queue;
    }

    /**
     * A failed request is dropped, not retried. Its stored status is whatever the request itself
     * left, which is INVALID after a 500 and unchanged otherwise.
     */
    @Override
    public void onRequestFailure(SpiceException e) {

        // pop request
        PostResponseRequest request = mRequestQueue.remove();

        // If there are still more responses left to upload
        if (mRequestQueue.size() > 0) {
            // POST next response on queue
            NotificationSyncService.SPICE_MANAGER.execute(mRequestQueue.peek(), "json", DurationInMillis.ALWAYS_EXPIRED, new PostResponseRequestListener(mContext, mRequestQueue, mContentResolver));
        } else {
            // Otherwise send broadcast saying we are done uploading
            doneUpload();
        }
    }

    @Override
    public void onRequestSuccess(ResponseJSON responseFromAPI) {

        if (responseFromAPI == null) {
            onRequestFailure(null);
            return;
        }
        Response nativeResponseFromAPI = responseFromAPI.convertToResponse();
        PostResponseRequest thisRequest = mRequestQueue.remove();

        Uri tableUri = thisRequest.getTableUri();

        // Only rows from the responses table get their entries and answers merged. Rows from any
        // other table only get SYNCED.
        if (tableUri.equals(HSContentProviderContract.URI_RESPONSES)) {

            // Update Content Provider Response with API response
            Response responseInContentProvider = (Response) thisRequest.getTableEntry();
            responseInContentProvider.updateWith(nativeResponseFromAPI);
            Uri responseToUpdate = ContentUris.withAppendedId(HSContentProviderContract.URI_RESPONSES, responseInContentProvider.getId());
            // getTableEntry() returns the same object that was cast above, so SYNCED is already
            // set when toContentValue() builds the values.
            thisRequest.getTableEntry().setStatus(TableEntry.STATUS.SYNCED);
            mContentResolver.update(responseToUpdate, responseInContentProvider.toContentValue(), null, null);

            // Update Content Provider Entries and Entry Answers with API response
            List<Entry> entriesInContentProvider = responseInContentProvider.getEntries();
            // Local entries are keyed by objective remote id. If two share an id, the later one
            // wins and the earlier one is not updated.
            Map<Long, Entry> entriesMap = new HashMap<>();
            for (Entry entry : entriesInContentProvider) {
                entriesMap.put(entry.getObjective_remote_id(), entry);
            }

            List<Entry> entriesFromAPI = nativeResponseFromAPI.getEntries();
            // Iterate through entries from the response from the API
            for (Entry entryFromAPI : entriesFromAPI) {
                // Entries from the API that have no local match are ignored.
                Entry entryInContentProvider = entriesMap.get(entryFromAPI.getObjective_remote_id());

                if (entryInContentProvider != null) {

                    // Update Content Provider Entry with information from API entry
                    entryInContentProvider.updateWith(entryFromAPI);
                    Uri entryToUpdate = ContentUris.withAppendedId(HSContentProviderContract.URI_ENTRIES, entryInContentProvider.getId());

                    // This sets the in-memory status only. The database write below uses its own
                    // ContentValues.
                    entryInContentProvider.setStatus(TableEntry.STATUS.SYNCED);

                    // Update Content Provider Entry in DB with everything related to the remote ID
                    ContentValues contentValues = Entry.updateContentValueWith(entryFromAPI);
                    contentValues.put(Entry.COLUMNS.status.name(), TableEntry.STATUS.SYNCED.name());

                    // The update matches on both _id and the current status, so a row is rewritten
                    // only if it is still in the expected state. For example, a row that is NEW
                    // becomes SYNCED in the first update.
                    String selection = Entry.COLUMNS._id + " = ? AND " + Entry.COLUMNS.status.name() + " = ?";

                    // Update Content Provider Entry status in DB if the current status is NEW
                    int rowsUpdated = mContentResolver.update(HSContentProviderContract.URI_ENTRIES, contentValues, selection,
                            new String[]{String.valueOf(entryInContentProvider.getId()), TableEntry.STATUS.NEW.name()});

                    // Update Content Provider Entry status in DB if the current status is UPDATED
                    if (rowsUpdated < 1) {
                        // An entry in UPDATED state takes the remote fields but keeps UPDATED as
                        // its status. A row in any other status is touched by neither update.
                        contentValues.put(Entry.COLUMNS.status.name(), TableEntry.STATUS.UPDATED.name());
                        mContentResolver.update(HSContentProviderContract.URI_ENTRIES, contentValues, selection,
                                new String[]{String.valueOf(entryInContentProvider.getId()), TableEntry.STATUS.UPDATED.name()});
                    }

                    // Update Content Provider EntryAnswers from API response
                    List<EntryAnswer> entryAnswersInContentProvider = entryInContentProvider.getAnswers();
                    // Local answers are keyed by the remote id of the answer they hold, which the
                    // API sends back for each answer of the entry.
                    Map<Long, EntryAnswer> entryAnswersMap = new HashMap<>();
                    for (EntryAnswer entryAnswer : entryAnswersInContentProvider) {
                        entryAnswersMap.put(entryAnswer.getRemote_id(), entryAnswer);
                    }

                    List<EntryAnswer> entryAnswersFromAPI = entryFromAPI.getAnswers();
                    for (EntryAnswer entryAnswerFromAPI : entryAnswersFromAPI) {
                        EntryAnswer entryAnswerInContentProvider = entryAnswersMap.get(entryAnswerFromAPI.getRemote_id());
                        // Answers from the API that have no local match are skipped.
                        if (entryAnswerInContentProvider != null) {
                            entryAnswerInContentProvider.updateWith(entryAnswerFromAPI);
                            Uri entryAnswerToUpdate = ContentUris.withAppendedId(HSContentProviderContract.URI_ENTRY_ANSWERS, entryAnswerInContentProvider.getId());

                            entryAnswerInContentProvider.setStatus(TableEntry.STATUS.SYNCED);
                            mContentResolver.update(entryAnswerToUpdate, entryAnswerInContentProvider.toContentValue(), null, null);
                        }
                    }
                }
            }
        }
        else {
            // Otherwise just update the status of the table entry
            Uri responseToUpdate = ContentUris.withAppendedId(thisRequest.getTableUri(), thisRequest.getTableEntry().getId());
            thisRequest.getTableEntry().setStatus(TableEntry.STATUS.SYNCED);
            mContentResolver.update(responseToUpdate, thisRequest.getTableEntry().toContentValue(), null, null);
        }

        // If there are still more responses left to upload
        if (mRequestQueue.size() > 0) {
            // POST next response on queue
            NotificationSyncService.SPICE_MANAGER.execute(mRequestQueue.peek(), "json", DurationInMillis.ALWAYS_EXPIRED, new PostResponseRequestListener(mContext, mRequestQueue, mContentResolver));
        } else {
            // Otherwise send broadcast saying we are done uploading
            doneUpload();
        }
    }

    private void doneUpload() {
        Intent doneUploadIntent = new Intent();
        doneUploadIntent.setAction(ACTION_FINISHED_UPLOADING);
        mContext.sendBroadcast(doneUploadIntent);
    }
}
