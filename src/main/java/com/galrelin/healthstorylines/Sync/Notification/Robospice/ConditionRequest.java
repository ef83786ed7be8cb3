/*
 * Searches conditions by a text term. It builds a GET URL from the configured base, query
 * parameter and encoded term, then parses the JSON array in the response with Gson. An HTTP error
 * status or a null parse yields an empty array. Other exceptions propagate to RoboSpice.
 */
package com.galrelin.healthstorylines.Sync.Notification.Robospice;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.gson.Gson;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;
import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.Sync.Models.Json.ConditionJSON;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLEncoder;

public class ConditionRequest extends GoogleHttpClientSpiceRequest<ConditionJSON[]> {

    /**
     * Read from the application instance when the request is constructed, not when it runs.
     */
    private final String baseUrl = AndroidApplication.getInstance().HS_API_URLS.CONDITIONS_URL;
    private final String queryTerm;

    public ConditionRequest(String queryTerm) {
        super(ConditionJSON[].class);
        this.queryTerm = queryTerm;
    }

    @Override
    public ConditionJSON[] loadDataFromNetwork() throws Exception {
        // URLEncoder encodes form-style: "heart disease" becomes "heart+disease", and "&" becomes
        // "%26".
        String requestUrl = baseUrl + "?" + AndroidApplication.getInstance().HS_API_URLS.CONDITIONS_QUERY_PARAM + "=" + URLEncoder.encode(queryTerm, "UTF-8");
        HttpRequest request = getHttpRequestFactory().buildGetRequest(new GenericUrl(requestUrl));
        HttpResponse response = null;
        try {
            response = request.execute();
            //parse file

            Gson gson = new Gson();
            Reader reader = new InputStreamReader(response.getContent());
            ConditionJSON[] returnConditionList = gson.fromJson(reader, ConditionJSON[].class);
            response.getContent().close();
            // Gson returns null for an empty body, so this maps that case to an empty array as
            // well.
            if(returnConditionList == null) {
                returnConditionList = new ConditionJSON[0];
            }
            return returnConditionList;
        } catch (HttpResponseException httpResponseException) {
            return new ConditionJSON[0];
        } finally {
            // The finally block runs on every path, including the error return and exceptions, so
            // the connection is always released once a response exists.
            if (response != null) {
                response.disconnect();
            }
        }
    }



}
