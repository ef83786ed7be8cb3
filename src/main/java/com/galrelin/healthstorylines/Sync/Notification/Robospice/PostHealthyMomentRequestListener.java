/*
 * Caches the healthy-moment reply in private shared preferences, then runs an optional follow-up
 * action. The action runs after a failed request and after a non-null reply, so only a null
 * successful reply skips it.
 */
package com.galrelin.healthstorylines.Sync.Notification.Robospice;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.Models.Json.HealthyMomentJSON;

/**
 * Stores the healthy moment response and runs the given action afterwards.
 */
public class PostHealthyMomentRequestListener implements RequestListener<HealthyMomentJSON> {

    private Context mContext;
    private Runnable mRequestAction;

    public PostHealthyMomentRequestListener(Context context, Runnable requestAction) {
        mContext = context;
        mRequestAction = requestAction;
    }

    @Override
    public void onRequestFailure(SpiceException e) {

        //Invoke the request action
        if(mRequestAction != null) {
            mRequestAction.run();
        }
    }

    @Override
    public void onRequestSuccess(HealthyMomentJSON healthyMomentJSON) {
        Gson gson = new Gson();
        // Gson writes a null reply as the text null, so the cached value is overwritten even in
        // that case.
        String healthyMomentStatus = gson.toJson(healthyMomentJSON);
        //save the response to shared preferences
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getString(R.string.healthy_moment_shared_pref), Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPrefEditor = sharedPreferences.edit();
        sharedPrefEditor.putString(mContext.getString(R.string.healthy_moment_shared_pref_json), healthyMomentStatus);
        sharedPrefEditor.apply();

        //run the action if there is a response and an action
        if(healthyMomentJSON != null && mRequestAction != null) {
            // A null reply has already been stored above, but it skips the action.
            mRequestAction.run();
        }

    }

}
