/*
 * Reads an initialization response into flat fields. The "data" object holds three optional
 * sub-objects: appUrl supplies five string fields, privacy builds a PrivacyEntity, and
 * moduleSwitch supplies two int flags. Each sub-object is read on its own, so a missing one leaves
 * only its own fields at null or 0. errcode and errmsg come from the top level, and blank or
 * unparsable input returns null.
 */
package com.tallario.video.bean;

import com.tallario.video.utils.StringUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class InfoInitBean extends ContentBean {
    public String userProtocol;
    public String privacyProtocol;
    public String incomeExplain;
    public String feedback;
    public String copyright;
    public int baiduStatistics;
    public int isTrack;
    /**
     * Stays null unless the response carries a "privacy" object, so callers must check it before
     * reading title, info or lasttime.
     */
    public PrivacyEntity privacy;

    public static class PrivacyEntity implements Serializable {
        public String info;

        public String title;

        /**
         * Read with optLong, so a missing or non-numeric value becomes 0.
         */
        public long lasttime;
    }
    public static InfoInitBean getBean(String result) {
        if (StringUtil.isBlank(result)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            InfoInitBean bean = new InfoInitBean();
            bean.errcode = jsonObject.optInt("errcode");
            bean.errmsg = jsonObject.optString("errmsg");
            // optJSONObject gives null when "data" is absent or not an object, and then only
            // errcode and errmsg are set.
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                JSONObject appUrl = data.optJSONObject("appUrl");
                if (appUrl != null) {
                    bean.copyright = appUrl.optString("copyright");
                    bean.feedback = appUrl.optString("feedback");
                    bean.incomeExplain = appUrl.optString("incomeExplain");
                    bean.privacyProtocol = appUrl.optString("privacyProtocol");
                    bean.userProtocol = appUrl.optString("userProtocol");
                }
                JSONObject object = data.optJSONObject("privacy");
                if (object != null) {
                    bean.privacy = new PrivacyEntity();
                    bean.privacy.title = object.optString("title");
                    bean.privacy.info = object.optString("info");
                    bean.privacy.lasttime = object.optLong("lasttime");
                }
                JSONObject moduleSwitch = data.optJSONObject("moduleSwitch");
                if (moduleSwitch != null) {
                    bean.baiduStatistics = moduleSwitch.optInt("baiduStatistics");
                    bean.isTrack = moduleSwitch.optInt("isTrack");
                }
            }
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
