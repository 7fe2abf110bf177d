/*
 * Parses an update-check response, reading only the nested data.android object into version, desc,
 * url, versionInt and mustUpdate. Blank or malformed input returns null, and without the nested
 * object these fields stay null or 0.
 */
package com.tallario.video.bean;

import com.tallario.video.utils.StringUtil;

import org.json.JSONObject;

public class VersionBean extends ContentBean {
    public String version;
    public String desc;
    public String url;
    public int versionInt;
    public int mustUpdate;

    public static VersionBean getBean(String result) {
        if (StringUtil.isBlank(result)) {
            return null;
        }
        try {
            VersionBean bean = new VersionBean();
            JSONObject jsonObject = new JSONObject(result);
            bean.errmsg = jsonObject.optString("errmsg");
            bean.errcode = jsonObject.optInt("errcode");
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                JSONObject android = data.optJSONObject("android");
                if (android != null) {
                    bean.version = android.optString("version");
                    bean.desc = android.optString("desc");
                    bean.url = android.optString("url");
                    // versionInt and mustUpdate are read with optInt, so a missing or non-numeric
                    // value becomes 0.
                    bean.versionInt = android.optInt("versionInt");
                    bean.mustUpdate = android.optInt("mustUpdate");
                }
            }
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
