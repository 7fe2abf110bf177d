/*
 * Handles page navigation requested by web content. open asks AppUtils.getWebviewActivity for an
 * activity class, then launches it from the callback; closeCurrentPage finishes the host activity;
 * launchWxMiniProgram hands a userName and path to AppUtils.startWeiXin. All three use the
 * activity passed to the constructor and report through JsCallBackBean results.
 */
package com.tallario.video.webview.jsBridge.api;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.tallario.video.activity.BaseActivity;
import com.tallario.video.utils.AppUtils;
import com.tallario.video.utils.StringUtil;
import com.tallario.video.webview.callback.OnGetWebClassCallback;
import com.tallario.video.webview.jsBridge.bean.JsCallBackBean;
import com.tallario.video.webview.jsBridge.constants.JsCallbackConstant;
import com.tallario.video.webview.utils.SystemUtil;

import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

public class UrlNavigationJsApi {
    private BaseActivity mActivity;
    private String TAG = "UrlNavigationJsApi";


    public UrlNavigationJsApi(BaseActivity activity) {
        this.mActivity = activity;
    }


    /**
     * Needs a non-blank url or id plus a host activity. optInt turns a missing closeFlag or
     * webviewType into 0, so by default the current page stays open and webview_type is 0.
     */
    @JavascriptInterface
    public void open(Object arg, CompletionHandler<JSONObject> handler) {
        JSONObject jsonObject = (JSONObject) arg;
        final String url = jsonObject.optString("url");
        final int closeFlag = jsonObject.optInt("closeFlag");
        final String docId = jsonObject.optString("id");
        final int webviewType = jsonObject.optInt("webviewType");

        if ((StringUtil.isBlank(url) && StringUtil.isBlank(docId)) || mActivity == null){
            handler.complete(JsCallBackBean.getBaseBean(JsCallbackConstant.FAIL, "url或ID至少一个不能为空"));
        } else {
            // The handler completes only inside this callback, so the page gets its answer only if
            // getWebviewActivity invokes onResponse.
            OnGetWebClassCallback callback = new OnGetWebClassCallback() {
                @Override
                public void onResponse(Class<?> data) {

                    Intent intent = new Intent(mActivity, data);
                    intent.putExtra("docid", docId);
                    // docid is always added. With an id, the url goes under "url"; without one it
                    // goes under "outUrl". For example, {"url":"U"} yields docid "" and outUrl
                    // "U".
                    if (!StringUtil.isBlank(docId)) {
                        intent.putExtra("url", url);
                    } else {
                        intent.putExtra("outUrl", url);
                    }
                    intent.putExtra("webview_type",webviewType);
                    mActivity.startActivity(intent);
                    // The current activity is finished only when closeFlag is exactly 1, and only
                    // after the new one has been started.
                    if (closeFlag == 1) {
                        mActivity.finish();
                    }

                    handler.complete(JsCallBackBean.getBaseBean(JsCallbackConstant.SUCCESS,
                            SystemUtil.getCurrentMethodName()));
                }
            };
            AppUtils.getWebviewActivity(mActivity,url,null,docId,callback);
        }
    }

    /**
     * Ignores arg and finishes the host activity before answering the page.
     */
    @JavascriptInterface
    public void closeCurrentPage(Object arg, CompletionHandler<JSONObject> handler) {

        if (mActivity != null){
            mActivity.finish();
            handler.complete(JsCallBackBean.getBaseBean(JsCallbackConstant.SUCCESS,
                    SystemUtil.getCurrentMethodName()));
        }else {
            handler.complete(JsCallBackBean.getBaseBean(JsCallbackConstant.FAIL, ""));
        }

    }

    /**
     * userName must be non-blank, while path may be missing and is then passed on as an empty
     * string.
     */
    @JavascriptInterface
    public void launchWxMiniProgram(Object arg, CompletionHandler<JSONObject> handler) {

        JSONObject jsonObject = (JSONObject) arg;
        String wxMiniId = jsonObject.optString("userName");
        String path = jsonObject.optString("path");

        if (StringUtil.isBlank(wxMiniId) || mActivity == null) {
            handler.complete(JsCallBackBean.getBaseBean(JsCallbackConstant.FAIL, "userName不能为空"));
        }else {

            AppUtils.startWeiXin(mActivity,wxMiniId,path);
            handler.complete(JsCallBackBean.getBaseBean(JsCallbackConstant.SUCCESS,
                    SystemUtil.getCurrentMethodName()));
        }
    }
}
