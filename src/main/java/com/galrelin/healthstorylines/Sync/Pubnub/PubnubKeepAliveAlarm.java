/*
 * Receives the keep-alive alarm scheduled by PubnubBootReceiver and offers a static helper that
 * starts PubnubService.
 */
package com.galrelin.healthstorylines.Sync.Pubnub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for the pubnub keep-alive alarm
 */
public class PubnubKeepAliveAlarm extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public static void runPubnubService(Context context) {
        // The explicit intent names the service class, so startService targets PubnubService
        // directly.
        final Intent startIntent = new Intent(context, PubnubService.class);

        // Start service
        context.startService(startIntent);
    }
}
