package com.galrelin.healthstorylines.Firebase;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The push messaging service the application starts. No push library is part of the build, so
 * no message ever reaches it; it only stays available for the start.
 */
public class MessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
