/*
 * Sends one edited entry to the entries endpoint as a JSON PUT addressed by the entry's remote id,
 * and parses the reply into an EntryJSON. The headers match the response upload: the WebView
 * session cookie, plus the XSRF cookie copied into two CSRF header names. On a 500 reply the local
 * entry row is marked INVALID before the error is rethrown. On success PutEntryRequestListener
 * reads the entry back through getEntry, marks it and its answers SYNCED, and starts the next
 * queued request.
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
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.TableEntry;
import com.galrelin.healthstorylines.Sync.HSAPITools;
import com.galrelin.healthstorylines.Sync.Models.Json.EntryJSON;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;

public class PutEntryRequest extends GoogleHttpClientSpiceRequest<EntryJSON> {

    /**
     * Pre-serialized JSON body; the entry object itself is used only for its ids and status.
     */
    private final String mRequestBody;

    /**
     * Static, so every entry PUT shares one cache key.
     */
    private static final String CACHE_KEY = "put_entry";

    /**
     * Local row being uploaded: its remote id picks the URL and its local id picks the row to
     * update.
     */
    private final Entry mEntry;
    /**
     * Used only for the INVALID update on a 500; the listener writes the synced state through the
     * entries contract URI instead.
     */
    private final Uri mTableUri;
    private final ContentResolver mContentResolver;

    private final String mBaseUrl;


    public PutEntryRequest(String requestBody,
                           Entry entry,
                           Uri entryUri,
                           ContentResolver contentResolver) {
        super(EntryJSON.class);

        mBaseUrl = AndroidApplication.getInstance().HS_API_URLS.ENTRIES_URL;
        mRequestBody = requestBody;

        mEntry = entry;
        mTableUri = entryUri;
        mContentResolver = contentResolver;
    }

    public Uri getTableUri() {
        return mTableUri;
    }

    public Entry getEntry() {
        return mEntry;
    }

    @Override
    public EntryJSON loadDataFromNetwork() throws Exception {
        CookieManager cookieManager = CookieManager.getInstance();
        AndroidApplication application = AndroidApplication.getInstance();
        String cookie = cookieManager.getCookie(application.HS_URL_APP);
        HttpRequestFactory factory = getHttpRequestFactory();

        // URL is base, slash, remote id, e.g. base .../entries with remote id 42 gives
        // .../entries/42.
        HttpRequest httpRequest = factory.buildPutRequest(new GenericUrl(mBaseUrl + "/" + mEntry.getRemote_id()), ByteArrayContent.fromString("application/json", mRequestBody));
        HttpHeaders header = new HttpHeaders();
        header.setCookie(cookie);

        String xsrfToken = HSAPITools.getCookie(HSAPITools.CookieKeys.XSRFTOKEN.getValue());
        // Without an XSRF cookie the PUT is sent with only the session cookie.
        if (xsrfToken != null) {
            header.set(HSAPITools.CookieKeys.XCSRFTOKEN.getValue(), xsrfToken);
            header.set(HSAPITools.CookieKeys.XXSRFTOKEN.getValue(), xsrfToken);
        }

        httpRequest.setHeaders(header);

        EntryJSON toReturn;
        try {
            // Non-success status codes arrive as HttpResponseException, so the body is parsed only
            // for successful replies.
            HttpResponse response = httpRequest.execute();
            Gson gson = new Gson();
            Reader reader = new InputStreamReader(response.getContent());

            toReturn = gson.fromJson(reader, EntryJSON.class);

            // Cleanup
            response.getContent().close();
        }

        catch (HttpResponseException e) {
            // 500 Internal Server Error
            if (e.getStatusCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                // The row is addressed by the local id, not the remote id used in the URL.
                Uri entryToUpdate = ContentUris.withAppendedId(mTableUri, mEntry.getId());
                // Status is set before toContentValue so the written values carry INVALID.
                mEntry.setStatus(TableEntry.STATUS.INVALID);
                mContentResolver.update(entryToUpdate, mEntry.toContentValue(), null, null);

                FlurryAgent.onError("Network Error: INVALID ENTRY", "Entry " + mRequestBody + " resulted in 500 Internal Server Error.", e);
            }
            // Rethrown for every status so RoboSpice reports failure and the listener moves on to
            // the next entry.
            throw e;
        }

        return toReturn;
    }

    public String createCacheKey() {
        return CACHE_KEY;
    }
}
