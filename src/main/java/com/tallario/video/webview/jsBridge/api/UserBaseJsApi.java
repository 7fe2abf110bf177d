/*
 * Answers web-page questions about login state and starts the login flow. State comes from the
 * host activity's getNanduApplication(): login and getInfo reply asynchronously through the
 * handler, and isLoginedSync returns a value directly. When login has to show the login screen, it
 * hands the handler to NdWebviewActivity instead of completing it.
 */
package com.tallario.video.webview.jsBridge.api;

import android.webkit.JavascriptInterface;

import com.tallario.video.activity.BaseActivity;
import com.tallario.video.utils.AppUtils;
import com.tallario.video.utils.LogCat;
import com.tallario.video.webview.jsBridge.activity.NdWebviewActivity;
import com.tallario.video.webview.jsBridge.bean.JsCallBackBean;
import com.tallario.video.webview.jsBridge.constants.JsCallbackConstant;
import com.tallario.video.webview.utils.SystemUtil;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

public class UserBaseJsApi {
    private BaseActivity mActivity;
    private String TAG = "UserBaseJsApi";


    public UserBaseJsApi(BaseActivity activity) {
        this.mActivity = activity;
    }



    /**
     * If the user is already logged in, the call succeeds at once. Otherwise it starts login with
     * REQUEST_ACTIVITY_LOGIN_WEB and stores the handler and method name on the activity, leaving
     * the reply to that activity. Hosts that are not an NdWebviewActivity get FAIL.
     */
    @JavascriptInterface
    public void login(Object arg, CompletionHandler<JSONObject> handler) {

        if (mActivity != null && mActivity instanceof NdWebviewActivity){

            boolean isLogined = mActivity.getNanduApplication().isLogined();
            if (isLogined){
                LogCat.i(TAG, "====前端调用login，已经登录了==");
                handler.complete(JsCallBackBean.getBaseBean(JsCallbackConstant.SUCCESS,
                        SystemUtil.getCurrentMethodName()));
            } else {
                AppUtils.startLogin(mActivity, NdWebviewActivity.REQUEST_ACTIVITY_LOGIN_WEB, true);
                ((NdWebviewActivity) mActivity).setLoginJsHandler(handler,SystemUtil.getCurrentMethodName());
            }

        } else {
            handler.complete(JsCallBackBean.getBaseBean(JsCallbackConstant.FAIL, SystemUtil.getCurrentMethodName()));
        }

    }

    /**
     * Synchronous form with no handler: it returns 1 when logged in and 0 otherwise, including
     * when no activity was supplied.
     */
    @JavascriptInterface
    public int isLoginedSync(Object arg) {

        boolean isLogined = false;
        if (mActivity != null) {

            isLogined = mActivity.getNanduApplication().isLogined();

        }
        if (isLogined) {
            return 1;
        } else {
            return 0;
        }

    }

    /**
     * A logged-in user gets a SUCCESS bean combined by getResultWithBean with a data object
     * holding nickName and headUrl; anyone else gets NOT_LOGINED.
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
            // A JSONException here is only printed, so the reply is still sent, possibly with a
            // partly filled data object.
            try {
                data.put("nickName",mActivity.getNanduApplication().getLoginName());
                data.put("headUrl",mActivity.getNanduApplication().getUserAvatar());
            } catch (JSONException e) {
                e.printStackTrace();

            }
            handler.complete(JsCallBackBean.getResultWithBean(result,data));
        } else {
            handler.complete(JsCallBackBean.getBaseBean(JsCallbackConstant.NOT_LOGINED, "用户未登录"));
        }


    }




}
