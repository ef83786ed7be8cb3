/*
 * Fetches the extra menu items with a GET to the menu-extra URL carrying the WebView cookies for
 * the app URL, and parses the body with Gson into a MenuExtraJSON array. Error statuses are not
 * caught, so they surface as request failures; an empty body parses to null, which reaches the
 * listener as is.
 */
package com.galrelin.healthstorylines.Sync.Notification.Robospice;

import android.webkit.CookieManager;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.gson.Gson;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;
import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.Sync.Models.Json.MenuExtraJSON;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class MenuExtraRequest extends GoogleHttpClientSpiceRequest<MenuExtraJSON[]> {
    private String mBaseUrl = AndroidApplication.getInstance().HS_API_URLS.MENU_EXTRA_URL;

    public MenuExtraRequest() {
        super(MenuExtraJSON[].class);
    }

    @Override
    public MenuExtraJSON[] loadDataFromNetwork() throws IOException {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(AndroidApplication.getInstance().HS_URL_APP);

        HttpRequest request = getHttpRequestFactory()
                .buildGetRequest(new GenericUrl(mBaseUrl));

        HttpHeaders header = new HttpHeaders();
        header.setCookie(cookie);
        request.setHeaders(header);

        // execute throws on a non-success status, so parsing runs only on an accepted response.
        HttpResponse response = request.execute();
        Gson gson = new Gson();
        Reader reader = new InputStreamReader(response.getContent());
        MenuExtraJSON[] json = gson.fromJson(reader, MenuExtraJSON[].class);
        response.getContent().close();
        return json;
    }

    /**
     * Fixed key, so every instance shares one cache entry.
     */
    public String createCacheKey() {
        return "menuExtra";
    }
}
