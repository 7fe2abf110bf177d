/*
 * Bridge call that routes a page's camera request by account state. It opens login when the user
 * is not logged in, the video recorder when isProcamera() returns 1, and registration otherwise,
 * each with its own request code.
 */
package com.tallario.video.webview.jsBridge.api;

import android.webkit.JavascriptInterface;

import com.tallario.video.activity.BaseActivity;
import com.tallario.video.utils.AppUtils;
import com.tallario.video.webview.jsBridge.activity.NdWebviewActivity;
import com.tallario.video.webview.jsBridge.bean.JsCallBackBean;
import com.tallario.video.webview.jsBridge.constants.JsCallbackConstant;
import com.tallario.video.webview.utils.SystemUtil;

import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

public class CameraJsApi {

    private String TAG = "CameraJsApi";
    private BaseActivity mActivity;

    public CameraJsApi(BaseActivity activity) {
        this.mActivity = activity;
    }

    @JavascriptInterface
    public void navToCamera(Object arg, CompletionHandler<JSONObject> handler) {
        if (!mActivity.getNanduApplication().isLogined()) {
            AppUtils.startLogin(mActivity, NdWebviewActivity.REQUEST_PAIKE_LOGIN, true);
        } else {
            if(mActivity.getNanduApplication().isProcamera() ==1){
                AppUtils.startVideoRecordActivity(mActivity);
            }else{
                AppUtils.startRegisterPaiKe(mActivity, NdWebviewActivity.REQUEST_PROCAMERA_LOGIN);
            }
        }
        // SUCCESS is sent right away on every branch, so it only means a screen was started, not
        // that login, registration or recording finished.
        handler.complete(JsCallBackBean.getBaseBean(JsCallbackConstant.SUCCESS, SystemUtil.getCurrentMethodName()));
    }
}
