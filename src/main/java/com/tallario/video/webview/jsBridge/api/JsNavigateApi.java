/*
 * Bridge call that asks for login from the page. It takes no completion handler, so the page gets
 * no reply.
 */
package com.tallario.video.webview.jsBridge.api;

import android.webkit.JavascriptInterface;

import com.tallario.video.activity.BaseActivity;
import com.tallario.video.utils.AppUtils;
import com.tallario.video.utils.LogCat;
import com.tallario.video.webview.jsBridge.activity.NdWebviewActivity;

public class JsNavigateApi {
    private String TAG = "JsNavigateApi";
    private BaseActivity mActivity;

    public JsNavigateApi(BaseActivity activity) {
        this.mActivity = activity;
    }

    @JavascriptInterface
    public void login(Object arg) {
        if (mActivity != null) {
            // If already logged in, it only logs and opens no screen; a null activity does nothing
            // at all.
            if (mActivity.getNanduApplication().isLogined()) {
                LogCat.i(TAG, "====前端调用login，已经登录了==");
            } else {
                AppUtils.startLogin(mActivity, NdWebviewActivity.REQUEST_ACTIVITY_LOGIN_WEB, true);
            }
        }
    }
}
