/*
 * Keeps pending reminder launch intents in first-in, first-out order and starts their screens one
 * at a time. Items count as equal when their reminderId matches, so queuing an id again moves it
 * to the back. showIfNotAlreadyOpen starts the head item only while no reminder screen is flagged
 * open. modalDialogDismissed clears that flag and starts the next item. All callers share one
 * unsynchronized singleton.
 */
package com.galrelin.healthstorylines.Sync.Notification.NotificationAlarms;

import android.content.Context;
import android.content.Intent;

import com.galrelin.healthstorylines.AndroidApplication;

import java.util.Iterator;
import java.util.LinkedList;

public class ReminderQueue {

    /**
     * Holds at most one item per reminderId, because queue() removes any equal item before adding.
     */
    private final LinkedList<ReminderQueueItem> queue = new LinkedList<>();
    /**
     * Set by removeAndShow whenever an activity is started; only modalDialogDismissed clears it.
     */
    private boolean mModalDialogActive = false;

    //this is a singleton instance
    private static ReminderQueue instance;

    //don't allow constructor
    private ReminderQueue() {
    }

    /**
     * Creates the instance on the first call, without locking.
     */
    public static ReminderQueue getInstance() {
        if (ReminderQueue.instance == null) {
            ReminderQueue.instance = new ReminderQueue();
        }
        return ReminderQueue.instance;
    }

    /**
     * Re-queuing an existing id replaces that item and moves it to the end. For example, [5, 7]
     * followed by queue(5, ...) gives [7, 5], carrying the new type and intent.
     */
    public void queue(long reminderID, String type, Intent intent) {
        ReminderQueueItem newItem = new ReminderQueueItem(reminderID, type, intent);
        if (queue.contains(newItem)) {
            queue.remove(newItem);
        }
        queue.addLast(newItem);
    }

    public void showIfNotAlreadyOpen(Context context) {
        if (!mModalDialogActive) {
            pop(context);
        }
    }

    public boolean hasNext() {
        return !queue.isEmpty();
    }

    /**
     * Starts the head item even when a screen is already flagged open; only showIfNotAlreadyOpen
     * checks the flag. Returns null, starting nothing, when the queue is empty.
     */
    public ReminderQueueItem pop(Context context) {
        ReminderQueueItem response = null;
        if (hasNext()) {
            response = queue.getFirst();
            removeAndShow(context,response);
        }
        return response;
    }

    public ReminderQueueItem pop(Context context,long reminderId) {
        ReminderQueueItem response = remove(reminderId);
        if (response != null) {
            removeAndShow(context,response);
        }
        return response;
    }

    /**
     * Scans from the head and removes only the first item with this id, returning null if there is
     * none.
     */
    public ReminderQueueItem remove(long reminderId) {
        for (Iterator<ReminderQueueItem> iter = queue.iterator(); iter.hasNext();) {
            ReminderQueueItem enqueued = iter.next();
            if (enqueued.reminderId == reminderId) {
                iter.remove();
                return enqueued;
            }
        }

        return null;
    }

    private void removeAndShow(Context context, ReminderQueueItem item) {
        queue.remove(item);
        mModalDialogActive = true;
        context.startActivity(item.intent);
    }

    /**
     * Removes the first item of the given type without starting it. A null type matches only items
     * whose type is null, compared by reference.
     */
    public ReminderQueueItem removeNext(String type) {
        ReminderQueueItem response = null;
        for (ReminderQueueItem enqueued : queue) {
            if (type == null) {
                if (type != enqueued.type) {
                    continue;
                }
                response = enqueued;
            } else {
                if (!type.equals(enqueued.type)) {
                    continue;
                }
                response = enqueued;
            }
            break;
        }
        if (response != null) {
            queue.remove(response);
        }
        return response;
    }

    /**
     * Clears the flag first so the pop below can start the next reminder. If there is no
     * application instance, the queue stays as it is.
     */
    public void modalDialogDismissed() {
        mModalDialogActive = false;
        AndroidApplication context = AndroidApplication.getInstance();
        if(context != null) {
            pop(context);
        }
    }

    /**
     * Equality looks only at reminderId, which is what contains and remove in queue() and
     * removeAndShow rely on.
     */
    public class ReminderQueueItem {

        public long reminderId;
        public String type;
        public Intent intent;

        private ReminderQueueItem(long reminderId, String type, Intent intent) {
            this.reminderId = reminderId;
            this.type = type;
            this.intent = intent;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ReminderQueueItem && ((ReminderQueueItem) o).reminderId == reminderId;
        }
    }

}
