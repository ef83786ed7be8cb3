/*
 * Pushes locally stored health data that has not yet been synced to a server whenever Android runs
 * this sync adapter. onPerformSync builds three batches of RoboSpice requests from the content
 * provider: new responses (medication-reminder ones included), updated entries, and new entries,
 * most of them carrying Gson-serialized JSON. Each batch is an in-memory queue. Its head is
 * submitted through the shared NotificationSyncService.SPICE_MANAGER with a listener that receives
 * the whole queue and the content resolver. The batches are built in a fixed order because
 * building the response batch rewrites entry statuses that the two later batches select on.
 */
package com.galrelin.healthstorylines.Sync.SyncAdapter;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.EntryAnswer;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Response;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.ResponseTableEntry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.TableEntry;
import com.galrelin.healthstorylines.Sync.Models.Json.EntryJSON;
import com.galrelin.healthstorylines.Sync.Models.Json.ResponseJSON;
import com.galrelin.healthstorylines.Sync.Notification.NotificationSyncService;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.PostEntryRequest;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.PostEntryRequestListener;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.PostResponseRequest;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.PostResponseRequestListener;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.PutEntryRequest;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.PutEntryRequestListener;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

public class SyncAdapter extends AbstractThreadedSyncAdapter {
	
	/**
	 * Used for every query and update here, and passed into each request and listener so they can
	 * write results back through the same provider.
	 */
	ContentResolver mContentResovler;
    private Context mContext;

	public SyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
        mContentResovler = context.getContentResolver();
        mContext = context;
	}

	/**
	 * Same as the two-argument form, but also forwards allowParallelSyncs, which lets the
	 * framework run syncs for different accounts at the same time.
	 */
	public SyncAdapter(Context context, boolean autoInitialize,
			boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        mContentResovler = context.getContentResolver();
        mContext = context;
	}

	/**
	 * All reads and writes go through mContentResovler rather than the supplied provider client,
	 * and the account, extras and authority are not consulted.
	 */
	@Override
	public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {

        // Must run before the two entry batches. Building response requests moves every attached
        // entry from UPDATED or NEW_ENTRY to NEW, so sendEntries and sendNewEntries no longer
        // select those entries.
        sendResponses();
        sendEntries();
        sendNewEntries();

	}

    private void sendResponses(){
        // Medication-reminder responses are queued ahead of ordinary responses, and both kinds
        // share one queue and one listener.
        Queue<PostResponseRequest> requestQueue = new ArrayDeque<PostResponseRequest>();
        requestQueue.addAll(uploadRequestsForMedicationReminderResponses());
        requestQueue.addAll(uploadRequestsForResponses());
        if(requestQueue.size() != 0){
            // peek does not remove the head, so the listener receives the queue with the submitted
            // request still at its front. When the queue is empty nothing is submitted.
            NotificationSyncService.SPICE_MANAGER.execute(requestQueue.peek(), "json", -1L, new PostResponseRequestListener(mContext, requestQueue, mContentResovler));
        }
    }

    private void sendEntries(){
        Queue<PutEntryRequest> requestQueue = new ArrayDeque<PutEntryRequest>();
        requestQueue.addAll(updateRequestForEntries());
        if(requestQueue.size() != 0){
            // Follows the same pattern as sendResponses: only the head is executed here, and the
            // full queue goes to the listener.
            NotificationSyncService.SPICE_MANAGER.execute(requestQueue.peek(), "json", -1L, new PutEntryRequestListener(mContext, requestQueue, mContentResovler));
        }
    }

    private void sendNewEntries(){
        Queue<PostEntryRequest> requestQueue = new ArrayDeque<PostEntryRequest>();
        requestQueue.addAll(uploadRequestsForNewEntries());
        if(requestQueue.size() > 0){
            // Unlike the other two batches, this call passes a null cache key instead of "json".
            NotificationSyncService.SPICE_MANAGER.execute(requestQueue.peek(), null, -1L, new PostEntryRequestListener(mContext, requestQueue, mContentResovler));
        }
    }
	
	/**
	 * Builds one request per medication-reminder response row whose status is NEW. The request
	 * body is the stored content string as it is, with no JSON serialization done here.
	 */
	private Queue<PostResponseRequest> uploadRequestsForMedicationReminderResponses(){
		
		Queue<PostResponseRequest> toReturn = new ArrayDeque<PostResponseRequest>();
		String selection = ResponseTableEntry.COLUMNS.status.name() + " = ?";
		String[] selectionArgs = {TableEntry.STATUS.NEW.name()};
		
		Cursor cursor = mContentResovler.query(HSContentProviderContract.URI_RESPONSES_MED_REMINDER, ResponseTableEntry.COLUMNS.valuesAsStrings(), selection, selectionArgs, null);
		while(cursor.moveToNext()){
			ResponseTableEntry responseTableEntry = ResponseTableEntry.fromCursor(cursor);
			// Rows that fromCursor cannot turn into an object are skipped silently.
			if(responseTableEntry != null){
				PostResponseRequest postResponseRequest = new PostResponseRequest(responseTableEntry.getResponseContent(), HSContentProviderContract.URI_RESPONSES_MED_REMINDER, responseTableEntry, mContentResovler);
				toReturn.add(postResponseRequest);
			}
		}
		
		cursor.close();
		return toReturn;
	}
	
	/**
	 * For each NEW response, rebuilds its entries and each entry's answers from their own tables,
	 * then serializes the whole tree into one POST body. Responses with no entries are not sent
	 * and are marked INVALID instead.
	 */
	private Queue<PostResponseRequest> uploadRequestsForResponses(){
		
		Queue<PostResponseRequest> requestQueue = new ArrayDeque<PostResponseRequest>();
		
		String selection = Response.COLUMNS.status.name() + " = ?";
		String[] selectionArgs = {TableEntry.STATUS.NEW.name()};
		
		Cursor cursor = mContentResovler.query(HSContentProviderContract.URI_RESPONSES, Response.COLUMNS.valuesAsStrings(), selection, selectionArgs, null);
		// A null cursor yields an empty queue, so sendResponses submits only the
		// medication-reminder requests.
		if(null == cursor)
			return requestQueue;
					
		if(cursor.moveToFirst()){
			do{
				Response response = Response.fromCursor(cursor);
				if(response != null){
					
					// Child entries are matched on the response's local id, not on a remote id.
					String entrySelection = Entry.COLUMNS.response_id.name() + " = ?";
					String[] entrySelectionArgs = {String.valueOf(response.getId())};
					Cursor entryCursor = mContentResovler.query(HSContentProviderContract.URI_ENTRIES, Entry.COLUMNS.valuesAsStrings(), entrySelection, entrySelectionArgs, null);
					if(entryCursor != null && entryCursor.moveToFirst()){
						do{
							Entry entry = Entry.fromCursor(entryCursor);
							if(entry != null){
								response.addEntry(entry);
                                // The status is changed in the provider only. The in-memory entry
                                // keeps its old status in the JSON built below.
                                if(entry.getStatus() == TableEntry.STATUS.UPDATED || entry.getStatus() == TableEntry.STATUS.NEW_ENTRY){
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put(Entry.COLUMNS.status.name(), TableEntry.STATUS.NEW.name());
                                    String entryUpdated = Entry.COLUMNS._id.name() + " = ?";
                                    String[] entryUpdatedArgs = new String[1];
                                    entryUpdatedArgs[0] = String.valueOf(entry.getId());
                                    mContentResovler.update(HSContentProviderContract.URI_ENTRIES, contentValues, entryUpdated, entryUpdatedArgs);
                                }
								
								// Answers are attached to the entry object already added to the
								// response, so they appear nested inside the serialized response.
								String entryAnswerSelection = EntryAnswer.COLUMNS.entry_id.name() + " = ?";
								String[] entryAnswerSelectionArgs = new String[1]; 
								entryAnswerSelectionArgs[0] = String.valueOf(entry.getId());
								Cursor entryAnswerCursor = mContentResovler.query(HSContentProviderContract.URI_ENTRY_ANSWERS, EntryAnswer.COLUMNS.valuesAsStrings(), entryAnswerSelection, entryAnswerSelectionArgs, null);
								if(entryAnswerCursor != null && entryAnswerCursor.moveToFirst()){
									do{
										EntryAnswer entryAnswer = EntryAnswer.fromCursor(entryAnswerCursor);
										if(entryAnswer != null){
											entry.addAnswer(entryAnswer);
										}
									}while(entryAnswerCursor.moveToNext());
								}
								if(entryAnswerCursor != null){
									entryAnswerCursor.close();
								}
								
							}
						}while(entryCursor.moveToNext());
					}
					if(entryCursor != null){
						entryCursor.close();
					}
					
					ResponseJSON responseJSON = ResponseJSON.fromResponse(response);
					// An empty response becomes INVALID. Because this query selects only NEW rows,
					// it will not be picked up again on later syncs.
					if(response.hasEntries()){
						Gson gson = new Gson();
						String json = gson.toJson(responseJSON);
						
						PostResponseRequest postResponseRequest = new PostResponseRequest(json,HSContentProviderContract.URI_RESPONSES,response, mContentResovler);
						requestQueue.add(postResponseRequest);
					}else{
						// The update targets the single row by appending the local id to the
						// responses URI, so no selection is needed.
						Uri responseToUpdate = ContentUris.withAppendedId(HSContentProviderContract.URI_RESPONSES, response.getId());
						response.setStatus(TableEntry.STATUS.INVALID);
						mContentResovler.update(responseToUpdate, response.toContentValue(), null, null);
					}
					
				}else{
					// A row that cannot be parsed produces a Flurry analytics event and is
					// otherwise ignored, so the loop moves on to the next response.
					Map<String, String> eventParams = new HashMap<String, String>();
					eventParams.put(mContext.getString(R.string.analytics_error_reason), "Trying to Upload null response. Ignored.");
					FlurryAgent.logEvent(mContext.getString(R.string.analytics_response_upload_error), eventParams);
				}
			}while(cursor.moveToNext());
		}

		cursor.close();
		
		return requestQueue;
	}

    /**
     * Selects entries in UPDATED status whose response_remote_id is not "-1". For example, an
     * entry with response_remote_id 42 is sent as a PUT, while one with -1 is left for a later
     * sync.
     */
    private Queue<PutEntryRequest> updateRequestForEntries(){
        Queue<PutEntryRequest> requestQueue = new ArrayDeque<PutEntryRequest>();

        String selection = Entry.COLUMNS.status.name() + " = ? AND " + Entry.COLUMNS.response_remote_id.name() + " != ?";
        String [] selectionArgs = {TableEntry.STATUS.UPDATED.name(), String.valueOf(-1)};

        Cursor entryCursor = mContentResovler.query(HSContentProviderContract.URI_ENTRIES, Entry.COLUMNS.valuesAsStrings(), selection, selectionArgs, null);
        if(null != entryCursor){
            if(entryCursor.moveToFirst()){
                do{
                    Entry e = Entry.fromCursor(entryCursor);
                    // Inside a do-while, continue jumps to the moveToNext condition, so an
                    // unparsable row is skipped without stalling the cursor.
                    if(e == null)
                        continue;

                    String entryAnswerSelection = EntryAnswer.COLUMNS.entry_id.name() + " = ?";
                    String [] entryAnswerSelectionArgs = {String.valueOf(e.getId())};
                    Cursor entryAnswerCursor = mContentResovler.query(HSContentProviderContract.URI_ENTRY_ANSWERS, EntryAnswer.COLUMNS.valuesAsStrings(), entryAnswerSelection, entryAnswerSelectionArgs, null);
                    // Every answer row for the entry is attached before serialization, so the PUT
                    // carries the entry's full answer set.
                    if(null != entryAnswerCursor){
                        if(entryAnswerCursor.moveToFirst()){
                            do{
                                EntryAnswer entryAnswer = EntryAnswer.fromCursor(entryAnswerCursor);
                                if(entryAnswer != null)
                                    e.addAnswer(entryAnswer);

                            }while(entryAnswerCursor.moveToNext());
                        }
                        entryAnswerCursor.close();
                    }

                    // fromEntryToUpdate is the update-shaped JSON, as opposed to fromNewEntry used
                    // for POSTs below.
                    EntryJSON entryJSON = EntryJSON.fromEntryToUpdate(e);
                    Gson gson = new Gson();
                    String json = gson.toJson(entryJSON);
                    PutEntryRequest putEntryRequest = new PutEntryRequest(json, e, HSContentProviderContract.URI_ENTRIES, mContentResovler);
                    requestQueue.add(putEntryRequest);
                }while(entryCursor.moveToNext());
            }
            entryCursor.close();
        }
        return requestQueue;
    }

    /**
     * Mirrors updateRequestForEntries but selects NEW_ENTRY rows and builds POST requests. Entries
     * already moved to NEW by uploadRequestsForResponses in this same sync are excluded.
     */
    private Queue<PostEntryRequest> uploadRequestsForNewEntries(){
        Queue<PostEntryRequest> requestQueue = new ArrayDeque<PostEntryRequest>();

        // The remote-id filter again keeps out entries whose response_remote_id is still "-1".
        String selection = Entry.COLUMNS.status.name() + " = ? AND " + Entry.COLUMNS.response_remote_id + " != ?";
        String [] selectionArgs = {TableEntry.STATUS.NEW_ENTRY.name(), String.valueOf(-1)};

        Cursor entryCursor = mContentResovler.query(HSContentProviderContract.URI_ENTRIES, Entry.COLUMNS.valuesAsStrings(), selection, selectionArgs, null);
        if(null != entryCursor && entryCursor.moveToFirst()){
            do{
                Entry e = Entry.fromCursor(entryCursor);
                // As above, continue re-evaluates moveToNext, so a null entry skips straight to
                // the next row.
                if(e == null)
                    continue;

                String entryAnswerSelection = EntryAnswer.COLUMNS.entry_id.name() + " = ?";
                String [] entryAnswerSelectionArgs = {String.valueOf(e.getId())};
                Cursor entryAnswerCursor = mContentResovler.query(HSContentProviderContract.URI_ENTRY_ANSWERS, EntryAnswer.COLUMNS.valuesAsStrings(), entryAnswerSelection, entryAnswerSelectionArgs, null);
                if(null != entryAnswerCursor && entryAnswerCursor.moveToFirst()){
                    do{
                        EntryAnswer entryAnswer = EntryAnswer.fromCursor(entryAnswerCursor);
                        if(entryAnswer != null)
                            e.addAnswer(entryAnswer);

                    }while(entryAnswerCursor.moveToNext());
                }
                if(null != entryAnswerCursor){
                    entryAnswerCursor.close();
                }

                // Each new entry gets its own Gson instance and its own request, and the queue
                // keeps the cursor's row order.
                EntryJSON entryJSON = EntryJSON.fromNewEntry(e);
                Gson gson = new Gson();
                String json = gson.toJson(entryJSON);
                PostEntryRequest postEntryRequest = new PostEntryRequest(json, e, HSContentProviderContract.URI_ENTRIES, mContentResovler);
                requestQueue.add(postEntryRequest);
            }while(entryCursor.moveToNext());
        }
        // Closed outside the read guard so that a cursor with no rows is still released.
        if(null != entryCursor){
            entryCursor.close();
        }
        return requestQueue;
    }

}
