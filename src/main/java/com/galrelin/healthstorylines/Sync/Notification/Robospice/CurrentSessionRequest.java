/*
 * Fetches the current session as a RoboSpice network request. loadDataFromNetwork copies the
 * cookies the WebView cookie store holds for the app URL into the request header, sends a GET to
 * the session URL and parses the body with Gson into an HSSession. An HTTP error status yields
 * null instead of an exception, so listeners get a null success; createCacheKey gives one fixed
 * key for every instance.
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

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class CurrentSessionRequest extends GoogleHttpClientSpiceRequest<HSSession> {
    /**
     * Read from the application singleton once, when the request is constructed.
     */
    private String baseUrl = AndroidApplication.getInstance().HS_API_URLS.CURRENT_SESSION_URL;

    public CurrentSessionRequest() {
        super(HSSession.class);
    }

    @Override
    public HSSession loadDataFromNetwork() throws IOException {

        HSSession hsSession = null;

        CookieManager cookieManager = CookieManager.getInstance();
        // The request carries whatever cookies the WebView cookie store holds for the app URL.
        String cookie = cookieManager.getCookie(AndroidApplication.getInstance().HS_URL_APP);

        HttpRequest request = getHttpRequestFactory()
                .buildGetRequest(new GenericUrl(baseUrl));

        HttpHeaders header = new HttpHeaders();
        header.setCookie(cookie);
        request.setHeaders(header);

        HttpResponse response = null;

        // Only HttpResponseException is caught, so a non-2xx status returns null while other I/O
        // failures, such as a timeout, propagate and reach the listener's onRequestFailure.
        try {
            response = request.execute();
            Gson gson = new Gson();
            Reader reader = new InputStreamReader(response.getContent());
            hsSession = gson.fromJson(reader, HSSession.class);
            response.getContent().close();

        } catch (HttpResponseException e) {
            //HTTP error status: no session is returned
        }finally {
            // Releases the connection on both the parsed and the error-status paths; response
            // stays null when execute itself threw.
            if (response != null)
                response.disconnect();
        }

        return hsSession;
    }

    public String createCacheKey() {
        return "currentsession";
    }
}
