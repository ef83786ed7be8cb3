/*
 * Stores downloaded responses and signals completion. On success the JSON responses are converted
 * to Response rows and inserted together with the request's time window, then the optional latch
 * is counted down and a responses-synced broadcast is sent, even when the list was null. On
 * failure nothing is stored and the latch is not counted down; a StorylinesCountDownLatch is
 * marked failed instead.
 */
package com.galrelin.healthstorylines.Sync.Notification.Robospice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.HSContentProviderTablesTool;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Response;
import com.galrelin.healthstorylines.Sync.Models.Json.ResponseJSON;
import com.galrelin.healthstorylines.Sync.Models.Json.ResponseJSONList;
import com.galrelin.healthstorylines.Sync.Models.Json.ResponseRequestResult;
import com.galrelin.healthstorylines.Sync.Notification.NotificationAlarms.StorylinesCountDownLatch;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * T lets callers pass a plain CountDownLatch or a subclass; the failure path checks for
 * StorylinesCountDownLatch at run time.
 */
public class GetResponsesRequestListener<T extends CountDownLatch> implements RequestListener<ResponseRequestResult> {

    private static final Handler mRetryPullHandler = new Handler(Looper.getMainLooper());
    private final T mCountDownLatch;
    private final Context mContext;

    public GetResponsesRequestListener(Context context, T countDownLatch) {

        mCountDownLatch = countDownLatch;
        mContext = context;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {

        // A plain CountDownLatch is left untouched on failure.
        if(mCountDownLatch != null && mCountDownLatch instanceof StorylinesCountDownLatch) {
            StorylinesCountDownLatch storylinesCountDownLatch = (StorylinesCountDownLatch)mCountDownLatch;
            storylinesCountDownLatch.setFailed();
        }
    }

    @Override
    public void onRequestSuccess(ResponseRequestResult responseRequestResult) {
        // The list is null when the request hit an HTTP error status; start and end are the
        // local-time bounds the request was built with.
        ResponseJSONList responses = responseRequestResult.getResponseJSONList();
        DateTime end = responseRequestResult.getEnd();
        DateTime start = responseRequestResult.getStart();

        if (responses != null) {
            List<Response> responseList = new ArrayList<Response>();
            for (ResponseJSON responseJSON : responses) {
                Response response = responseJSON.convertToResponse();
                responseList.add(response);
            }

            // The same bounds the request was built with are passed along with the converted rows.
            HSContentProviderTablesTool.insertResponseEntryAnswers(start, end, mContext, responseList);
        }


        // Counted down after the insert call returns, so a thread released from await runs after
        // that call.
        if (mCountDownLatch != null) {
            mCountDownLatch.countDown();
        }

        // Sent on every success, including when no list arrived.
        Intent finishDownloading = new Intent();
        finishDownloading.setAction("hs.scc.com.hs.NotificationSyncService.ACTION_RESPONSE_SYNCED");
        mContext.sendBroadcast(finishDownloading);
    }
}
