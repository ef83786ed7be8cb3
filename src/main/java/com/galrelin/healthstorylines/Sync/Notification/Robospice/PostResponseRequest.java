/*
 * Uploads one locally stored response to the responses endpoint as a JSON POST and parses the
 * reply into a ResponseJSON. The table URI, row and content resolver are kept for two uses. On a
 * 500 reply the row is marked INVALID in the content provider before the error is rethrown. On
 * success PostResponseRequestListener reads them back through the getters to write the synced
 * state. Requests sit in a shared queue: the listener runs the head with peek, removes it when the
 * call finishes, and then starts the next one.
 */
package com.galrelin.healthstorylines.Sync.Notification.Robospice;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.webkit.CookieManager;

import com.flurry.android.FlurryAgent;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.gson.Gson;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;
import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.TableEntry;
import com.galrelin.healthstorylines.Sync.HSAPITools;
import com.galrelin.healthstorylines.Sync.Models.Json.ResponseJSON;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;

public class PostResponseRequest extends GoogleHttpClientSpiceRequest<ResponseJSON> {

    /**
     * Responses endpoint, read from the application instance once at construction.
     */
    private String mBaseUrl;
    /**
     * Already serialized JSON, sent unchanged and also quoted in the analytics error on a 500.
     */
    private String mRequestBody;

    /**
     * Table the row lives in; combined with the row id to address the single row marked INVALID.
     */
    private Uri mTableUri;
    private TableEntry mContentProviderEntry;
    private ContentResolver mContentResolver;

    public PostResponseRequest(String requestBody,
                               Uri tableUri,
                               TableEntry tableEntry,
                               ContentResolver contentResolver) {
        super(ResponseJSON.class);

        mBaseUrl = AndroidApplication.getInstance().HS_API_URLS.RESPONSES_URL;
        mRequestBody = requestBody;

        mTableUri = tableUri;
        mContentProviderEntry = tableEntry;
        mContentResolver = contentResolver;
    }

    public Uri getTableUri() {
        return mTableUri;
    }

    public TableEntry getTableEntry() {
        return mContentProviderEntry;
    }

    /**
     * Sends the WebView session cookie for the app URL. When an XSRF cookie exists, its token is
     * copied into both CSRF header names.
     */
    @Override
    public ResponseJSON loadDataFromNetwork() throws IOException {
        CookieManager cookieManager = CookieManager.getInstance();
        AndroidApplication application = AndroidApplication.getInstance();
        String cookie = cookieManager.getCookie(application.HS_URL_APP);

        HttpRequestFactory factory = getHttpRequestFactory();

        HttpRequest httpRequest = factory.buildPostRequest(new GenericUrl(mBaseUrl), ByteArrayContent.fromString("application/json", mRequestBody));
        HttpHeaders header = new HttpHeaders();
        header.setCookie(cookie);

        // With no XSRF cookie the POST still goes out, carrying only the session cookie.
        String xsrfToken = HSAPITools.getCookie(HSAPITools.CookieKeys.XSRFTOKEN.getValue());
        if (xsrfToken != null) {
            header.set(HSAPITools.CookieKeys.XCSRFTOKEN.getValue(), xsrfToken);
            header.set(HSAPITools.CookieKeys.XXSRFTOKEN.getValue(), xsrfToken);
        }

        httpRequest.setHeaders(header);

        ResponseJSON toReturn;
        try {
            // Non-success status codes surface as HttpResponseException, so the body is parsed
            // only for successful replies.
            HttpResponse response = httpRequest.execute();
            Gson gson = new Gson();
            Reader reader = new InputStreamReader(response.getContent());

            // A null result here is treated by the listener as a failure and simply advances the
            // queue.
            toReturn = gson.fromJson(reader, ResponseJSON.class);

            // Cleanup
            response.getContent().close();
        }
        catch (HttpResponseException e) {
            // Only a 500 marks the row INVALID; other error statuses leave its stored status as it
            // was. Every HttpResponseException is rethrown so RoboSpice reports a failure to the
            // listener.
            if (e.getStatusCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                // Addresses the single row by its local id, e.g. table URI .../responses and id 7
                // give .../responses/7.
                Uri responseToUpdate = ContentUris.withAppendedId(mTableUri, mContentProviderEntry.getId());
                // Status is set on the in-memory entry first so that toContentValue carries
                // INVALID into the update.
                mContentProviderEntry.setStatus(TableEntry.STATUS.INVALID);
                mContentResolver.update(responseToUpdate, mContentProviderEntry.toContentValue(), null, null);

                FlurryAgent.onError("Network Error: INVALID RESPONSE", "Response " + mRequestBody + " resulted in 500 Internal Server Error.", e);
            }

            throw e;
        }

        return toReturn;
    }

    /**
     * Constant key shared by every response POST; the listener runs them with ALWAYS_EXPIRED.
     */
    public String createCacheKey() {
        return "post_response";
    }
}
