/*
 * Serializes a medication quest with Gson, PUTs it to the quests endpoint under its id, and
 * returns the reply parsed as a QuestJSON. It builds its own body, sends a CSRF token list
 * supplied by the caller rather than reading the XSRF cookie, and lets every failure propagate
 * without touching local storage.
 */
package com.galrelin.healthstorylines.Sync.Notification.Robospice;

import android.webkit.CookieManager;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.gson.Gson;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;
import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.Sync.Models.Json.MedicationQuestJSON;
import com.galrelin.healthstorylines.Sync.Models.Json.QuestJSON;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

public class PutMedicationQuestRequest
        extends GoogleHttpClientSpiceRequest<QuestJSON> {

    private String mBaseUrl ;
    /**
     * Sent as the whole request body, and supplies the id appended to the URL.
     */
    private final MedicationQuestJSON questJSON;
    /**
     * Set as given as the value of the CSRF header.
     */
    private final List<String> csrfToken;

    public PutMedicationQuestRequest(
            MedicationQuestJSON questJSON,
            List<String> csrfToken) {
        super(QuestJSON.class);
        this.questJSON = questJSON;
        this.csrfToken = csrfToken;
        mBaseUrl = AndroidApplication.getInstance().HS_API_URLS.QUESTS_URL;
    }

    @Override
    public QuestJSON loadDataFromNetwork() throws Exception {
        // No separator is inserted, so the base URL must already end with one, e.g. base
        // .../quests/ with id 5 gives .../quests/5.
        String url = mBaseUrl + questJSON.id;
        Gson gson = new Gson();
        // The same Gson instance serializes the body here and later parses the reply.
        String putContent = gson.toJson(this.questJSON);
        HttpRequestFactory requestFactory = this.getHttpRequestFactory();
        HttpRequest request = requestFactory.buildPutRequest(
                new GenericUrl(url),
                ByteArrayContent.fromString(
                        "application/json",
                        putContent));

        // Set the headers in the request.
        CookieManager cookieManager = CookieManager.getInstance();
        AndroidApplication application = AndroidApplication.getInstance();
        String cookie = cookieManager.getCookie(application.HS_URL_APP);
        HttpHeaders header = new HttpHeaders();
        header.setCookie(cookie);
        // Uses the application's CSRF header name constant rather than the two XSRF header names
        // the entry and response uploads set.
        header.set(AndroidApplication.CSRF_TOKEN, csrfToken);
        request.setHeaders(header);

        // Execute the request and parse the returned quest JSON.
        HttpResponse response = request.execute();
        Reader reader = new InputStreamReader(response.getContent());

        QuestJSON toReturn = gson.fromJson(reader,
                QuestJSON.class);

        // Cleanup.
        response.getContent().close();

        return toReturn;
    }
}
