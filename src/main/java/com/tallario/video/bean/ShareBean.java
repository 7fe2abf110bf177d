/*
 * Parses sharing data: errcode (defaulting to -1 when absent) and errmsg from the top level, and
 * the share URL, title, summary, image and mini-program id and path from "data". Blank input
 * returns null, but a malformed body still yields a non-null bean, so a null check alone cannot
 * detect failure.
 */
package com.tallario.video.bean;

import com.tallario.video.utils.StringUtil;

import org.json.JSONObject;

public class ShareBean extends ContentBean {
    public String shareUrl;
    public String shareTitle;
    public String shareSummary;
    public String shareImg;
    public String shareMiniProgramId;
    public String shareMiniProgramPath;

    public static ShareBean getBean(String result) {
        ShareBean bean = new ShareBean();
        if (StringUtil.isBlank(result)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            bean.errcode = jsonObject.optInt("errcode", -1);
            bean.errmsg = jsonObject.optString("errmsg");
            JSONObject data = jsonObject.optJSONObject("data");
            // Without a "data" object, all six share fields stay null.
            if (data != null) {
                bean.shareUrl = data.optString("shareUrl");
                bean.shareTitle = data.optString("shareTitle");
                bean.shareSummary = data.optString("shareSummary");
                bean.shareImg = data.optString("shareImg");
                bean.shareMiniProgramId = data.optString("shareMiniProgramId");
                bean.shareMiniProgramPath = data.optString("shareMiniProgramPath");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }
}
