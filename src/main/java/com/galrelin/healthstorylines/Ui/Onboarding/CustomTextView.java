package com.galrelin.healthstorylines.Ui.Onboarding;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * TextView whose font comes from the customFont attribute, an asset path, in the app namespace. It
 * falls back to DEFAULT_FONT.
 */
public class CustomTextView extends TextView {

    public static final String HS_SCHEMA = "http://schemas.android.com/apk/res-auto";
    public static final String DEFAULT_FONT = "fonts/avenir-next-regular.ttf";
    // Cache of loaded fonts
    private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

    /**
     * Reads attrs directly, so it needs a non-null AttributeSet, as given by layout inflation.
     */
    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Get the asset path name from the tag in xml
        String typeFaceName = attrs.getAttributeValue(HS_SCHEMA, "customFont");
        // Only uses default if nothing is found
        if(typeFaceName == null) {
            typeFaceName = DEFAULT_FONT;
        }

        // Get the typeface from the cache
        Typeface tf = cache.get(typeFaceName);
        // The map is static, so each font file is loaded once for the life of the process and
        // shared by every CustomTextView.
        if(tf == null) {
            // Create a new typeface and add it to the cache
            tf = Typeface.createFromAsset(context.getAssets(), typeFaceName);
            cache.put(typeFaceName, tf);
        }

        // Set the typeface to this TextView
        setTypeface(tf);
    }
}
