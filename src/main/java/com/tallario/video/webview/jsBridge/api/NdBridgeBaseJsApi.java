/*
 * Bridge call through which the page declares the API names it wants.
 * NdWebviewActivity.configNameSpace receives the names, and the list it returns goes back to the
 * page under "apiList".
 */
package com.tallario.video.webview.jsBridge.api;

import android.webkit.JavascriptInterface;

import com.tallario.video.activity.BaseActivity;
import com.tallario.video.webview.jsBridge.activity.NdWebviewActivity;
import com.tallario.video.webview.jsBridge.bean.JsCallBackBean;
import com.tallario.video.webview.jsBridge.constants.JsCallbackConstant;
import com.tallario.video.webview.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

public class NdBridgeBaseJsApi {
    private String TAG = "NdBridgeBaseJsApi";
    private BaseActivity mActivity;

    public NdBridgeBaseJsApi(BaseActivity activity) {
        this.mActivity = activity;
    }

    @JavascriptInterface
    public void config(Object arg, CompletionHandler<JSONObject> handler) {

        JSONObject argData = (JSONObject) arg;
        // A missing jsApiList gives an empty list rather than FAIL, so configNameSpace is still
        // called with no names.
        JSONArray jsonArray = argData.optJSONArray("jsApiList");


        List<String> jsApiList = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            int arrayLength = jsonArray.length();
            for (int i = 0; i < arrayLength; i++) {
                // Each entry is read as a string by position, keeping the page's order.
                jsApiList.add(jsonArray.optString(i));
            }
        }

        if (mActivity != null && mActivity instanceof NdWebviewActivity) {
            List<String> results = ((NdWebviewActivity) mActivity).configNameSpace(jsApiList);
            // The returned names keep their order in the array. For example, if the page sends
            // ["a","b"] and configNameSpace returns ["a"], the reply's apiList is ["a"].
            JSONArray array = new JSONArray(results);

            JSONObject result = JsCallBackBean.getBaseBean(JsCallbackConstant.SUCCESS, SystemUtil.getCurrentMethodName());
            JSONObject resultj = new JSONObject();

            try {
                resultj.put("apiList", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // getResultWithBean merges apiList into the base SUCCESS object; if put threw, the
            // reply still says SUCCESS but without apiList.
            result = JsCallBackBean.getResultWithBean(result, resultj);
            handler.complete(result);

        } else {
            // Chosen for a null host or one that is not an NdWebviewActivity: FAIL with an empty
            // message.
            handler.complete(JsCallBackBean.getBaseBean(JsCallbackConstant.FAIL,""));
        }
    }

}
