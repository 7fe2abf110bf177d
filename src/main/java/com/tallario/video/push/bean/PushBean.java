package com.tallario.video.push.bean;

import com.tallario.video.utils.StringUtil;

import org.json.JSONObject;

/**
 * Payload of a Getui pass-through message, e.g.
 * {"push":"Information","type":"detail","docid":"123","title":"..","content":"..","url":"..",
 * "uid":"..","video":"..","image":".."}. "push" is Information (show a notification) or
 * Notification (open the app).
 */
public class PushBean {
    public String push;
    public String type;
    public String docid;
    public String uid;
    public String url;
    public String title;
    public String content;
    public String video;
    public String image;

    /**
     * Returns null for blank input or text that is not a JSON object. Absent keys stay null.
     */
    public static PushBean getPushBean(String json) {
        if (StringUtil.isBlank(json)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            PushBean bean = new PushBean();
            bean.push = opt(obj, "push");
            bean.type = opt(obj, "type");
            bean.docid = opt(obj, "docid");
            bean.uid = opt(obj, "uid");
            bean.url = opt(obj, "url");
            bean.title = opt(obj, "title");
            bean.content = opt(obj, "content");
            bean.video = opt(obj, "video");
            bean.image = opt(obj, "image");
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String opt(JSONObject obj, String key) {
        return obj.isNull(key) ? null : obj.optString(key);
    }
}
