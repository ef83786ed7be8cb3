/*
 * Drains a queue of PutEntryRequest objects one at a time. Each callback removes the finished head
 * and, if anything is left, runs the new head with a fresh listener sharing the same queue,
 * context and resolver. Success marks the entry SYNCED and sets every answer row pointing at it to
 * SYNCED. Failure only advances the queue, leaving status changes to the request itself. Neither
 * path sends a broadcast when the queue empties.
 */
package com.galrelin.healthstorylines.Sync.Notification.Robospice;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.galrelin.healthstorylines.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.EntryAnswer;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.TableEntry;
import com.galrelin.healthstorylines.Sync.Models.Json.EntryJSON;
import com.galrelin.healthstorylines.Sync.Notification.NotificationSyncService;

import java.util.Queue;

public class PutEntryRequestListener implements RequestListener<EntryJSON> {

    private final Context mContext;
    private final ContentResolver mContentResolver;
    /**
     * Shared with the caller and every chained listener; the chain treats its head as the request
     * in flight, so each callback removes exactly one item.
     */
    private final Queue<PutEntryRequest> mRequestQueue;

    public PutEntryRequestListener(Context context, Queue<PutEntryRequest> requestQueue, ContentResolver contentResolver) {
        mContext = context;
        mContentResolver = contentResolver;
        mRequestQueue = requestQueue;
    }

    /**
     * The head is removed before the size check, so with one request queued the queue ends empty
     * and nothing more runs.
     */
    @Override
    public void onRequestFailure(SpiceException spiceException) {
        // pop request
        PutEntryRequest request = mRequestQueue.remove();

        // If there are still more entries left to upload
        if (mRequestQueue.size() > 0) {
            // PUT next entry on queue
            NotificationSyncService.SPICE_MANAGER.execute(mRequestQueue.peek(), "json", DurationInMillis.ALWAYS_EXPIRED, new PutEntryRequestListener(mContext, mRequestQueue, mContentResolver));
        }
    }

    /**
     * The returned EntryJSON is not read; the local entry is marked synced as it was sent.
     */
    @Override
    public void onRequestSuccess(EntryJSON entryJSON) {

        // Removing the head relies on requests running one after another from peek, so the head is
        // the one that just finished.
        PutEntryRequest thisRequest = mRequestQueue.remove();
        Entry entry = thisRequest.getEntry();

        // Update this entry as synced
        Uri uriEntryToUpdate = ContentUris.withAppendedId(HSContentProviderContract.URI_ENTRIES, entry.getId());
        entry.setStatus(TableEntry.STATUS.SYNCED);
        // Addressed by local id through the entries contract URI and written with
        // toContentValueWithLocalId.
        mContentResolver.update(uriEntryToUpdate, entry.toContentValueWithLocalId(), null, null);

        // Update EntryAnswers of this entry as synced
        ContentValues contentValues = new ContentValues();
        // Only the status column is set, so the answer rows keep their other values.
        contentValues.put(EntryAnswer.COLUMNS.status.name(), TableEntry.STATUS.SYNCED.name());

        String entryAnswerSelection = EntryAnswer.COLUMNS.entry_id + " = ?";
        String[] entryAnswerSelectionArgs = {String.valueOf(entry.getId())};
        // Matches every answer whose entry_id equals the entry's local id. For example, entry 12
        // updates all answers with entry_id 12.
        mContentResolver.update(HSContentProviderContract.URI_ENTRY_ANSWERS, contentValues, entryAnswerSelection, entryAnswerSelectionArgs);

        // If there are still more entries left to upload
        if (mRequestQueue.size() > 0) {
            // PUT next entry on queue
            NotificationSyncService.SPICE_MANAGER.execute(mRequestQueue.peek(), "json", DurationInMillis.ALWAYS_EXPIRED, new PutEntryRequestListener(mContext, mRequestQueue, mContentResolver));
        }
    }

}
