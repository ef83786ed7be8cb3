/*
 * A countdown latch that also records failure: setFailed counts down like a success, so waiters
 * still wake after the expected number of reports and then check hasFailed.
 */
package com.galrelin.healthstorylines.Sync.Notification.NotificationAlarms;

import java.util.concurrent.CountDownLatch;

public class StorylinesCountDownLatch extends CountDownLatch {

    private boolean mHasFailed = false;

    public StorylinesCountDownLatch(int count) {
        super(count);
    }

    public void setFailed(){
        mHasFailed = true;
        countDown();
    }

    public boolean hasFailed() {
        return mHasFailed;
    }
}
