/*
 * Stand-in for Fabric's kit loader (io.fabric.sdk.android, not served by any registry): starts
 * the kits it is given and nothing else.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            kit.onStart(context);
        }
    }

    public abstract static class Kit {
        protected abstract void onStart(Context context);
    }
}
