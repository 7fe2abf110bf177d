package com.tallario.video.utils;

import android.util.Log;

/**
 * The app's logger. Null messages are logged as "null" instead of throwing.
 */
public class LogCat {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
