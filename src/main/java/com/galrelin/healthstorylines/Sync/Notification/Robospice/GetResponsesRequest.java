/*
 * Fetches the responses with entries for a time window. The constructor converts the start and end
 * from the device time zone to the server's fixed zone, formats both as ISO 8601 strings and fills
 * them into the range URL template; loadDataFromNetwork then GETs that URL with the WebView
 * cookies and parses the body into a ResponseJSONList. The result wraps the list with the original
 * start and end, so the listener knows which window it covers; the list is null after an HTTP
 * error status.
 */
package com.galrelin.healthstorylines.Sync.Notification.Robospice;

import android.webkit.CookieManager;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.gson.Gson;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;
import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.Sync.ISO8601Utils;
import com.galrelin.healthstorylines.Sync.Models.Json.ResponseJSONList;
import com.galrelin.healthstorylines.Sync.Models.Json.ResponseRequestResult;

import hirondelle.date4j.DateTime;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Date;
import java.util.TimeZone;

public class GetResponsesRequest extends GoogleHttpClientSpiceRequest<ResponseRequestResult> {
    /**
     * Built by setUp; not final because setUp is public and can rebuild it with other zones.
     */
    private String mBaseUrl;
    private final DateTime mStart;
    /**
     * Kept unconverted, so the result reports the window in the caller's local time.
     */
    private final DateTime mEnd;

    public GetResponsesRequest(DateTime start, DateTime end) {
        super(ResponseRequestResult.class);

        this.mStart = start;
        this.mEnd = end;

        TimeZone remoteTimeZone = TimeZone.getTimeZone(AndroidApplication.REMOTE_TIMEZONE);
        TimeZone localTimeZone = TimeZone.getDefault();
        setUp(start, end, localTimeZone, remoteTimeZone);
    }

    public void setUp(DateTime start, DateTime end, TimeZone localTimeZone, TimeZone remoteTimeZone) {

        // changeTimeZone keeps the instant and gives the wall-clock time in the remote zone; for
        // example 12:00 local in a UTC+2 zone becomes 10:00 when the remote zone is UTC.
        DateTime nowSessionTZ = end.changeTimeZone(localTimeZone, remoteTimeZone);
        DateTime aYearAgoSessionTZ = start.changeTimeZone(localTimeZone, remoteTimeZone);

        // Milliseconds are read in the remote zone to match the converted fields, so each Date
        // holds the same instant the local value meant.
        Date nowDate = new Date(nowSessionTZ.getMilliseconds(remoteTimeZone));
        Date aYearAgoDate = new Date(aYearAgoSessionTZ.getMilliseconds(remoteTimeZone));

        String nowString = ISO8601Utils.format(nowDate, true, remoteTimeZone);
        String aYearAgoString = ISO8601Utils.format(aYearAgoDate, true, remoteTimeZone);


        // The range URL template is filled with the start bound first and the end bound second.
        mBaseUrl = String.format(AndroidApplication.getInstance().HS_API_URLS.RESPONSES_WITH_ENTRIES_TIME_RANGE_URL, aYearAgoString, nowString);
    }

    @Override
    public ResponseRequestResult loadDataFromNetwork() throws IOException {
        ResponseJSONList toReturn = null;

        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(AndroidApplication.getInstance().HS_URL_APP);

        HttpRequest request = getHttpRequestFactory()
                .buildGetRequest(new GenericUrl(mBaseUrl));
        // A read timeout of 0 means no timeout, so a slow body is never cut off while it is read.
        request.setReadTimeout(0);

        HttpHeaders header = new HttpHeaders();
        header.setCookie(cookie);
        request.setHeaders(header);

        HttpResponse response = null;

        // Only an HTTP error status is caught; other I/O failures propagate to onRequestFailure.
        try {
            response = request.execute();

            Gson gson = new Gson();
            Reader reader = new InputStreamReader(response.getContent());
            toReturn = gson.fromJson(reader, ResponseJSONList.class);
            response.getContent().close();

        } catch (HttpResponseException e) {
            //HTTP error status: the result carries no responses
        }finally {
            if (response != null)
                response.disconnect();
        }
        // Returned even after an error status, so the listener's success path runs with a null
        // list.
        return new ResponseRequestResult(mStart, mEnd, toReturn);
    }

    /**
     * The key does not include the time window, so every instance shares one cache entry.
     */
    public String createCacheKey() {
        return "responses";
    }
}
