/*
 * Asks the server whether the signed-in user has new polls. The constructor requires a current
 * session and builds the user-specific URL from it, so construction fails early when nobody is
 * signed in. loadDataFromNetwork then sends the WebView cookies with a GET, parses the JSON reply
 * and hands it to NewPollsRequestListener. An HTTP error status produces a null result instead of
 * an exception.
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
import com.galrelin.healthstorylines.Sync.Models.Json.HSSession;
import com.galrelin.healthstorylines.Sync.Models.Json.HasNewPollsJSON;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Sends a request to retrieve if the signed in user has any new polls
 */
public class NewPollsRequest extends GoogleHttpClientSpiceRequest<HasNewPollsJSON> {

    private String baseUrl = null;

    public NewPollsRequest() throws RuntimeException {
        super(HasNewPollsJSON.class);
        // Throwing here means callers must catch the exception or check the session before
        // building the request. No request object exists without a session.
        if (!AndroidApplication.getInstance().hasSession()) {
            throw new RuntimeException("No current session");
        }
        HSSession thisSession = AndroidApplication.getInstance().getCurrentSession();
        // The URL template's format specifier is filled with the current user's id, so each
        // request targets one user.
        baseUrl = String.format(AndroidApplication.getInstance().HS_API_URLS.USER_HAS_NEW_POLLS_URL, thisSession.getUser().getId());
    }

    @Override
    public HasNewPollsJSON loadDataFromNetwork() throws IOException {

        if (baseUrl == null) {
            throw new IOException("Null base url");
        }

        HasNewPollsJSON newPollStatus = null;

        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(AndroidApplication
                .getInstance()
                .HS_URL_APP);

        HttpRequest request = getHttpRequestFactory()
                .buildGetRequest(new GenericUrl(baseUrl));

        //set the headers
        HttpHeaders header = new HttpHeaders();
        header.setCookie(cookies);
        request.setHeaders(header);

        //execute the request
        HttpResponse response = null;
        // Only HttpResponseException is caught. A non-success status therefore returns null, while
        // connection or parse failures still propagate and reach the listener as failures.
        try {
            response = request.execute();
            Gson gson = new Gson();
            Reader reader = new InputStreamReader(response.getContent());
            newPollStatus = gson.fromJson(reader, HasNewPollsJSON.class);
            response.getContent().close();
        } catch (HttpResponseException httpError) {
            //an HTTP error yields no poll status
        } finally {
            // response stays null when execute throws, which is why it is checked before
            // disconnecting.
            if (response != null) {
                response.disconnect();
            }
        }

        return newPollStatus;
    }

    public String createCacheKey() {
        return "conversations";
    }

}
