/*
 * Single-method callback that delivers a Class object of any type.
 */
package com.tallario.video.webview.callback;

public interface OnGetWebClassCallback {
    public void onResponse(Class<?> clazz);
}
