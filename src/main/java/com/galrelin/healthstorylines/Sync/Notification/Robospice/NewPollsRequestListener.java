/*
 * Caches the new-polls reply in private shared preferences as a JSON string, then announces that
 * the status was loaded. The broadcast goes out even when the reply is null, which happens after
 * an HTTP error in NewPollsRequest. In that case a receiver reading the cache finds the previously
 * stored value.
 */
package com.galrelin.healthstorylines.Sync.Notification.Robospice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.Models.Json.HasNewPollsJSON;

/**
 * {@link RequestListener} to send the notification that the new polls status has been loaded
 */
public class NewPollsRequestListener implements RequestListener<HasNewPollsJSON> {

    private Context mContext;

    public NewPollsRequestListener(Context context) {
        mContext = context;
    }

    @Override
    public void onRequestFailure(SpiceException e) {
        //do nothing for now
    }

    @Override
    public void onRequestSuccess(HasNewPollsJSON newPollsJSON) {

        //cache the new polls response
        if (newPollsJSON != null) {
            Gson gson = new Gson();
            String newPollsResponse = gson.toJson(newPollsJSON);
            //save the response to shared preferences
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getString(R.string.polls_shared_pref), Context.MODE_PRIVATE);
            SharedPreferences.Editor sharedPrefEditor = sharedPreferences.edit();
            sharedPrefEditor.putString(mContext.getString(R.string.polls_shared_pref_json), newPollsResponse);
            // apply writes to disk asynchronously but updates the in-memory preferences at once,
            // so receivers of the broadcast below already read the new value.
            sharedPrefEditor.apply();
        }

        String conversationIDsLoadedAction = mContext.getString(R.string.action_new_polls_status_loaded);
        Intent conversationIDsLoadedIntent = new Intent(conversationIDsLoadedAction);
        // Unlike MessageRequestListener, this intent has no package set, so it is an implicit
        // broadcast.
        mContext.sendBroadcast(conversationIDsLoadedIntent);
    }

}
