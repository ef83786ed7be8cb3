/*
 * Runs a queue of entry deletions one at a time. Each listener is bound to the request at the
 * queue head and to the number of successes so far; when that request finishes it removes the
 * head, then either starts the new head with a fresh listener carrying the updated count or, once
 * the queue is empty, reports the outcome to the callback. The queue object is shared by every
 * listener in the chain, and the first head request is started by the caller.
 */
package com.galrelin.healthstorylines.Sync.Notification.Robospice;

import android.content.Context;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.HSContentProviderTablesTool;
import com.galrelin.healthstorylines.Sync.Notification.NotificationSyncService;

import java.util.Queue;

public class DeleteEntryRequestListener implements RequestListener<Entry> {
    private final Context mContext;
    private final Queue<DeleteEntryRequest> mRequestQueue;
    /**
     * Never updated in place: progress moves forward by building a new listener with the new
     * count.
     */
    private final int mSuccessfulRequestCount;
    private final RequestListener<Long> mCallback;

    public DeleteEntryRequestListener(Context context, Queue<DeleteEntryRequest> requestQueue, int successfulRequestCount, RequestListener<Long> callback) {
        mContext = context;
        mRequestQueue = requestQueue;
        mSuccessfulRequestCount = successfulRequestCount;
        mCallback = callback;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {

        // the failed entry is dropped and the rest of the queue continues

        mRequestQueue.remove();
        // With requests left, the count is passed on unchanged because this one failed.
        if(mRequestQueue.size() > 0) {
            startNextRequest(mSuccessfulRequestCount);
        } else {
            if(mCallback != null) {
                // Once the queue is drained, any success at all is reported as success; only a run
                // with no successes reports the last failure. For example three deletes with one
                // failure end in onRequestSuccess(2).
                if (mSuccessfulRequestCount > 0) {
                    mCallback.onRequestSuccess((long) mSuccessfulRequestCount);
                } else {
                    mCallback.onRequestFailure(spiceException);
                }
            }
        }
    }

    @Override
    public void onRequestSuccess(Entry entry) {

        // The local row is removed only after the server confirmed the delete.
        HSContentProviderTablesTool.deleteEntry(mContext, entry);
        // The finished head is removed before the next one is peeked, so each request is started
        // once.
        mRequestQueue.remove();
        if(mRequestQueue.size() > 0) {
            startNextRequest(mSuccessfulRequestCount+1);
        } else {
            if(mCallback != null) {
                mCallback.onRequestSuccess((long)(mSuccessfulRequestCount + 1));
            }
        }
    }

    private void startNextRequest(int successfulRequest) {
        if(mRequestQueue.size() > 0) {
            // The queue is peeked, not polled: the head stays in place until its own listener
            // removes it.
            NotificationSyncService.SPICE_MANAGER.execute(
                    mRequestQueue.peek(),
                    null,
                    -1L,
                    new DeleteEntryRequestListener(mContext, mRequestQueue, successfulRequest, mCallback));
        }
    }
}
