/*
 * Fetches the reminder list over HTTP for RoboSpice. loadDataFromNetwork reads the cookies the
 * WebView CookieManager holds for the app URL, attaches them to a GET on the notifications URL,
 * and parses the body with a shared Gson into a ReminderList. HttpResponseException is caught so
 * the method returns null, while any other IOException propagates to RoboSpice. createCacheKey
 * returns a fixed key.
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
import com.galrelin.healthstorylines.Sync.Models.Json.ReminderList;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Class to handle request for the list of reminders. Uses the google http client.
 */
public class ReminderSpiceRequest extends GoogleHttpClientSpiceRequest<ReminderList> {

    /**
     * Read once, when the request object is built, from the application singleton's URL set.
     */
    private String baseUrl = AndroidApplication.getInstance().HS_API_URLS.NOTIFICATIONSURL;

    public ReminderSpiceRequest(){
        super(ReminderList.class);
    }

    /**
     * One Gson instance is shared by every request of this class.
     */
    public static final Gson GSON = new Gson();

    @Override
    public ReminderList loadDataFromNetwork() throws IOException {

        ReminderList toReturn = null;

        CookieManager cm = CookieManager.getInstance();
        // Cookies are looked up for the app URL rather than the request URL; getCookie returns
        // null when none are stored.
        String requestUrlCookies = cm.getCookie(AndroidApplication.getInstance().HS_URL_APP);

        HttpRequest request = getHttpRequestFactory().buildGetRequest(new GenericUrl(baseUrl));
        HttpHeaders header = new HttpHeaders();
        header.setCookie(requestUrlCookies);
        request.setHeaders(header);

        HttpResponse response = null;
        try {
            response = request.execute();
            Reader reader = new InputStreamReader(response.getContent());
            ReminderList reminderList = GSON.fromJson(reader, ReminderList.class);
            response.getContent().close();
            toReturn = reminderList;
        } catch (HttpResponseException e) {
            // an HTTP error status yields no reminders
        } finally {
            // A response exists here only when execute returned; if execute threw, response is
            // still null and nothing is disconnected.
            if (response != null) {
                response.disconnect();
            }
        }
        return toReturn;

    }

    /**
     * Creates a cache key for this request
     *
     * @return cache key
     */
    public String createCacheKey() {
        // Fixed key, so every instance maps to the same cache entry.
        return "reminders";
    }
}
