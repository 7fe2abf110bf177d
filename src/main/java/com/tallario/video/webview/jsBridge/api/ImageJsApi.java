/*
 * Bridge call that opens a photo viewer on a list of image URLs, starting at a given position.
 */
package com.tallario.video.webview.jsBridge.api;

import android.webkit.JavascriptInterface;

import com.tallario.video.activity.BaseActivity;
import com.tallario.video.utils.AppUtils;
import com.tallario.video.webview.jsBridge.bean.JsCallBackBean;
import com.tallario.video.webview.jsBridge.constants.JsCallbackConstant;
import com.tallario.video.webview.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

public class ImageJsApi {
    private String TAG = "ImageJsApi";
    private BaseActivity mActivity;

    public ImageJsApi(BaseActivity activity) {
        this.mActivity = activity;
    }

    /*
     * 预览图片
     */
    @JavascriptInterface
    public void previewImage(Object arg, CompletionHandler<JSONObject> handler) {
        JSONObject argData = (JSONObject) arg;

        // index defaults to 0 when absent, so the viewer opens on the first image.
        int index = argData.optInt("index");
        JSONArray jsonArray = argData.optJSONArray("urls");
        List<String> urlList = new ArrayList<>();
        // A missing or empty urls array leaves the list empty, which later forces FAIL. Otherwise
        // each element is read as a string by position.
        if (jsonArray != null && jsonArray.length() > 0) {
            int arrayLength = jsonArray.length();
            for (int i = 0; i < arrayLength; i++) {
                urlList.add(jsonArray.optString(i));
            }
        }
        String[] urls = urlList.toArray(new String[]{});

        // Needs at least one URL, a non-negative index and a live activity. For example, urls
        // ["a","b"] with index 1 opens on "b", while index -1 fails.
        if (urls.length > 0 && !(index < 0) && mActivity != null) {
            AppUtils.startPhotoActivity(mActivity, urls, index);

            JSONObject result = JsCallBackBean.getBaseBean(JsCallbackConstant.SUCCESS, SystemUtil.getCurrentMethodName());
            handler.complete(result);
        } else {
            // The message says the parameters are wrong; no viewer is opened.
            handler.complete(JsCallBackBean.getBaseBean(JsCallbackConstant.FAIL,"参数有误"));
        }
    }


}
