/*
 * Stand-in for Crashlytics (not served by any registry): a Fabric kit that leaves crash
 * reporting to the platform's default handler; no report leaves the device.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Fabric;

public class Crashlytics extends Fabric.Kit {
}
