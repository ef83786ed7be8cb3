package com.galrelin.healthstorylines.Sync.Notification.NotificationAlarms;

import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 *
 * Custom scheduled thread pool executor which wraps around ScheduledThreadPoolExecutor and limits
 * its size based on specified pool size and also ensures that same element does not run twice
 */
public class CustomScheduledThreadPoolExecutor {

    /**
     * Holds at most 20 waiting tasks; add throws IllegalStateException once full.
     */
    private Queue<CallBackRunnable> mQueue;
    private ScheduledThreadPoolExecutor mScheduledThreadPoolExecutor;
    private Set<Integer> mIdRunningSet;
    private int mPoolSize;

    /**
     * Runs on the pool thread after each task finishes. It frees that id, then starts the oldest
     * queued task, so queued work begins only when a running one ends.
     */
    private CallBack mCallBack = new CallBack() {
        @Override
        public void complete(int id) {
            synchronized (CustomScheduledThreadPoolExecutor.this) {
                // Remove from running set if present
                if(mIdRunningSet.contains(id)) {
                    mIdRunningSet.remove(id);
                }

                // Take next in line from the queue, add it to running set and execute it
                CallBackRunnable runnable = mQueue.poll();
                if(runnable != null) {
                    mIdRunningSet.add(runnable.getId());
                    mScheduledThreadPoolExecutor.execute(runnable);
                }
            }
        }
    };

    public CustomScheduledThreadPoolExecutor(int poolSize) {
        mQueue = new ArrayBlockingQueue<>(20);
        mIdRunningSet = new HashSet<>();
        mPoolSize = poolSize;
        mScheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(poolSize);
    }

    /**
     * Returns false if the id is already running, or if it is already queued while the pool is
     * busy; otherwise runs the task now or queues it and returns true.
     */
    public synchronized boolean execute(Runnable command, int id) {
        boolean result;

        CallBackRunnable callBackRunnable = new CallBackRunnable(command, mCallBack, id);

        // getActiveCount is an approximate count, so this capacity check is not exact.
        if(mScheduledThreadPoolExecutor.getActiveCount() < mPoolSize) {
            // If no other thread with the same id is running,
            // add to running set and execute on thread pool
            if(!mIdRunningSet.contains(id)) {
                mIdRunningSet.add(id);
                mScheduledThreadPoolExecutor.execute(callBackRunnable);
                result = true;
            } else {
                result = false;
            }

        } else {
            // If hasn't been queued and not currently running, add it to the queue
            if(getRunnable(id) == null && !mIdRunningSet.contains(id)) {
                // Throws IllegalStateException when 20 tasks are already waiting.
                mQueue.add(callBackRunnable);
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * Affects only queued tasks; a task with this id that is already running keeps running.
     */
    public void removeRunnable(int id) {
        CallBackRunnable toRemove = getRunnable(id);
        if(toRemove != null) {
            mQueue.remove(toRemove);
        }
    }

    /**
     * Linear scan returning the first queued task with this id, or null.
     */
    private CallBackRunnable getRunnable(int id) {
        CallBackRunnable toReturn = null;

        for(CallBackRunnable runnable : mQueue) {
            if(runnable.getId() == id) {
                toReturn = runnable;
                break;
            }
        }

        return toReturn;
    }
}
