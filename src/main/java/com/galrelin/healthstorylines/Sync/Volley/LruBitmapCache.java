/*
 * Serves as Volley's URL-keyed image cache on top of an LruCache. Both the cache budget and each
 * entry's size are counted in bytes.
 */
package com.galrelin.healthstorylines.Sync.Volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache of the images Volley loads, sized to hold three screens of pixels.
 */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public LruBitmapCache(Context context) {
        super(getCacheSize(context));
    }

    private static int getCacheSize(Context context) {
        // Example: a 1080 x 1920 screen gives 1080 * 1920 * 4 * 3 = 24,883,200 bytes.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Four bytes a pixel.
        return displayMetrics.widthPixels * displayMetrics.heightPixels * 4 * 3;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // A bitmap counts as bytes per row times rows, the same unit as the budget. Once the total
        // passes the budget, the least recently used images are evicted.
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
