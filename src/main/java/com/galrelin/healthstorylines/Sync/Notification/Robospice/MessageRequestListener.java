/*
 * Serializes a loaded message back to JSON and broadcasts it as a string extra to receivers in
 * this app's package. A failed load broadcasts nothing.
 */
package com.galrelin.healthstorylines.Sync.Notification.Robospice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.galrelin.healthstorylines.Sync.Models.Json.HSMessage;

public class MessageRequestListener implements RequestListener<HSMessage> {

    private Context mContext;

    public MessageRequestListener(Context context) {
        mContext = context;
    }

    @Override
    public void onRequestFailure(SpiceException e) {
    }

    /**
     * If there is a valid response, broadcast the received message
     */
    @Override
    public void onRequestSuccess(HSMessage newMessage) {
        if (newMessage != null) {
            Gson gson = new Gson();
            String messageString = gson.toJson(newMessage);
            String action = "hs.scc.com.hs.NotificationSyncService.ACTION_MESSAGE_RECEIVED";
            Intent newMessageIntent = new Intent(action);
            // Restricting the intent to this package keeps the message broadcast from reaching
            // other apps.
            newMessageIntent.setPackage(mContext.getPackageName());
            Bundle messageData = new Bundle();
            // The message travels as a Gson JSON string, so receivers must parse it back into
            // HSMessage with Gson to use it.
            messageData.putString("hs.scc.com.hs.NotificationSyncService.EXTRA_RECEIVED_MESSAGE", messageString);

            newMessageIntent.putExtras(messageData);
            mContext.sendBroadcast(newMessageIntent);
        }
    }

}
