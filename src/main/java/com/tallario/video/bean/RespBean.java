/*
 * Parses a bare result holding only errcode, which defaults to -1 when absent, and errmsg. Blank
 * input returns null, but malformed JSON still returns the bean with its fields as they were
 * before the failed parse.
 */
package com.tallario.video.bean;

import com.tallario.video.utils.StringUtil;

import org.json.JSONObject;

public class RespBean extends ContentBean {

    public static RespBean getBean(String result) {
        RespBean bean = new RespBean();
        if (StringUtil.isBlank(result)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            bean.errcode = jsonObject.optInt("errcode", -1);
            bean.errmsg = jsonObject.optString("errmsg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }
}
