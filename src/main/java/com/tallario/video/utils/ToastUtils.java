/*
 * Shows short toasts, and skips the call when the Context is null or the message is blank.
 */
package com.tallario.video.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    private static String TAG = "ToastUtils";

    public static void showMsg(Context context, String msg) {
        if (context == null || StringUtil.isBlank(msg)) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showMsg(Context context, int resourceid) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, resourceid, Toast.LENGTH_SHORT).show();
    }

    /**
     * A blank msg is replaced by the string of defaultResId. If that string is also blank, the
     * delegated showMsg shows nothing.
     */
    public static void showToastWithDefault(Context context, String msg, int defaultResId) {
        if (context == null) {
            return;
        }
        if (StringUtil.isBlank(msg)) {
            msg = context.getResources().getString(defaultResId);
        }
        showMsg(context, msg);
    }

}
