/*
 * Parses a praise response into errcode, errmsg and the praise count under "data". Blank input
 * returns null, but a malformed body still returns the bean, with any field the failed parse did
 * not reach left at its default.
 */
package com.tallario.video.bean;

import com.tallario.video.utils.StringUtil;

import org.json.JSONObject;

public class PraiseBean extends ContentBean {
    public int praiseCount;

    public static PraiseBean getBean(String result) {
        PraiseBean bean = new PraiseBean();
        if (StringUtil.isBlank(result)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing errcode becomes -1 instead of 0, so a reply without it reads differently
            // from errcode 0.
            bean.errcode = jsonObject.optInt("errcode", -1);
            bean.errmsg = jsonObject.optString("errmsg");
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                bean.praiseCount = data.optInt("praiseCount", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }
}
