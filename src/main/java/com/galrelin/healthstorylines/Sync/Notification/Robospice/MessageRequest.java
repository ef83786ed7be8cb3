/*
 * Fetches one message by id with an authenticated GET and tags it with the channel and
 * conversation it was requested for. The constructor captures the id, channel, conversation id and
 * messages endpoint. loadDataFromNetwork sends the WebView cookies, parses the JSON body with Gson
 * and stamps the two routing values onto the parsed message, which MessageRequestListener then
 * broadcasts.
 */
package com.galrelin.healthstorylines.Sync.Notification.Robospice;

import android.webkit.CookieManager;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.gson.Gson;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;
import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.Sync.Models.Json.HSMessage;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Requests a single message from the server
 */
public class MessageRequest extends GoogleHttpClientSpiceRequest<HSMessage> {
    private String mMessageId = null;
    private String mChannel = "";
    private String baseUrl = null;
    private int mConversationId;

    public MessageRequest(String messageId, String channel, int conversationId) {
        super(HSMessage.class);
        mMessageId = messageId;
        mChannel = channel;
        // The message id is appended directly to this base with no separator, so a base ending in
        // a slash and id 42 give .../42.
        baseUrl = AndroidApplication.getInstance().HS_API_URLS.MESSAGES_URL;
        mConversationId = conversationId;
    }

    @Override
    public HSMessage loadDataFromNetwork() throws IOException {

        CookieManager cookieManager = CookieManager.getInstance();
        // Reuses the session cookies that the WebView cookie store holds for the app URL, so this
        // request is authenticated the same way as the web views.
        String cookies = cookieManager.getCookie(AndroidApplication
                .getInstance()
                .HS_URL_APP);

        HttpRequest request = getHttpRequestFactory()
                .buildGetRequest(new GenericUrl(baseUrl + mMessageId));

        //set the headers
        HttpHeaders header = new HttpHeaders();
        header.setCookie(cookies);
        request.setHeaders(header);

        //execute the request
        HttpResponse response = request.execute();
        Gson gson = new Gson();
        Reader reader = new InputStreamReader(response.getContent());
        HSMessage newMessage = gson.fromJson(reader, HSMessage.class);
        // The channel and conversation id are not read from the server JSON. They are copied from
        // the request so receivers know where the message belongs.
        newMessage.setPubNubChannel(mChannel);
        newMessage.setPubNubConversationId(mConversationId);
        response.getContent().close();

        return newMessage;
    }

    /**
     * Every message request shares this single cache key.
     */
    public String createCacheKey() {
        return "messages";
    }


}
