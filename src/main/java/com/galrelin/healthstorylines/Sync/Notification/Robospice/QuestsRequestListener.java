/*
 * Receives the outcome of a quest pull and stores it locally. On success each QuestJSON in the
 * list is converted to a Quest, the stored quest objective answers are cleared and refilled from
 * the converted quests, and images linked to each quest are requested. The optional latch is then
 * counted down. On failure the latch is not counted down; if it is a StorylinesCountDownLatch it
 * is only marked failed through setFailed.
 */
package com.galrelin.healthstorylines.Sync.Notification.Robospice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.HSContentProviderTablesTool;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Quest;
import com.galrelin.healthstorylines.Sync.Models.Json.QuestJSON;
import com.galrelin.healthstorylines.Sync.Models.Json.QuestJSONList;
import com.galrelin.healthstorylines.Sync.Notification.NotificationAlarms.StorylinesCountDownLatch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Class to process a quests request asynchronously according to its callback.
 *
 *
 */
public class QuestsRequestListener<T extends CountDownLatch> implements
        RequestListener<QuestJSONList> {

    private final Context mContext;

    /**
     * Null when the single-argument constructor is used, which is why each use below checks for
     * null first.
     */
    private final T mCountDownLatch;

    private final String mFinishedBroadcastAction;

    private static final Handler mRetryPullHandler = new Handler(
            Looper.getMainLooper());

    /**
     * Constructor for class where request has a countdown after finishing
     *
     * @param context
     * @param countDownLatch
     */
    public QuestsRequestListener(Context context, T countDownLatch) {
        super();
        mContext = context;
        mCountDownLatch = countDownLatch;
        mFinishedBroadcastAction = null;
    }

    /**
     * Constructor for class where does not have a countdown after finishing
     *
     * @param context
     */
    public QuestsRequestListener(Context context) {
        super();
        mContext = context;
        mCountDownLatch = null;
        mFinishedBroadcastAction = null;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        // Only the StorylinesCountDownLatch subtype can record a failure; a plain CountDownLatch
        // is left untouched, so its count does not change after a failed request.
        if (mCountDownLatch != null
                && mCountDownLatch instanceof StorylinesCountDownLatch) {
            final StorylinesCountDownLatch countDownLatch = (StorylinesCountDownLatch) mCountDownLatch;
            countDownLatch.setFailed();
        }
    }

    @Override
    public void onRequestSuccess(QuestJSONList questJSONList) {
        // A null list skips all storage work, but the latch countdown below still runs.
        if (questJSONList != null) {
            List<Quest> quests = new ArrayList<Quest>();
            QuestJSON questJSON;
            // All quests are converted before the store is touched, so an exception thrown by
            // convertToQuest leaves the existing answers in place.
            for (Iterator<QuestJSON> it = questJSONList.iterator(); it
                    .hasNext();) {
                questJSON = it.next();
                quests.add(questJSON.convertToQuest());
            }
            // delete existing quest answers before inserting the pulled ones
            HSContentProviderTablesTool.clearQuestObjectiveAnswers(mContext);

            HSContentProviderTablesTool.insertQuestObjectiveAnswers(mContext, quests);

            // load associated images
            for (Quest quest : quests) {
                // One download call per converted quest, made after the insert and before the
                // latch is counted down.
                quest.downloadAssociatedImages(mContext);
            }
        }

        // Counted down on every successful callback, including a null list, so a waiting thread is
        // released even when nothing was stored.
        if (mCountDownLatch != null) {
            mCountDownLatch.countDown();
        }
        if (mFinishedBroadcastAction != null) {
            Intent finishedDownloading = new Intent();
            finishedDownloading
                    .setAction(mFinishedBroadcastAction);
            mContext.sendBroadcast(finishedDownloading);
        }

    }

}
