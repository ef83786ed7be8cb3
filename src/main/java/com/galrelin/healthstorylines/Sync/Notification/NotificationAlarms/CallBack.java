/*
 * Callback that receives the integer id of a task once it has finished.
 */
package com.galrelin.healthstorylines.Sync.Notification.NotificationAlarms;

public interface CallBack {
    void complete(int id);
}
