// Stand-in for Tencent UGCKit's entry point (com.tencent.qcloud.ugckit.UGCKit), not served here.
package com.tencent.qcloud.ugckit;

import android.content.Context;

public class UGCKit {
    private static Context sAppContext;

    /** Keeps the application context for the kit. */
    public static void init(Context context) {
        sAppContext = context.getApplicationContext();
    }
}
