/*
 * Posts an empty JSON body to the healthy-moment endpoint and parses the server's reply into
 * HealthyMomentJSON. The request carries the WebView cookies for the app URL and, when a token
 * cookie is stored, the XSRF token under two header names. PostHealthyMomentRequestListener then
 * caches the parsed reply and runs its follow-up action.
 */
package com.galrelin.healthstorylines.Sync.Notification.Robospice;

import android.webkit.CookieManager;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.gson.Gson;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;
import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.Sync.HSAPITools;
import com.galrelin.healthstorylines.Sync.Models.Json.HealthyMomentJSON;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class PostHealthyMomentRequest extends GoogleHttpClientSpiceRequest<HealthyMomentJSON> {

    private String mBaseUrl = null;

    public PostHealthyMomentRequest() {
        super(HealthyMomentJSON.class);
        mBaseUrl = AndroidApplication.getInstance().HS_API_URLS.HEALTHY_MOMENT_URL;
    }

    @Override
    public HealthyMomentJSON loadDataFromNetwork() throws IOException {

        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(AndroidApplication
                .getInstance()
                .HS_URL_APP);

        // The body is an empty string with a JSON content type, so the request carries nothing
        // beyond the cookies and token headers.
        HttpRequest request = getHttpRequestFactory()
                .buildPostRequest(new GenericUrl(mBaseUrl),  ByteArrayContent.fromString("application/json", ""));

        //set the headers
        HttpHeaders header = new HttpHeaders();
        header.setCookie(cookies);

        // The token is read from the stored XSRF cookie and copied into both header names. When no
        // such cookie exists, neither header is set.
        String xsrfToken = HSAPITools.getCookie(HSAPITools.CookieKeys.XSRFTOKEN.getValue());
        if(xsrfToken != null) {
            header.set(HSAPITools.CookieKeys.XCSRFTOKEN.getValue(), xsrfToken);
            header.set(HSAPITools.CookieKeys.XXSRFTOKEN.getValue(), xsrfToken);
        }

        request.setHeaders(header);

        //execute the request
        HttpResponse response = request.execute();
        // No HTTP errors are caught here, so an error status reaches the listener's
        // onRequestFailure as a SpiceException.
        Gson gson = new Gson();
        Reader reader = new InputStreamReader(response.getContent());
        HealthyMomentJSON healthyMomentJSON = gson.fromJson(reader, HealthyMomentJSON.class);
        response.getContent().close();

        return healthyMomentJSON;

    }

    public String createCacheKey() {
        return "healthy_moment";
    }

}
