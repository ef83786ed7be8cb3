/*
 * Downloads an image with a GET that sends the cookie the app's web view holds for the app URL. It
 * streams the raw response body into the given cache file, then decodes the bitmap from that file.
 */
package com.galrelin.healthstorylines.Sync.Notification.Robospice;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.CookieManager;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;
import com.galrelin.healthstorylines.AndroidApplication;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapRequest extends GoogleHttpClientSpiceRequest<Bitmap> {
    private File mCacheFile;
    private String mBaseUrl;

    public BitmapRequest(String url, File cacheFile) {
        super(Bitmap.class);
        mBaseUrl = url;
        mCacheFile = cacheFile;
    }

    @Override
    public Bitmap loadDataFromNetwork() throws Exception {
        // get cookie
        CookieManager cookieManager = CookieManager.getInstance();
        // The cookie is looked up for the app base URL, not for mBaseUrl, and is attached to the
        // image request.
        String cookie = cookieManager.getCookie(AndroidApplication.getInstance().HS_URL_APP);

        HttpRequest request = getHttpRequestFactory().buildGetRequest(new GenericUrl(mBaseUrl));
        HttpHeaders header = new HttpHeaders();
        header.setCookie(cookie);
        request.setHeaders(header);

        //execute request
        HttpResponse response = request.execute();

        // write to file
        FileOutputStream fileOutputStream = new FileOutputStream(mCacheFile);
        // The stream is closed even if the download throws; in that case the exception propagates
        // and no bitmap is decoded.
        try {
            response.download(fileOutputStream);
        } finally {
            fileOutputStream.close();
        }

        // BitmapFactory.decodeFile returns null for data it cannot decode, so this request can
        // succeed with a null result.
        Bitmap bitmap = BitmapFactory.decodeFile(mCacheFile.getAbsolutePath());

        return bitmap;
    }
}
