/*
 * Deletes one quest on the server with an HTTP DELETE, authenticated with the WebView cookies for
 * the app URL, and returns the quest id so the listener can delete the local copy.
 */
package com.galrelin.healthstorylines.Sync.Notification.Robospice;

import android.webkit.CookieManager;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;
import com.galrelin.healthstorylines.AndroidApplication;

import java.io.IOException;

public class DeleteQuestRequest extends GoogleHttpClientSpiceRequest<Long> {
    private String mBaseUrl = AndroidApplication.getInstance().HS_API_URLS.QUESTS_URL;
    private Long mQuestId;

    public DeleteQuestRequest(Long questId) {
        super(Long.class);
        mQuestId = questId;
    }

    @Override
    public Long loadDataFromNetwork() throws IOException {

        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(AndroidApplication.getInstance().HS_URL_APP);

        // The id is appended to the quests URL as it stands, so for id 7 the URL is the quests URL
        // text followed by 7; the base URL must supply any separator.
        HttpRequest request = getHttpRequestFactory()
                .buildDeleteRequest(new GenericUrl(mBaseUrl + mQuestId));

        HttpHeaders header = new HttpHeaders();
        header.setCookie(cookie);
        request.setHeaders(header);

        // An error status makes execute throw, so the id is returned only after the server
        // accepted the delete.
        request.execute();

        return mQuestId;
    }
}
