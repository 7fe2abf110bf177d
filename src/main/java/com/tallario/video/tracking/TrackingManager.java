/*
 * Queues tracking events onto one background thread and sends each to a tracking endpoint through
 * NanduClient. Callers get the single shared manager from instance(), whose constructor starts the
 * background thread once. onEvent drops an event when tracing is off or no context is given, and
 * otherwise posts it to that thread. Posted events run there one at a time in posting order:
 * sendEventMsg adds the event id and sends the request. Successful responses are ignored and
 * failures are only logged.
 */
package com.tallario.video.tracking;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.video.tracking.constant.TrackingConstants;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.NanduClient;

import cz.msebera.android.httpclient.Header;

public class TrackingManager {
    private static final String TAG = "TrackingManager";
    private static TrackingManager singleton = null;
    private Handler handler = null;

    /**
     * Double-checked locking creates the manager lazily, so the background thread starts only when
     * tracking is first used.
     */
    public static TrackingManager instance() {
        if (singleton == null) {
            synchronized (TrackingManager.class) {
                if (singleton == null) {
                    singleton = new TrackingManager();
                }
            }
        }
        return singleton;
    }

    private TrackingManager() {
        HandlerThread handlerThread = new HandlerThread(TAG,
                Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Returns at once; the request is built and sent later on the handler thread, so a slow
     * network never blocks the caller.
     */
    public void onEvent(Context ctx, String eventId, RequestParams params) {
        if (!TrackingConstants.isStartTrace) {
            return;
        }

        if (null == ctx) {
            return;
        }
        handler.post(new Runnable() {

            @Override
            public void run() {
                sendEventMsg(eventId, params);
            }
        });
    }

    private void sendEventMsg(String eventId, RequestParams params) {
        // A null params is replaced by an empty set so the event id can still be sent on its own.
        if (null == params) {
            params = new RequestParams();
        }
        // Writes into the same params object the caller passed to onEvent rather than into a new
        // one.
        params.put("eventId", eventId);
        LogCat.i(TAG, "sendEventMsg :https://tracker.example/log/android.gif&" + params.toString());
        NanduClient.getBreakPoint("https://tracker.example/log/android.gif", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LogCat.i(TAG, "sendEventMsg onFailure = " + error.getMessage());
            }
        });
    }
}
