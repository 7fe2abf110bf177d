/*
 * Parses a profile-update response into errcode, errmsg and the uid, username, mobile and avatar
 * strings found directly under "data". Blank or malformed input returns null, and a missing "data"
 * object leaves the four profile fields null.
 */
package com.tallario.video.bean;

import com.tallario.video.utils.StringUtil;

import org.json.JSONObject;

public class ModifyBean extends ContentBean {
    public String uid;
    public String username;
    public String avatar;
    public String mobile;

    public static ModifyBean getBean(String result) {
        if (StringUtil.isBlank(result)) {
            return null;
        }
        try {
            ModifyBean bean = new ModifyBean();
            JSONObject jsonObject = new JSONObject(result);
            bean.errmsg = jsonObject.optString("errmsg");
            bean.errcode = jsonObject.optInt("errcode");
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                bean.uid = data.optString("uid");
                bean.username = data.optString("username");
                bean.mobile = data.optString("mobile");
                bean.avatar = data.optString("avatar");
            }
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
