/*
 * Reads a QQ user-info response, keeping nickname and taking the avatar from figureurl_qq_2 into
 * headimgurl; the other inherited fields stay unset. Blank or malformed input returns null.
 */
package com.tallario.video.bean;

import com.tallario.video.utils.StringUtil;

import org.json.JSONObject;

public class QQInfoBean extends OtherLoginInfoBean {
    public static QQInfoBean getBean(String result) {
        if (StringUtil.isBlank(result)) {
            return null;
        }
        try {
            QQInfoBean bean = new QQInfoBean();
            JSONObject jsonObject = new JSONObject(result);
            bean.nickname = jsonObject.optString("nickname");
            bean.headimgurl = jsonObject.optString("figureurl_qq_2");
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
