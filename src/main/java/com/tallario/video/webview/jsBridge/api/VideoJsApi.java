/*
 * Opens video screens on request from web content: navToVideo and navToVideoList each read one id
 * from the JSON argument and pass it to AppUtils.startVideoActivity with the host activity given
 * to the constructor.
 */
package com.tallario.video.webview.jsBridge.api;

import android.webkit.JavascriptInterface;

import com.tallario.video.activity.BaseActivity;
import com.tallario.video.utils.AppUtils;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.StringUtil;
import com.tallario.video.webview.jsBridge.bean.JsCallBackBean;
import com.tallario.video.webview.jsBridge.constants.JsCallbackConstant;
import com.tallario.video.webview.utils.SystemUtil;

import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

public class VideoJsApi {
    private BaseActivity mActivity;
    private String TAG = "VideoJsApi";


    public VideoJsApi(BaseActivity activity) {
        this.mActivity = activity;
    }


    /**
     * Fails when id is blank or missing or there is no activity. Otherwise it starts the video
     * activity with a null third argument and reports SUCCESS without waiting for it.
     */
    @JavascriptInterface
    public void navToVideo(Object arg, CompletionHandler<JSONObject> handler) {
        JSONObject jsonObject = (JSONObject) arg;
        String id = jsonObject.optString("id");

        if (StringUtil.isBlank(id) || mActivity == null) {
            handler.complete(JsCallBackBean.getBaseBean(JsCallbackConstant.FAIL, "视频id为空"));
        }else {
            AppUtils.startVideoActivity(mActivity,id,null);
            handler.complete(JsCallBackBean.getBaseBean(JsCallbackConstant.SUCCESS,
                    SystemUtil.getCurrentMethodName()));
        }

    }

    /**
     * Reads albumId and pageNo, where optInt gives 0 for a missing pageNo. A blank albumId or a
     * missing activity fails; otherwise albumId is passed to startVideoActivity.
     */
    @JavascriptInterface
    public void navToVideoList(Object arg, CompletionHandler<JSONObject> handler) {

        JSONObject jsonObject = (JSONObject) arg;
        String albumId = jsonObject.optString("albumId");
        int pageNo = jsonObject.optInt("pageNo");

        // Both values are logged before validation, so failing calls show up in the log too.
        LogCat.i(TAG, "======navToVideoList=====albumId===" + albumId);
        LogCat.i(TAG, "======pageNo=====pageNo===" + pageNo);

        if (StringUtil.isBlank(albumId) || mActivity == null) {
            handler.complete(JsCallBackBean.getBaseBean(JsCallbackConstant.FAIL, "视频专辑的Id为空"));
        }else {
            AppUtils.startVideoActivity(mActivity,albumId,null);
            handler.complete(JsCallBackBean.getBaseBean(JsCallbackConstant.SUCCESS,
                    SystemUtil.getCurrentMethodName()));
        }


    }
}
