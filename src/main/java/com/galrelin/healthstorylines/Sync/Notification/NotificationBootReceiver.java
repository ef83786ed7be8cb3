package com.galrelin.healthstorylines.Sync.Notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galrelin.healthstorylines.AndroidApplication;

/**
 * This Broadcast Receiver launches the notifications sync service when the phone starts up or the application is updated.
 */
public class NotificationBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // The service starts after device boot. After a package update it starts only when the
        // updated package is this app.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            launchNotificationSyncService(context, intent);
        } else if(intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
            //This gets executed when an application package is updated
            //We will launch the notification sync service only if the payload data is for this package
            Uri cb = intent.getData();                                  // data uri of the replaced package
            String pkg = cb.toString();                                 // converting to string
            // Builds the same scheme:name form as the intent data (package:name), so plain string
            // equality finds this app.
            String ourPkg= cb.getScheme() + ":" + AndroidApplication.getInstance().getPackageName();           // the same form of uri for this application
            if (pkg.equals(ourPkg)) {
                launchNotificationSyncService(context, intent);
            }
        }
    }

    /**
     * The incoming intent is not forwarded, so the service starts with no extras.
     */
    private void launchNotificationSyncService(Context context, Intent intent) {
        // Create the Intent to Launch the Notifications Sync Service
        Intent service = new Intent(context, NotificationSyncService.class);
        context.startService(service);
    }
}
