/*
 * Fetches one conversation with its messages by id, using a GET that sends the app's web-view
 * cookie, and parses the body with Gson. Each parsed message is stamped with the channel and
 * conversation id given to the constructor. On an HTTP error status, or when the body parses to
 * null, the result is null.
 */
package com.galrelin.healthstorylines.Sync.Notification.Robospice;

import android.webkit.CookieManager;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.gson.Gson;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;
import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.Sync.Models.Json.ConversationWithMessages;
import com.galrelin.healthstorylines.Sync.Models.Json.HSMessage;
import com.galrelin.healthstorylines.Sync.Models.Json.HSMessageList;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

//gets ConversationWithMessages from a conversation id
public class ConversationRequest extends GoogleHttpClientSpiceRequest<ConversationWithMessages> {
    /**
     * Built once in the constructor by formatting the URL template with mId.
     */
    private String baseUrl;

    //member variables to include conversation id/channel in each returned message
    private String mChannel;
    /**
     * Kept apart from mId: mId goes into the URL, while this value is only copied onto each
     * message.
     */
    private int mConversationId;

    private int mId;
    public ConversationRequest(int id, String channel, int conversationId) {
        super(ConversationWithMessages.class);
        mId = id;
        baseUrl = String.format(AndroidApplication.getInstance().HS_API_URLS.CONVERSATION_URL, mId);

        mChannel = channel;
        mConversationId = conversationId;
    }

    @Override
    public ConversationWithMessages loadDataFromNetwork() throws IOException {
        ConversationWithMessages returnConversation = null;

        // get cookie
        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(AndroidApplication.getInstance().HS_URL_APP);

        HttpRequest request = getHttpRequestFactory().buildGetRequest(new GenericUrl(baseUrl));
        HttpHeaders header = new HttpHeaders();
        header.setCookie(cookie);
        request.setHeaders(header);
        HttpResponse response = null;

        try {
            response = request.execute();
            //parse file

            Gson gson = new Gson();
            Reader reader = new InputStreamReader(response.getContent());
            // Gson returns null for an empty body, and the stamping loop below skips that case.
            ConversationWithMessages conversationList = gson.fromJson(reader, ConversationWithMessages.class);
            response.getContent().close();

            returnConversation = conversationList;

            //set the PubNubChannel and PubNubConversationId on each message
            if (returnConversation != null) {
                HSMessageList messageList = returnConversation.getMessages();
                if (messageList != null) {
                    // A missing message list leaves the conversation unchanged rather than
                    // failing.
                    for (HSMessage message : messageList) {
                        message.setPubNubChannel(mChannel);
                        message.setPubNubConversationId(mConversationId);
                    }
                }
            }
            return returnConversation;

        }catch (HttpResponseException httpResponseException) {
            // HTTP error status: return what was parsed so far
        } finally {
            if(response != null) {
                response.disconnect();
            }
        }

        return returnConversation;

    }

    /**
     * Returns the same key for every conversation id and channel.
     */
    public String createCacheKey(){
        return "conversation";
    }
}
