/*
 * Gives web pages the stored user token through the bridge, and only while the host application
 * reports a logged-in user.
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

public class UserSensitiveJsApi {
    private BaseActivity mActivity;
    private String TAG = "UserSensitiveJsApi";


    public UserSensitiveJsApi(BaseActivity activity) {
        this.mActivity = activity;
    }



    /**
     * Same flow as the non-sensitive getInfo, except that data carries only token, read from the
     * static Constants.userToken. Without a host activity isLogined stays false, so the reply is
     * NOT_LOGINED.
     */
    @JavascriptInterface
    public void getInfo(Object arg, CompletionHandler<JSONObject> handler) {

        boolean isLogined = false;
        if (mActivity != null) {

            isLogined = mActivity.getNanduApplication().isLogined();

        }
        if (isLogined) {
            JSONObject result = JsCallBackBean.getBaseBean(JsCallbackConstant.SUCCESS,
                    SystemUtil.getCurrentMethodName());
            JSONObject data = new JSONObject();
            try {
                data.put("token",Constants.userToken);
            } catch (JSONException e) {
                e.printStackTrace();

            }
            handler.complete(JsCallBackBean.getResultWithBean(result,data));
        } else {
            handler.complete(JsCallBackBean.getBaseBean(JsCallbackConstant.NOT_LOGINED, "用户未登录"));
        }


    }



}
