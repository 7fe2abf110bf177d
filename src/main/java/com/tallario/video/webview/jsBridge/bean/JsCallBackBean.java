/*
 * Builds the JSON replies sent back to page scripts. getBaseBean makes an object holding errCode
 * and errMsg, and getResultWithBean adds a data entry to that same object and returns it. A
 * JSONException is only printed, and the partly filled object is still returned.
 */
package com.tallario.video.webview.jsBridge.bean;

import com.tallario.video.webview.jsBridge.constants.JsCallbackConstant;

import org.json.JSONException;
import org.json.JSONObject;

public class JsCallBackBean {

    public static JSONObject getBaseBean(int errCode, String errMsg) {
        JSONObject resultBean = new JSONObject();
        try {
            resultBean.put("errCode", errCode);
            // Only SUCCESS (0) changes the message, so "share" becomes "share:ok"; FAIL or CANCEL
            // keep errMsg as given.
            if (errCode == JsCallbackConstant.SUCCESS) {
                //返回0状态的时候，errMsg需要增加后缀
                errMsg += ":ok";
            }
            resultBean.put("errMsg", errMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultBean;
    }

    public static JSONObject getResultWithBean(JSONObject resultBean, JSONObject data) {
        try {
            // This writes into the passed object itself rather than a copy, so the caller's base
            // bean now carries the data key.
            resultBean.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultBean;
    }
}
