/*
 * Deletes one entry on the server with an HTTP DELETE to the entries URL plus a slash and the
 * entry's remote id, authenticated with the WebView cookies for the app URL. On success it returns
 * the same Entry it was given, so the listener can remove the matching local row.
 */
package com.galrelin.healthstorylines.Sync.Notification.Robospice;

import android.webkit.CookieManager;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;
import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;

import java.io.IOException;

public class DeleteEntryRequest extends GoogleHttpClientSpiceRequest<Entry>{
    private final String mBaseUrl = AndroidApplication.getInstance().HS_API_URLS.ENTRIES_URL;
    private final Entry mEntryToDelete;

    public DeleteEntryRequest(Entry mEntryToDelete) {
        super(Entry.class);
        this.mEntryToDelete = mEntryToDelete;
    }

    @Override
    public Entry loadDataFromNetwork() throws IOException {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(AndroidApplication.getInstance().HS_URL_APP);

        // For remote id 42 the URL is the entries URL followed by /42.
        HttpRequest request = getHttpRequestFactory()
                .buildDeleteRequest(new GenericUrl(mBaseUrl + "/" + mEntryToDelete.getRemote_id()));

        HttpHeaders header = new HttpHeaders();
        header.setCookie(cookie);
        request.setHeaders(header);

        // The response body is not read; an error status makes execute throw, which RoboSpice
        // reports as a failure, so the entry is returned only when the server accepted the delete.
        request.execute();

        return mEntryToDelete;
    }
}
