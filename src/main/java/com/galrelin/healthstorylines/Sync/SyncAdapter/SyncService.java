/*
 * Keeps one SyncAdapter for the whole process. It is built on the first onCreate under a static
 * lock, and each bind returns that adapter's binder.
 */
package com.galrelin.healthstorylines.Sync.SyncAdapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the system the SyncAdapter that uploads local responses and entries.
 */
public class SyncService extends Service {
    private static final Object sSyncAdapterLock = new Object();
    private static SyncAdapter sSyncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (sSyncAdapterLock) {
            // The lock and null check keep a second service instance from creating a second
            // adapter. The application context keeps the adapter from holding on to a service
            // instance.
            if (sSyncAdapter == null) {
                sSyncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
