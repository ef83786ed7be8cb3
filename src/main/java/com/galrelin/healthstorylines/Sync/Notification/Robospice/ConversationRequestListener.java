/*
 * On success, it serializes the conversation's message list to JSON and broadcasts it under a
 * messages-received action with the JSON as a string extra. Failures are ignored, so no broadcast
 * is sent for them.
 */
package com.galrelin.healthstorylines.Sync.Notification.Robospice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.galrelin.healthstorylines.Sync.Models.Json.ConversationWithMessages;
import com.galrelin.healthstorylines.Sync.Models.Json.HSMessageList;

public class ConversationRequestListener implements RequestListener<ConversationWithMessages> {

    private Context mContext;

    public ConversationRequestListener(Context context) {
        mContext = context;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {

    }

    @Override
    public void onRequestSuccess(ConversationWithMessages updatedConversation) {

        // Stays null when the conversation or its message list is null. Gson then serializes it as
        // the text "null", so receivers get that string instead of a missing extra.
        HSMessageList updatedConversationMessageList = null;
        if (updatedConversation != null && updatedConversation.getMessages() != null) {
            updatedConversationMessageList = updatedConversation.getMessages();
        }
        //convert MsgJsonList to a string
        Gson gson = new Gson();
        String messages = gson.toJson(updatedConversationMessageList);

        String gotMessagesAction = "hs.scc.com.hs.NotificationSyncService.ACTION_MESSAGES_RECEIVED";
        Intent msgsIntent = new Intent(gotMessagesAction);
        Bundle extras = new Bundle();

        extras.putString("hs.scc.com.hs.NotificationSyncService.EXTRA_RECEIVED_MESSAGES", messages);
        msgsIntent.putExtras(extras);
        // The broadcast is sent on every success, even when the message list is empty or null.
        mContext.sendBroadcast(msgsIntent);

    }

}
