/*
 * Handles the result of a conversation-list fetch: a non-null list is serialized back to JSON with
 * Gson and saved under a string-resource key in a conversations shared-preferences file. A synced
 * broadcast follows on every success, so receivers are told even when nothing was stored.
 */
package com.galrelin.healthstorylines.Sync.Notification.Robospice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.Models.Json.ConversationList;

public class ConversationsRequestListener implements RequestListener<ConversationList> {

    private static final Handler mRetryPullHandler = new Handler(Looper.getMainLooper());
    private Context mContext;

    public ConversationsRequestListener(Context context) {
        mContext = context;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
    }

    @Override
    public void onRequestSuccess(ConversationList conversationList) {

        // A null list leaves the stored JSON untouched, so readers keep the previous value; the
        // broadcast below still fires.
        if(conversationList != null){

            Gson gson = new Gson();
            String json = gson.toJson(conversationList);

            //store it in Shared Prefs

            SharedPreferences settings = mContext.getSharedPreferences(mContext.getString(R.string.conversations_shared_pref), 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(mContext.getString(R.string.conversations_shared_pref_json_remote), json);
            // apply() updates the in-memory preferences before returning and writes to disk in the
            // background, so receivers in this process read the new JSON.
            editor.apply();
        }

        // The broadcast carries no extras; the result is reachable only through the preferences
        // written above.
        String action = "hs.scc.com.hs.NotificationSyncService.ACTION_CONVERSATIONS_SYNCED";
        Intent finishDownloading = new Intent(action);
        mContext.sendBroadcast(finishDownloading);
    }
}
