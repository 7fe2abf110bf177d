/*
 * Lets a web page ask the app to open a screen for an uploader id: the id from the JSON argument
 * goes to AppUtils.startAuthorZoneActivity using the activity given to the constructor.
 */
package com.tallario.video.webview.jsBridge.api;

import android.webkit.JavascriptInterface;

import com.tallario.video.activity.BaseActivity;
import com.tallario.video.utils.AppUtils;
import com.tallario.video.utils.StringUtil;
import com.tallario.video.webview.jsBridge.bean.JsCallBackBean;
import com.tallario.video.webview.jsBridge.constants.JsCallbackConstant;
import com.tallario.video.webview.utils.SystemUtil;

import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

public class UperJsApi {
    private BaseActivity mActivity;
    private String TAG = "UperJsApi";


    public UperJsApi(BaseActivity activity) {
        this.mActivity = activity;
    }


    /**
     * Fails when id is blank or missing or no activity was supplied. Otherwise it starts the
     * screen with a null third argument and reports SUCCESS at once, without waiting for the new
     * screen.
     */
    @JavascriptInterface
    public void navToUperSpace(Object arg, CompletionHandler<JSONObject> handler) {
        JSONObject jsonObject = (JSONObject) arg;
        String uperId = jsonObject.optString("id");

        if (StringUtil.isBlank(uperId) || mActivity == null) {
            handler.complete(JsCallBackBean.getBaseBean(JsCallbackConstant.FAIL, "视频号id为空"));
        }else {

            AppUtils.startAuthorZoneActivity(mActivity,uperId,null);
            handler.complete(JsCallBackBean.getBaseBean(JsCallbackConstant.SUCCESS,
                    SystemUtil.getCurrentMethodName()));
        }
    }
}
