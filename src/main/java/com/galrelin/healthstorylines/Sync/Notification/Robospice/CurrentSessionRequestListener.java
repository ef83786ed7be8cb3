/*
 * Handles a fetched session: a non-null session whose user is set is serialized to JSON, stored on
 * the application singleton and announced with a SESSION_SET broadcast carrying a true extra. A
 * session without a user goes to retry, as a failed request does.
 */
package com.galrelin.healthstorylines.Sync.Notification.Robospice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.Sync.Models.Json.HSSession;

public class CurrentSessionRequestListener implements RequestListener<HSSession> {
    private static final Handler mRetryPullHandler = new Handler(Looper.getMainLooper());
    private Context mContext;

    public CurrentSessionRequestListener(Context context) {
        mContext = context;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        retry();
    }

    @Override
    public void onRequestSuccess(HSSession hsSession) {

        // Null arrives when CurrentSessionRequest got an HTTP error status; that case neither
        // stores, broadcasts nor retries.
        if(hsSession != null){

            Gson gson = new Gson();
            String json = gson.toJson(hsSession);

            if(json!= null && hsSession.getUser() != null){

                AndroidApplication.getInstance().setSession(json);
                // Action and extra key use the same string, so receivers must filter on it
                // exactly.
                Intent sessionSet = new Intent("SESSION_SET");
                sessionSet.putExtra("SESSION_SET", true);
                mContext.sendBroadcast(sessionSet);

            }else{
                retry();
            }
        }
    }

    private void retry(){
    }
}
