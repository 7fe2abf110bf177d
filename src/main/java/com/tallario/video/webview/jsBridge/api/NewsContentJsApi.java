/*
 * Bridge call that opens the comment list for an item id inside NdWebviewActivity, passing along
 * whether replies are allowed.
 */
package com.tallario.video.webview.jsBridge.api;

import android.webkit.JavascriptInterface;

import com.tallario.video.activity.BaseActivity;
import com.tallario.video.utils.StringUtil;
import com.tallario.video.webview.jsBridge.activity.NdWebviewActivity;
import com.tallario.video.webview.jsBridge.bean.JsCallBackBean;
import com.tallario.video.webview.jsBridge.constants.JsCallbackConstant;
import com.tallario.video.webview.utils.SystemUtil;

import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

public class NewsContentJsApi {
    private String TAG = "NewsContentJsApi";
    private BaseActivity mActivity;

    public NewsContentJsApi(BaseActivity activity) {
        this.mActivity = activity;
    }

    @JavascriptInterface
    public void navToCommentList(Object arg, CompletionHandler<JSONObject> handler) {
        JSONObject argData = (JSONObject) arg;
        String id = argData.optString("id");
        // replyAllow defaults to 1 when the page omits it; any value the page sends is passed
        // through unchanged.
        int replyAllow = argData.optInt("replyAllow", 1);
        // For example, {"id":"42"} calls startCommentFragment("42", 1). A blank id, a null
        // activity or another host type gives FAIL.
        if (!StringUtil.isBlank(id) && mActivity != null &&
                mActivity instanceof NdWebviewActivity) {
            ((NdWebviewActivity) mActivity).startCommentFragment(id, replyAllow);

            JSONObject result = JsCallBackBean.getBaseBean(JsCallbackConstant.SUCCESS, SystemUtil.getCurrentMethodName());
            handler.complete(result);
        } else {
            // Fixed failure message, used both for a blank id and for a wrong or missing host.
            handler.complete(JsCallBackBean.getBaseBean(JsCallbackConstant.FAIL, "记者id为空"));
        }
    }
}
