/*
 * Exposes three share actions to web pages through the DSBridge JavaScript bridge. Each method
 * casts its argument to a JSONObject, reads title, desc, imgUrl and link (and an id for scenes),
 * and forwards them to the hosting NdWebviewActivity. The activity given to the constructor is the
 * only shared state. Every method first checks that it is an NdWebviewActivity, and every path
 * completes the handler exactly once with a JsCallBackBean.getBaseBean result holding SUCCESS or
 * FAIL.
 */
package com.tallario.video.webview.jsBridge.api;

import android.webkit.JavascriptInterface;

import com.tallario.video.activity.BaseActivity;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.StringUtil;
import com.tallario.video.webview.jsBridge.activity.NdWebviewActivity;
import com.tallario.video.webview.jsBridge.bean.JsCallBackBean;
import com.tallario.video.webview.jsBridge.constants.JsCallbackConstant;
import com.tallario.video.webview.utils.SystemUtil;

import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

public class ShareJsApi {
    /**
     * Host activity, which may be null or another BaseActivity subtype; in either case each method
     * answers FAIL with an empty message.
     */
    private BaseActivity mActivity;
    private String TAG = "ShareJsApi";


    public ShareJsApi(BaseActivity activity) {
        this.mActivity = activity;
    }



    /**
     * Forwards the four share fields without validation; optString turns a missing key into an
     * empty string, so {"title":"A"} passes "A" and three empty strings. arg must be a JSONObject:
     * any other type throws ClassCastException, and null throws NullPointerException at the first
     * optString.
     */
    @JavascriptInterface
    public void updateShareData(Object arg, CompletionHandler<JSONObject> handler) {
        JSONObject jsonObject = (JSONObject) arg;
        String sharedTitle = jsonObject.optString("title");
        String sharedDesc = jsonObject.optString("desc");
        String sharedPicUrl = jsonObject.optString("imgUrl");
        String sharedLinkUrl = jsonObject.optString("link");

        if (mActivity != null && mActivity instanceof NdWebviewActivity) {
            ((NdWebviewActivity) mActivity).webUpdateShareInfo(sharedTitle,sharedDesc,sharedPicUrl,sharedLinkUrl);
            LogCat.i(TAG, "=======updateShareData===调用成功===");
            handler.complete(JsCallBackBean.getBaseBean(JsCallbackConstant.SUCCESS,
                    SystemUtil.getCurrentMethodName()));
        } else {
            handler.complete(JsCallBackBean.getBaseBean(JsCallbackConstant.FAIL,""));
        }
    }

    /**
     * Without a shareData object the menu opens with all-null share data and reports SUCCESS. A
     * present shareData must carry a non-blank title and link, or the call fails and the menu is
     * not opened.
     */
    @JavascriptInterface
    public void openShareMenu(Object arg, CompletionHandler<JSONObject> handler) {
        JSONObject jsonObject = (JSONObject) arg;
        // These stay null when shareData is missing or not a JSON object, because optJSONObject
        // returns null in both cases.
        String sharedTitle = null;
        String sharedDesc = null;
        String sharedPicUrl = null;
        String sharedLinkUrl = null;

        JSONObject shareDataObject = jsonObject.optJSONObject("shareData");
        if (shareDataObject != null){
            sharedTitle = shareDataObject.optString("title");
            sharedDesc = shareDataObject.optString("desc");
            sharedPicUrl = shareDataObject.optString("imgUrl");
            sharedLinkUrl = shareDataObject.optString("link");
        }

        if (mActivity != null && mActivity instanceof NdWebviewActivity) {
            if (shareDataObject != null) {

                // Only title and link are required; for example, {"title":"A","link":""} fails
                // here, while an empty desc or imgUrl is passed on as is.
                if (!StringUtil.isBlank(sharedTitle) && !StringUtil.isBlank(sharedLinkUrl)) {
                    ((NdWebviewActivity) mActivity).openMenu(true,false,false,sharedTitle,sharedDesc,sharedPicUrl,sharedLinkUrl);
                    handler.complete(JsCallBackBean.getBaseBean(JsCallbackConstant.SUCCESS,
                            SystemUtil.getCurrentMethodName()));
                } else {
                    handler.complete(JsCallBackBean.getBaseBean(JsCallbackConstant.FAIL,
                            "url和标题不能为空"));
                }
            } else {
                ((NdWebviewActivity) mActivity).openMenu(true,false,false,null,null,null,null);
                handler.complete(JsCallBackBean.getBaseBean(JsCallbackConstant.SUCCESS,
                        SystemUtil.getCurrentMethodName()));
            }
        } else {
            handler.complete(JsCallBackBean.getBaseBean(JsCallbackConstant.FAIL,""));
        }
    }

    /**
     * Shares into a named scene. The scene is validated against the share data only when shareData
     * is present; otherwise any scene string is forwarded with null data.
     */
    @JavascriptInterface
    public void shareScene(Object arg, CompletionHandler<JSONObject> handler) {
        JSONObject jsonObject = (JSONObject) arg;
        String shareScene = jsonObject.optString("scene");
        JSONObject shareDataObject = jsonObject.optJSONObject("shareData");
        String sharedTitle = null;
        String sharedDesc = null;
        String sharedPicUrl = null;
        String sharedLinkUrl = null;
        String videoId = null;
        if (shareDataObject != null){
            sharedTitle = shareDataObject.optString("title");
            sharedDesc = shareDataObject.optString("desc");
            sharedPicUrl = shareDataObject.optString("imgUrl");
            sharedLinkUrl = shareDataObject.optString("link");
            videoId = shareDataObject.optString("id");
        }

        // A blank or missing scene becomes wxTimeline, so a call with only shareData is checked
        // under the wxTimeline rule instead of falling to the default branch.
        if (StringUtil.isBlank(shareScene)) {
            shareScene = "wxTimeline";
        }
        if (mActivity != null && mActivity instanceof NdWebviewActivity) {
            if (shareDataObject != null) {
                String showMsg = "";
                // The switch runs only when shareData exists; the else branch below calls
                // onShareScene with null fields and reports SUCCESS, even for a scene string that
                // no case here accepts.
                switch (shareScene) {
                    case "wxFriend":
                    // wxFriend and wxTimeline share one rule: title and link must be non-blank,
                    // while id is forwarded as read, possibly empty.
                    case "wxTimeline":
                        if (!StringUtil.isBlank(sharedTitle) && !StringUtil.isBlank(sharedLinkUrl)) {
                            ((NdWebviewActivity) mActivity).onShareScene(shareScene,sharedTitle,sharedDesc,sharedPicUrl,sharedLinkUrl,videoId);
                            LogCat.i(TAG, "=======shareScene===调用成功===");
                            handler.complete(JsCallBackBean.getBaseBean(JsCallbackConstant.SUCCESS,
                                    SystemUtil.getCurrentMethodName()));
                        } else {
                            showMsg = "url和标题不能为空";
                            handler.complete(JsCallBackBean.getBaseBean(JsCallbackConstant.FAIL, showMsg));
                        }

                        break;
                    case "card":
                        // card also requires a non-blank id; for example,
                        // {"scene":"card","shareData":{"title":"A","link":"L"}} fails because id
                        // comes back empty.
                        if (!StringUtil.isBlank(sharedTitle) && !StringUtil.isBlank(sharedLinkUrl)
                                && !StringUtil.isBlank(videoId)) {
                            ((NdWebviewActivity) mActivity).onShareScene(shareScene,sharedTitle,sharedDesc,sharedPicUrl,sharedLinkUrl,videoId);
                            LogCat.i(TAG, "=======shareScene===调用成功===");
                            handler.complete(JsCallBackBean.getBaseBean(JsCallbackConstant.SUCCESS,
                                    SystemUtil.getCurrentMethodName()));
                        } else {
                            showMsg = "scene为 card, title、link和id不能为空";
                            handler.complete(JsCallBackBean.getBaseBean(JsCallbackConstant.FAIL, showMsg));
                        }
                        break;
                    default:
                        // Any other scene, such as "qq", fails without reaching the activity.
                        showMsg = "scene参数有误";
                        handler.complete(JsCallBackBean.getBaseBean(JsCallbackConstant.FAIL, showMsg));
                        break;

                }
            } else {
                ((NdWebviewActivity) mActivity).onShareScene(shareScene,null,null,null,null,null);
                LogCat.i(TAG, "=======shareScene===调用成功===");
                handler.complete(JsCallBackBean.getBaseBean(JsCallbackConstant.SUCCESS,
                        SystemUtil.getCurrentMethodName()));
            }
        } else {
            handler.complete(JsCallBackBean.getBaseBean(JsCallbackConstant.FAIL,""));
        }

    }


}
