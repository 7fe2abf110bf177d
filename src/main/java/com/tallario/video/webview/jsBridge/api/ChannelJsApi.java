/*
 * Bridge call that switches the app to a named tab. It posts an OPEN_TAB event carrying the ename,
 * brings up MainActivity and finishes the current activity.
 */
package com.tallario.video.webview.jsBridge.api;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.tallario.video.activity.BaseActivity;
import com.tallario.video.activity.MainActivity;
import com.tallario.video.event.MainEvent;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.StringUtil;
import com.tallario.video.webview.jsBridge.bean.JsCallBackBean;
import com.tallario.video.webview.jsBridge.constants.JsCallbackConstant;
import com.tallario.video.webview.utils.SystemUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

public class ChannelJsApi {
    private String TAG = "ChannelJsApi";
    private BaseActivity mActivity;

    public ChannelJsApi(BaseActivity activity) {
        this.mActivity = activity;
    }

    @JavascriptInterface
    public void navToChannel(Object arg, CompletionHandler<JSONObject> handler) {
        // arg must be a JSONObject. A missing ename reads as an empty string and takes the FAIL
        // branch.
        JSONObject argData = (JSONObject) arg;
        String ename = argData.optString("ename");

        if (!StringUtil.isBlank(ename) && mActivity != null) {
            LogCat.i(TAG, "=========NavigateToType.CHANNEL===,mWebviewFragment.mRedirectNav===" + ename);
            // The event is posted before MainActivity is started and this activity finishes; 0 and
            // ename are passed to MainEvent as given.
            EventBus.getDefault().post(new MainEvent(MainEvent.OPEN_TAB, 0, ename));
            Intent intent = new Intent(mActivity,MainActivity.class);
            mActivity.startActivity(intent);
            mActivity.finish();
            JSONObject result = JsCallBackBean.getBaseBean(JsCallbackConstant.SUCCESS, SystemUtil.getCurrentMethodName());
            handler.complete(result);
        }else{
            // Also chosen when mActivity is null; the message says ename is empty even in that
            // case.
            handler.complete(JsCallBackBean.getBaseBean(JsCallbackConstant.FAIL,"ename为空"));
        }
    }
}
