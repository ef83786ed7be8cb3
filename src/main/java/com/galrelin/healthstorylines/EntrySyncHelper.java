/*
 * Keeps local journal entries in the content provider in step with the server. updateEntry edits
 * existing rows, optionally adds a new one, starts a response upload only when something changed,
 * and always broadcasts a refresh. addEntry links a new entry to its response's server id before
 * inserting it. deleteEntry loads the chosen rows, goes ahead only if each one is already synced,
 * and sends queued delete requests through the shared Spice manager, broadcasting a refresh on
 * success.
 */
package com.galrelin.healthstorylines;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.galrelin.healthstorylines.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.HSContentProviderTablesTool;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Response;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.TableEntry;
import com.galrelin.healthstorylines.Sync.Notification.NotificationSyncService;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.DeleteEntryRequest;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.DeleteEntryRequestListener;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class EntrySyncHelper {

    /**
     * Both steps are evaluated into separate flags before the check, so the update and the insert
     * always both run rather than stopping at the first true.
     */
    public static void updateEntry(Context context, final Entry entryToAdd, final Entry[] entriesToUpdate) {

        //Update the passed on Entries
        boolean dataSyncNeeded1 = HSContentProviderTablesTool.updateEntry(context, entriesToUpdate);

        //Add the Entry passed on.
        boolean dataSyncNeeded2 = addEntry(context, entryToAdd);

        // One upload covers the update and the insert together.
        if (dataSyncNeeded1 || dataSyncNeeded2) {
            NotificationSyncService.triggerResponseUpload(context);
        }

        //Add Broadcast to all activities
        Intent intent = new Intent("hs.scc.com.hs.NotificationSyncService.ACTION_STORYLINE_SYNCED_PAGE");
        context.sendBroadcast(intent);
    }

    /**
     * Same as the overload above, without an insert; the broadcast is sent even when nothing
     * needed uploading.
     */
    public static void updateEntry(Context context, final Entry... entriesToUpdate) {
        //Update the passed on Entries
        boolean dataSyncNeeded = HSContentProviderTablesTool.updateEntry(context, entriesToUpdate);
        if (dataSyncNeeded) {
            NotificationSyncService.triggerResponseUpload(context);
        }

        //Add Broadcast to all activities
        Intent intent = new Intent("hs.scc.com.hs.NotificationSyncService.ACTION_STORYLINE_SYNCED_PAGE");
        context.sendBroadcast(intent);
    }

    /**
     * Returns true only when a row was inserted, which the callers treat as needing an upload; a
     * missing response or a null argument gives false.
     */
    public static boolean addEntry(Context context, final Entry entryToAdd) {
        if (context == null || entryToAdd == null) {
            return false;
        }

        ContentResolver resolver = context.getContentResolver();
        // First load specific response from the CP using response_id
        String selection = Response.COLUMNS._id.name() + " = ?";

        // response_id is the local row id of the parent response, so it is matched against the
        // responses' _id column.
        String[] selArgs = new String[]{String.valueOf(entryToAdd.getResponse_id())};
        Cursor cursor = resolver.query(HSContentProviderContract.URI_RESPONSES,
                Response.COLUMNS.valuesAsStrings(), selection, selArgs, null);
        Response currentResponse = null;
        // At most the first matching row is used.
        if (cursor != null && cursor.moveToFirst()) {
            currentResponse = Response.fromCursor(cursor);
            cursor.close();
        }
        //The Entry is only added if its Response exists
        if (currentResponse != null) {
            // The parent's server id is copied onto the entry so the upload can reference the
            // response on the server.
            long remote_id = currentResponse.getRemote_id();
            entryToAdd.setResponse_remote_id(remote_id);
            // Add the new entry for this response
            resolver.insert(HSContentProviderContract.URI_ENTRIES, entryToAdd.toContentValue());

            //Since we have added a Entry , we need an upload
            return true;
        } else {
            return false;
        }


    }

    /**
     * Nothing is removed locally here; the deletion only goes through the server requests queued
     * below.
     */
    public static void deleteEntry(Context context, final Entry... entriesToDelete) {

        //API Call to delete the entries from server
        if (entriesToDelete == null) {
            return;
        }
        final Context context_local = context;
        ContentResolver resolver = context.getContentResolver();


        //One placeholder per entry id
        StringBuilder builder = new StringBuilder();
        // For three entries the builder holds "?,?,?," and idArgs the three ids; null entries add
        // neither.
        List<String> idArgs = new ArrayList<>();
        for (Entry entry : entriesToDelete) {
            if (entry != null) {
                builder.append("?");
                builder.append(",");
                idArgs.add(String.valueOf(entry.getId()));
            }
        }
        // If every entry was null there is nothing to query.
        if (idArgs.isEmpty()) {
            return;
        }
        // Drops the trailing comma, so "?,?,?," becomes "?,?,?" and the selection reads "_id IN (
        // ?,?,? )".
        builder.deleteCharAt(builder.length() - 1);
        //Load the entries to delete
        String selection = Entry.COLUMNS._id.name() + " IN ( " + builder + " )";
        String selArgs[] = idArgs.toArray(new String[0]);
        Cursor cursor = resolver.query(HSContentProviderContract.URI_ENTRIES,
                Entry.COLUMNS.valuesAsStrings(), selection,
                selArgs, null);
        List<Entry> entriesSynced = new ArrayList<>();
        Entry currentEntry;
        // Ids that no longer exist simply return no row.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                currentEntry = Entry.fromCursor(cursor);
                // One unsynced entry cancels the whole batch, so no request is sent for the synced
                // ones either.
                if (currentEntry != null) {
                    //Only entries in the SYNCED state may be deleted, otherwise nothing is deleted
                    if (currentEntry.getStatus() != TableEntry.STATUS.SYNCED) {
                        cursor.close();
                        return;
                    }
                    entriesSynced.add(currentEntry);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        // One request per loaded entry, in cursor order.
        final Queue<DeleteEntryRequest> deleteAllEntries = getDeleteRequest(entriesSynced);

        // Covers the case where none of the ids matched a row.
        if (deleteAllEntries == null || deleteAllEntries.isEmpty()) {
            return;
        }

        // Only the head of the queue is executed here, with no cache key; the listener gets the
        // whole queue and a start index of 0, and the inner callbacks show a failure toast or
        // broadcast a refresh.
        NotificationSyncService.SPICE_MANAGER.execute(deleteAllEntries.peek(), null, -1L, new DeleteEntryRequestListener(context, deleteAllEntries, 0, new RequestListener<Long>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                Toast.makeText(context_local, "Entry deletion failed", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestSuccess(Long aLong) {
                //Add Broadcast to all activities
                Intent intent = new Intent("hs.scc.com.hs.NotificationSyncService.ACTION_STORYLINE_SYNCED_PAGE");
                context_local.sendBroadcast(intent);
            }
        }));

    }

    /**
     * Returns an empty queue, never null, when the list is empty.
     */
    private static Queue<DeleteEntryRequest> getDeleteRequest(List<Entry> entriesSynced) {

        Queue<DeleteEntryRequest> requestDeque = new ArrayDeque<>();
        for (final Entry entry : entriesSynced) {
            if (entry != null) {
                final DeleteEntryRequest deleteResponseRequest = new DeleteEntryRequest(entry);
                requestDeque.add(deleteResponseRequest);
            }
        }
        return requestDeque;
    }
}
