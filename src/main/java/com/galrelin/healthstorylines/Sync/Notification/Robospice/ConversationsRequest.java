/*
 * Fetches the user's conversation list with a GET that sends the cookie the app's web view holds
 * for the app URL. It parses the body with Gson and returns the result. An HTTP error status, or
 * an empty body that Gson parses to null, yields null. Other IO errors propagate to RoboSpice
 * after the connection is released.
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
import com.galrelin.healthstorylines.Sync.Models.Json.ConversationList;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class ConversationsRequest extends GoogleHttpClientSpiceRequest<ConversationList> {
    private String baseUrl;

    public ConversationsRequest() {
        super(ConversationList.class);
        // The URL is read from the application instance when the request is constructed, not when
        // it runs.
        baseUrl = AndroidApplication.getInstance().HS_API_URLS.CONVERSATIONS_URL;
    }

    @Override
    public ConversationList loadDataFromNetwork() throws IOException {
        ConversationList returnConversationList = null;

        // get cookie
        CookieManager cookieManager = CookieManager.getInstance();
        // The cookie is looked up for the app base URL and sent with the request.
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
            ConversationList conversationList = gson.fromJson(reader, ConversationList.class);
            // The content stream is closed only after Gson has read it to completion.
            response.getContent().close();

            return conversationList;

        }catch (HttpResponseException httpResponseException) {
            // HTTP error status: fall through and return null
        } finally {
            // Runs on success, on an error status and on a propagating IOException, releasing the
            // connection whenever a response was obtained.
            if(response != null) {
                response.disconnect();
            }
        }

        return returnConversationList;
}

    /**
     * A constant key shared by every instance of this request.
     */
    public String createCacheKey(){
        return "conversations";
    }
}
