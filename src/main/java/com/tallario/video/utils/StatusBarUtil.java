package com.tallario.video.utils;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

/**
 * For screens drawn under a transparent status bar: moves a bar's content below the status bar.
 */
public class StatusBarUtil {

    /** Adds the status bar height to the view's top padding, and to its height when fixed. */
    public static void setPaddingSmart(Context context, View view) {
        if (context == null || view == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        int statusHeight = DensityUtil.getStatusHeight(context);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && lp.height > 0) {
            lp.height += statusHeight;
            view.setLayoutParams(lp);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusHeight,
                view.getPaddingRight(), view.getPaddingBottom());
    }
}
