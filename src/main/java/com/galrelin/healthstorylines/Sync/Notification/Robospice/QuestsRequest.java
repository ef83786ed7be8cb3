/*
 * Fetches the full quest list with a GET carrying the WebView session cookie and parses the body
 * into a QuestJSONList. buildRequest assembles the request and loadDataFromNetwork executes it.
 * Any failure while executing or parsing becomes a null result instead of an exception, so callers
 * must handle null. Whatever response and stream were obtained are disconnected and closed in the
 * finally block.
 */
package com.galrelin.healthstorylines.Sync.Notification.Robospice;

import android.support.annotation.NonNull;
import android.webkit.CookieManager;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.gson.Gson;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;
import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.Sync.Models.Json.QuestJSONList;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * A request that fetches quests from the server.
 */
public class QuestsRequest extends GoogleHttpClientSpiceRequest<QuestJSONList> {
    /**
     * Static Gson shared by every parse.
     */
    public static final Gson GSON = new Gson();

    public QuestsRequest() {
        super(QuestJSONList.class);
    }

    @Override
    public QuestJSONList loadDataFromNetwork() throws IOException {
        HttpRequest request = buildRequest();
        // Both start null so the finally block can tell how far execution got before releasing
        // them.
        InputStream inputStream = null;
        HttpResponse response = null;
        try {
            response = request.execute();
            inputStream = response.getContent();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            return GSON.fromJson(inputStreamReader, QuestJSONList.class);
        } catch (Exception ex) {
            return null;
        } finally {
            if (response != null) {
                response.disconnect();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    @NonNull
    private HttpRequest buildRequest() throws IOException {
        CookieManager cookieManager = CookieManager.getInstance();
        AndroidApplication application = AndroidApplication.getInstance();
        String cookie = cookieManager.getCookie(application.HS_URL_APP);
        // Uses the full quests URL, not the base QUESTS_URL that the medication PUT appends an id
        // to.
        GenericUrl url = new GenericUrl(application.HS_API_URLS.QUESTS_URL_FULL);
        HttpRequestFactory factory = getHttpRequestFactory();
        HttpRequest request = factory.buildGetRequest(url);
        HttpHeaders headers = new HttpHeaders();
        headers.setCookie(cookie);
        request.setHeaders(headers);
        return request;
    }

    /**
     * Constant key, so all quest fetches share one cache entry.
     */
    public String createCacheKey() {
        return "quests";
    }
}
