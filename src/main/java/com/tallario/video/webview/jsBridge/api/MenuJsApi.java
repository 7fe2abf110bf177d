/*
 * Two bridge calls that let the page toggle the host's menu: hide passes false and show passes
 * true to NdWebviewActivity.updateMenuItems. Both reply FAIL with an empty message unless the host
 * activity is an NdWebviewActivity.
 */
package com.tallario.video.webview.jsBridge.api;

import android.webkit.JavascriptInterface;

import com.tallario.video.activity.BaseActivity;
import com.tallario.video.utils.LogCat;
import com.tallario.video.webview.jsBridge.activity.NdWebviewActivity;
import com.tallario.video.webview.jsBridge.bean.JsCallBackBean;
import com.tallario.video.webview.jsBridge.constants.JsCallbackConstant;
import com.tallario.video.webview.utils.SystemUtil;

import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

public class MenuJsApi {
    private String TAG = "MenuJsApi";
    private BaseActivity mActivity;

    public MenuJsApi(BaseActivity activity) {
        this.mActivity = activity;
    }

    @JavascriptInterface
    public void hideAllNonBaseMenuItem(Object arg, CompletionHandler<JSONObject> handler) {
        if (mActivity != null && mActivity instanceof NdWebviewActivity) {
            // JavascriptInterface methods are invoked off the main thread, so the menu change is
            // posted to the UI thread instead of running here.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((NdWebviewActivity) mActivity).updateMenuItems(false);
                }
            });
            LogCat.i(TAG, "=======hideAllNonBaseMenuItem===调用成功===");
            JSONObject result = JsCallBackBean.getBaseBean(JsCallbackConstant.SUCCESS, SystemUtil.getCurrentMethodName());
            // SUCCESS is sent as soon as the Runnable is posted, which can be before the menu has
            // actually changed.
            handler.complete(result);
        } else {
            handler.complete(JsCallBackBean.getBaseBean(JsCallbackConstant.FAIL, ""));
        }
    }

    @JavascriptInterface
    public void showAllMenuItem(Object arg, CompletionHandler<JSONObject> handler) {

        if (mActivity != null && mActivity instanceof NdWebviewActivity) {
            // Same threading and reply timing as hideAllNonBaseMenuItem; true restores all items.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((NdWebviewActivity) mActivity).updateMenuItems(true);
                }
            });

            LogCat.i(TAG, "=======showAllMenuItem===调用成功===");

            JSONObject result = JsCallBackBean.getBaseBean(JsCallbackConstant.SUCCESS, SystemUtil.getCurrentMethodName());
            handler.complete(result);
        } else {
            handler.complete(JsCallBackBean.getBaseBean(JsCallbackConstant.FAIL, ""));
        }
    }
}
