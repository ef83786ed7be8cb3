/*
 * Fetches the theme description for RoboSpice with the same steps as the reminder request. The app
 * URL's WebView cookies go on a GET to the theme URL, and the body is parsed by Gson into a
 * ThemeJSON. An HTTP error status is caught and null is returned, while other IOExceptions
 * propagate. The theme URL is read once in the constructor.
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
import com.galrelin.healthstorylines.Sync.Models.Json.ThemeJSON;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class ThemeRequest extends GoogleHttpClientSpiceRequest<ThemeJSON> {

    private String mBaseUrl;

    public ThemeRequest(){
        super(ThemeJSON.class);
        mBaseUrl = AndroidApplication.getInstance().HS_API_URLS.THEME_URL;
    }

    @Override
    public ThemeJSON loadDataFromNetwork() throws IOException {

        ThemeJSON json = null;


        CookieManager cm = CookieManager.getInstance();
        String requestUrlCookies = cm.getCookie(AndroidApplication.getInstance().HS_URL_APP);

        HttpRequest request = getHttpRequestFactory().buildGetRequest(
                new GenericUrl(mBaseUrl));

        HttpHeaders header = new HttpHeaders();
        header.setCookie(requestUrlCookies);
        request.setHeaders(header);

        HttpResponse response = null;
        try {
            response = request.execute();
            // A new Gson is created on each call, unlike the shared instance in
            // ReminderSpiceRequest.
            Gson gson = new Gson();
            Reader r = new InputStreamReader(response.getContent());
            json = gson.fromJson(r, ThemeJSON.class);
        }catch(HttpResponseException e){
        }finally{
            // Disconnects only when execute returned; an HTTP error thrown by execute leaves
            // response null.
            if(response != null){
                response.disconnect();
            }
        }

        return json;
    }

    /**
     * Creates a cache key for this request
     *
     * @return cache key
     */
    public String createCacheKey() {
        // Fixed key shared by every theme request.
        return "theme";
    }
}
