// Stand-in for Baidu mobile statistics (com.baidu.mobstat.StatService), not served with autoTrace here:
// autoTrace records every screen the app shows (page start and end, time on page) to the log.
package com.baidu.mobstat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike Baidu's statistics SDK, which reports to Baidu's servers, this stub sends nothing: it
 * only logs each page start and end, with time on page, to Logcat.
 */
public class StatService {
    private static final String TAG = "StatService";
    private static Application traced;

    public static synchronized void autoTrace(Context context) {
        Application app = (Application) context.getApplicationContext();
        if (traced == app) {
            return;
        }
        traced = app;
        final Map<Activity, Long> resumedAt = new HashMap<>();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                resumedAt.put(activity, SystemClock.elapsedRealtime());
                Log.d(TAG, "page start: " + activity.getClass().getName());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Long start = resumedAt.remove(activity);
                long ms = start == null ? 0 : SystemClock.elapsedRealtime() - start;
                Log.d(TAG, "page end: " + activity.getClass().getName() + " after " + ms + " ms");
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                resumedAt.remove(activity);
            }
        });
    }
}
