/*
 * Parses a photo-set JSON object whose fields sit at the top level, not under "data", and whose
 * images come from the "imglist" array through PhotoData.getPhotoData. Unlike most parsers here,
 * getBean catches nothing: malformed JSON or a non-object list element propagates to the caller,
 * and only blank input returns null. errcode and errmsg are not read.
 */
package com.tallario.video.bean;

import com.tallario.video.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoBean extends ContentBean {
    public String id;
    public String title;
    public String author;
    public String drawer;
    public String create_uid;
    public String pic_author;
    public String app_editor;
    public String source_type;
    public String connector;
    public String department;
    public String commentary;
    public String admin_id;
    public String imgsum;
    /**
     * Null when "imglist" is missing or empty; otherwise it holds one PhotoData per element, in
     * array order.
     */
    public List<PhotoData> imglist;
    public String commentnum;
    public String summary;
    public String creat_time;
    public String publish_time;
    public String update_time;
    public String source;
    public String status;
    public String title_img;

    /**
     * Not set by getBean.
     */
    public boolean needRefresh;

    public static PhotoBean getBean(String result) throws Exception {
        if (StringUtil.isBlank(result)) {
            return null;
        }
        PhotoBean bean = new PhotoBean();
        JSONObject jsonObject = new JSONObject(result);
        bean.id = jsonObject.optString("id");
        bean.title = jsonObject.optString("title");
        bean.title_img = jsonObject.optString("title_img");

        // Replaces any value StringUtil.isBlank reports as blank with an empty string, so title is
        // never null after parsing.
        if (StringUtil.isBlank(bean.title)) {
            bean.title = "";
        }
        bean.author = jsonObject.optString("author");
        bean.drawer = jsonObject.optString("drawer");
        bean.pic_author = jsonObject.optString("pic_author");
        bean.app_editor = jsonObject.optString("app_editor");
        bean.source_type = jsonObject.optString("source_type");
        bean.connector = jsonObject.optString("connector");
        bean.department = jsonObject.optString("department");
        bean.commentary = jsonObject.optString("commentary");
        bean.admin_id = jsonObject.optString("admin_id");
        bean.create_uid = jsonObject.optString("create_uid");
        bean.summary = jsonObject.optString("summary");
        bean.commentnum = jsonObject.optString("commentnum");
        // The text "null" in any letter case, an empty value, or an all-space value all become
        // "0"; a missing key also ends up here, because optString then returns an empty string.
        if (bean.commentnum == null || bean.commentnum.trim().equals("")
                || bean.commentnum.toLowerCase().trim().equals("null")) {
            bean.commentnum = "0";
        }
        bean.creat_time = jsonObject.optString("creat_time");
        bean.publish_time = jsonObject.optString("publish_time");
        bean.update_time = jsonObject.optString("update_time");
        bean.source = jsonObject.optString("source");
        bean.status = jsonObject.optString("status");

        bean.imgsum = jsonObject.optString("imgsum");
        JSONArray jsonArray = jsonObject.optJSONArray("imglist");
        if (jsonArray != null && jsonArray.length() > 0) {
            int num = jsonArray.length();
            bean.imglist = new ArrayList<>();
            for (int i = 0; i < num; i++) {
                // A non-object element makes this cast throw, and the exception leaves getBean.
                PhotoData data = PhotoData.getPhotoData((JSONObject) jsonArray.opt(i));
                bean.imglist.add(data);
            }
        }
        return bean;
    }
}
