/*
 * Wraps a Runnable together with an integer id, and reports that id to a CallBack after the
 * wrapped task returns.
 */
package com.galrelin.healthstorylines.Sync.Notification.NotificationAlarms;

public class CallBackRunnable implements Runnable {

    private final Runnable mRunnable;
    private final CallBack mCallBack;
    private final int mId;

    public CallBackRunnable(Runnable runnable, CallBack callBack, int id) {
        mRunnable = runnable;
        mCallBack = callBack;
        mId = id;
    }

    @Override
    public void run() {
        mRunnable.run();
        // This runs only if the wrapped run returns normally, so an exception thrown by the task
        // skips the callback.
        mCallBack.complete(mId);
    }

    public int getId() {
        return mId;
    }

}
