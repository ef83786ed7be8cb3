/*
 * Saves a received theme into private shared preferences as a JSON string and announces its
 * arrival. On success a non-null ThemeJSON is serialized back with Gson and stored under a key
 * read from string resources. The latch is then counted down, and a broadcast with the
 * action_theme_loaded action is sent even when nothing was stored. Failure counts the latch down
 * too, unlike the quest and reminder listeners, which release their latch only on success.
 */
package com.galrelin.healthstorylines.Sync.Notification.Robospice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.Models.Json.ThemeJSON;

import java.util.concurrent.CountDownLatch;

/**
 * Class to implement a callback to the {@link ThemeRequest} request.
 */
public class ThemeRequestListener implements
        RequestListener<ThemeJSON> {

    /**
     * Null when the one-argument constructor is used.
     */
    private final CountDownLatch mCountDownLatch;
    private Context mContext;

    public ThemeRequestListener(Context context) {
        super();
        mContext = context;
        mCountDownLatch = null;
    }

    public ThemeRequestListener(Context context, CountDownLatch countDownLatch) {
        super();
        mContext = context;
        mCountDownLatch = countDownLatch;
    }

    @Override
    public void onRequestSuccess(ThemeJSON themeJSON) {
        if(themeJSON != null){
            Gson gson = new Gson();
            String json = gson.toJson(themeJSON);
            SharedPreferences sharedPref = mContext.getSharedPreferences(mContext.getString(R.string.theme_shared_pref), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(mContext.getString(R.string.theme_shared_pref_json), json);
            // apply writes to disk asynchronously, so the broadcast below can reach receivers
            // before the value is persisted, though reads through the same preferences already see
            // it.
            editor.apply();
        }
        if (mCountDownLatch != null) {
            mCountDownLatch.countDown();
        }
        final String intentName = mContext.getString(R.string.action_theme_loaded);
        Intent intent = new Intent(intentName);
        mContext.sendBroadcast(intent);
    }

    /**
     * Failure counts the latch down but does not broadcast.
     */
    @Override
    public void onRequestFailure(SpiceException e) {
        if (mCountDownLatch != null) {
            mCountDownLatch.countDown();
        }
    }
}
