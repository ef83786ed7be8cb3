/*
 * Completes a quest deletion: on success the quest row is removed locally and the id is handed to
 * the optional callback; a failure goes straight to the callback with nothing changed locally.
 */
package com.galrelin.healthstorylines.Sync.Notification.Robospice;

import android.content.Context;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.HSContentProviderTablesTool;

public class DeleteQuestRequestListener implements RequestListener<Long> {

    private final Context context;
    private final RequestListener<Long> callback;

    public DeleteQuestRequestListener(Context context, RequestListener<Long> callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        if (callback != null) {
            callback.onRequestFailure(spiceException);
        }
    }

    @Override
    public void onRequestSuccess(Long questId) {
        // Local deletion runs before the callback, so the callback already sees the quest gone.
        HSContentProviderTablesTool.deleteQuest(context, questId);
        if (callback != null) {
            callback.onRequestSuccess(questId);
        }
    }
}
