/*
 * Stand-in for Fabric's kit loader (io.fabric.sdk.android, not served by any registry): takes
 * the kits it is given and starts none.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... kits) {
    }

    public abstract static class Kit {
    }
}
