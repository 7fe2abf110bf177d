/*
 * Forwards to View.postOnAnimation, which runs the runnable on the next display frame.
 */
package com.tallario.video.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}
