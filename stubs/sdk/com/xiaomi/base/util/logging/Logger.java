// Stand-in for Xiaomi's logging helper (com.xiaomi.base.util.logging.Logger), not served here.
package com.xiaomi.base.util.logging;

import android.util.Log;

public class Logger {
    public static void log(Throwable t) {
        Log.e("Xiaomi", String.valueOf(t.getMessage()), t);
    }
}
