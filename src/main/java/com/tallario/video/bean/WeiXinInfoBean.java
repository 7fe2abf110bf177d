/*
 * Reads a WeChat user-info response into nickname, headimgurl, unionid, province, city, country
 * and sex. Blank input returns null. Malformed JSON also returns null, and unlike the other
 * parsers here, no stack trace is printed.
 */
package com.tallario.video.bean;

import com.tallario.video.utils.StringUtil;

import org.json.JSONObject;

public class WeiXinInfoBean extends OtherLoginInfoBean {
    public static WeiXinInfoBean getBean(String result) {
        if (StringUtil.isBlank(result)) {
            return null;
        }
        try {
            WeiXinInfoBean bean = new WeiXinInfoBean();
            JSONObject jsonObject = new JSONObject(result);
            bean.nickname = jsonObject.optString("nickname");
            bean.headimgurl = jsonObject.optString("headimgurl");
            bean.unionid = jsonObject.optString("unionid");
            bean.province = jsonObject.optString("province");
            bean.city = jsonObject.optString("city");
            bean.country = jsonObject.optString("country");
            // sex is read with optInt, so a missing value becomes 0.
            bean.sex = jsonObject.optInt("sex");
            return bean;
        } catch (Exception e) {
        }
        return null;
    }
}
