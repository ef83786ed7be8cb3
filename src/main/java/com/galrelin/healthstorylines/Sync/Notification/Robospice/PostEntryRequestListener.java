/*
 * Completes one step of a serial upload of entries. The shared queue holds pending
 * PostEntryRequest objects, and its head is the request in flight. On success the listener removes
 * that head and marks the local entry and its answers as synced with the server's remote id. It
 * then starts the next queued request with a fresh listener sharing the same queue, so entries
 * upload one at a time in queue order.
 */
package com.galrelin.healthstorylines.Sync.Notification.Robospice;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.galrelin.healthstorylines.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.EntryAnswer;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.TableEntry;
import com.galrelin.healthstorylines.Sync.Models.Json.EntryJSON;
import com.galrelin.healthstorylines.Sync.Notification.NotificationSyncService;

import java.util.Queue;

/**
 * Handles the response of a Entry Request.
 * Saves the newly created entry if successful.
 */
public class PostEntryRequestListener implements RequestListener<EntryJSON> {

    private final Context mContext;
    /**
     * Shared with the code that fills it and with every listener in the chain. Its head must be
     * the request this listener was registered for.
     */
    private final Queue<PostEntryRequest> mRequestQueue;
    private final ContentResolver mContenResolver;

    public PostEntryRequestListener(Context context, Queue<PostEntryRequest> requestQueue, ContentResolver contentResolver) {
        mContext = context;
        mRequestQueue = requestQueue;
        mContenResolver = contentResolver;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
    }

    @Override
    public void onRequestSuccess(EntryJSON entryJSON) {
        // A null body skips all queue handling, so the head stays in place and no next request is
        // started.
        if (entryJSON == null) {
            onRequestFailure(null);
            return;
        }
        // Queue.remove throws on an empty queue. This step also assumes the head is this
        // listener's request, because the callback receives only the parsed result, not the
        // request.
        PostEntryRequest thisRequest = mRequestQueue.remove();
        Entry entry = thisRequest.getEntry();
        Entry entryFromApi = entryJSON.convertToEntry();

        //make a uri of the entry that needs to be updated
        Uri uriEntryToUpdate = ContentUris.withAppendedId(HSContentProviderContract.URI_ENTRIES, entry.getId());

        //update the entry in the table
        entry.setStatus(TableEntry.STATUS.SYNCED);
        // Only the remote id is taken from the server's copy. The rest of the local entry is
        // written back unchanged apart from its status.
        entry.setRemote_id(entryFromApi.getRemote_id());
        mContenResolver.update(uriEntryToUpdate,
                entry.toContentValueWithLocalId(),
                null,
                null);

        //mark the answers of the entry as synced with the entry's remote id
        ContentValues contentValues = new ContentValues();
        contentValues.put(EntryAnswer.COLUMNS.status.name(), TableEntry.STATUS.SYNCED.name());
        contentValues.put(EntryAnswer.COLUMNS.remote_id.name(), Long.valueOf(entryFromApi.getRemote_id()));
        // Answers are matched by their local entry id, for example every answer of local entry 12,
        // and each receives the entry's remote id.
        String selection = EntryAnswer.COLUMNS.entry_id + " = ?";
        String[] selectionArgs = new String[] { String.valueOf(entry.getId()) };

        mContenResolver.update(HSContentProviderContract.URI_ENTRY_ANSWERS,
                contentValues,
                selection,
                selectionArgs);

        //if the queue has more entries, then execute the oldest
        if(mRequestQueue.size() > 0) {
            // peek leaves the next request at the head, so the new listener can remove it when
            // that request succeeds.
            NotificationSyncService.SPICE_MANAGER.execute(mRequestQueue.peek(),
                    null,
                    -1L,
                    new PostEntryRequestListener(mContext, mRequestQueue, mContenResolver));
        }

    }
}
