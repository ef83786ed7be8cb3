/*
 * Searches medications by a query term: the term is URL-encoded as UTF-8 into a query parameter on
 * the medications URL, a GET is sent, and the body is parsed with Gson into an array. A null parse
 * result, as from an empty body, becomes an empty array, so callers get no null.
 */
package com.galrelin.healthstorylines.Sync.Notification.Robospice;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.gson.Gson;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;
import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.Sync.Models.Json.MedicationJSON;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLEncoder;

public class MedicationRequest extends GoogleHttpClientSpiceRequest<MedicationJSON[]> {
    private final String baseUrl = AndroidApplication.getInstance().HS_API_URLS.MEDICATIONS_URL;
    private final String queryTerm;

    public MedicationRequest(String queryTerm) {
        super(MedicationJSON[].class);
        this.queryTerm = queryTerm;
    }

    @Override
    public MedicationJSON[] loadDataFromNetwork() throws Exception {

        // For the query vitamin d the encoder gives vitamin+d, so the URL ends in
        // ?<param>=vitamin+d.
        String url = baseUrl + "?" + AndroidApplication.getInstance().HS_API_URLS.MEDICATIONS_QUERY_PARAM + "=" + URLEncoder.encode(queryTerm, "UTF-8");

        HttpRequest request = getHttpRequestFactory()
                .buildGetRequest(new GenericUrl(url));
        // No Cookie header is set, unlike the other requests here; an error status throws and
        // reaches onRequestFailure.
        HttpResponse response = request.execute();

        Gson gson = new Gson();
        Reader reader = new InputStreamReader(response.getContent());
        MedicationJSON[] meds = gson.fromJson(reader, MedicationJSON[].class);
        response.getContent().close();

        if (meds == null) {
            meds = new MedicationJSON[]{};
        }
        return meds;
    }
}
