/*
 * Reads a Weibo user-info response, mapping screen_name to nickname and profile_image_url to
 * headimgurl; the other inherited fields stay unset. Blank or malformed input returns null.
 */
package com.tallario.video.bean;

import com.tallario.video.utils.StringUtil;

import org.json.JSONObject;

public class WeiboInfoBean extends OtherLoginInfoBean {
    public static WeiboInfoBean getBean(String result) {
        if (StringUtil.isBlank(result)) {
            return null;
        }
        try {
            WeiboInfoBean bean = new WeiboInfoBean();
            JSONObject jsonObject = new JSONObject(result);
            bean.nickname = jsonObject.optString("screen_name");
            bean.headimgurl = jsonObject.optString("profile_image_url");
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
