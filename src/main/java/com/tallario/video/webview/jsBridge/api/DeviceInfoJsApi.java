/*
 * Bridge call that returns device identifiers to the page. It merges the base SUCCESS object with
 * a data object holding the Android ID and push ID taken from Constants.
 */
package com.tallario.video.webview.jsBridge.api;

import android.webkit.JavascriptInterface;

import com.tallario.video.activity.BaseActivity;
import com.tallario.video.constant.Constants;
import com.tallario.video.webview.jsBridge.bean.JsCallBackBean;
import com.tallario.video.webview.jsBridge.constants.JsCallbackConstant;
import com.tallario.video.webview.utils.SystemUtil;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

public class DeviceInfoJsApi {
    private String TAG = "DeviceInfoJsApi";
    private BaseActivity mActivity;

    public DeviceInfoJsApi(BaseActivity activity) {
        this.mActivity = activity;
    }

    /**
     * 获取系统信息
     */
    @JavascriptInterface
    public void getSystemInfo(Object arg, CompletionHandler<JSONObject> handler) {
        if (mActivity != null) {
            JSONObject result = JsCallBackBean.getBaseBean(JsCallbackConstant.SUCCESS, SystemUtil.getCurrentMethodName());
            JSONObject data = new JSONObject();
            try {
               // The key spellings "openud" and "pushToken" are exactly what the page receives, so
               // the page script must read the same names.
               data.put("openud", Constants.ANDROID_ID);
               data.put("pushToken",Constants.PUSHID);
            } catch (JSONException e) {
                // If put throws, the partly filled data object is still sent with SUCCESS.
                e.printStackTrace();
            }
            result = JsCallBackBean.getResultWithBean(result, data);
            handler.complete(result);
        } else {
            // A null activity yields FAIL with an empty message and no data.
            handler.complete(JsCallBackBean.getBaseBean(JsCallbackConstant.FAIL, ""));
        }
    }


}
