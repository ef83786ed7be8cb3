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

/**
 * {@link GoogleHttpClientSpiceRequest} class to post a a single polymorphic object type to the HealthStroylines back-end side.
 */
public class PostEntryRequest extends GoogleHttpClientSpiceRequest<EntryJSON> {

    private String mBaseUrl;
    private final String mRequestBody;
    private final Entry mEntry;
    private final Uri mTableUri;
    private final ContentResolver mContentResolver;

    private static final String TYPE = "application/json";
    private static final String CACHE_KEY = "post_entry";

    /**
     * Creates a {@link #PostEntryRequest} spice request
     * @param requestBody the string in JSON format to post to the server
     * @param entry the {@link Entry}
     * @param tableUri the table's {@link Uri}. Used to update to invalid on a 500 Internal Server Error
     * @param contentResolver the {@link ContentResolver} used to update to invalid on a 500 Internal Server Error
     */
    public PostEntryRequest(String requestBody, Entry entry, Uri tableUri, ContentResolver contentResolver) {
        // requestBody is posted unchanged. entry, tableUri and contentResolver are used only to
        // mark the entry invalid after a 500.
        super(EntryJSON.class);
        mBaseUrl = AndroidApplication.getInstance().HS_API_URLS.ENTRIES_URL;
        mRequestBody = requestBody;
        mEntry = entry;
        mTableUri = tableUri;
        mContentResolver = contentResolver;
    }

    /**
     * The listener reads the table URI and entry back from the finished request to update the
     * local rows.
     */
    public Uri getTableUri() {
        return mTableUri;
    }

    public Entry getEntry() {
        return mEntry;
    }

    @Override
    public EntryJSON loadDataFromNetwork() throws Exception {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(AndroidApplication
                .getInstance()
                .HS_URL_APP);

        HttpRequest request = getHttpRequestFactory()
                .buildPostRequest(new GenericUrl(mBaseUrl), ByteArrayContent.fromString(TYPE, mRequestBody));

        //set the headers
        HttpHeaders header = new HttpHeaders();
        header.setCookie(cookies);

        // The XSRF token read from the cookie is sent under both the XCSRFTOKEN and XXSRFTOKEN
        // header names. If there is no such cookie, no token header is sent.
        String xsrfToken = HSAPITools.getCookie(HSAPITools.CookieKeys.XSRFTOKEN.getValue());
        if(xsrfToken != null) {
            header.set(HSAPITools.CookieKeys.XCSRFTOKEN.getValue(), xsrfToken);
            header.set(HSAPITools.CookieKeys.XXSRFTOKEN.getValue(), xsrfToken);
        }

        request.setHeaders(header);

        //execute the request
        try {
            HttpResponse response = request.execute();
            Gson gson = new Gson();
            Reader reader = new InputStreamReader(response.getContent());
            EntryJSON newEntry = gson.fromJson(reader, EntryJSON.class);
            response.getContent().close();
            return newEntry;
        } catch (HttpResponseException e) {
            //this is a internal server returned error, so update the entry model in the content
            //resolver to 'invalid'
            if(e.getStatusCode() == 500) {
                // The row URI is the table URI plus the entry's local id. For example, id 42 gives
                // <tableUri>/42.
                Uri entryToUpdate = ContentUris.withAppendedId(mTableUri, mEntry.getId());
                // Only a 500 marks the entry invalid. Any other HTTP error leaves the stored
                // status as it was.
                mEntry.setStatus(TableEntry.STATUS.INVALID);
                mContentResolver.update(entryToUpdate, mEntry.toContentValue(), null, null);
                FlurryAgent.onError("Network Error: INVALID ENTRY", "Entry " + mRequestBody + " resulted in 500 Internal Server Error.", e);
            }
            // Rethrown in every case, so the spice request still fails and the listener's failure
            // path runs.
            throw e;
        }

    }

    /**
     * Every entry post shares one cache key.
     */
    public String createCacheKey() {
        return CACHE_KEY;
    }
}
