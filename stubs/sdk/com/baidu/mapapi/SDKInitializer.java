// Stand-in for Baidu map SDK's SDKInitializer (com.baidu.mapapi.SDKInitializer), not served here.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context sContext;

    /** Keeps the application context, as the map SDK does before any map is shown. */
    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }
}
