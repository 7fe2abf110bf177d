/*
 * Parses message-list responses in two shapes. If the top-level "data" is a non-empty array, each
 * element becomes a MessageEntity. Otherwise "data" is read as an object whose praiseCount and
 * commentCount fill the counters and whose "list" array supplies the entities. Both branches map
 * the same ten keys, with docid going to id. Blank or malformed input, or any element that is not
 * a JSON object, makes getBean return null.
 */
package com.tallario.video.bean;

import com.tallario.video.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageBean extends ContentBean {
    /**
     * Null when neither shape provides an array.
     */
    public List<MessageEntity> data;
    /**
     * Both counters stay 0 unless the object shape is used.
     */
    public int praiseCount = 0;
    public int commentCount = 0;

    public static MessageBean getBean(String result) {
        if (StringUtil.isBlank(result)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            MessageBean bean = new MessageBean();
            bean.errcode = jsonObject.optInt("errcode");
            bean.errmsg = jsonObject.optString("errmsg");
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            // The length check sends an empty top-level array to the object branch instead of
            // producing an empty list.
            if (jsonArray != null && jsonArray.length() > 0) {
                bean.data = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    MessageEntity entity = new MessageEntity();
                    JSONObject data = (JSONObject) jsonArray.opt(i);
                    entity.id = data.optString("docid");
                    entity.isDelete = data.optString("isDelete");
                    entity.content = data.optString("content");
                    entity.ctime = data.optString("ctime");
                    entity.avatar = data.optString("avatar");
                    entity.username = data.optString("username");
                    entity.titleimg = data.optString("titleimg");
                    entity.spm = data.optString("spm");
                    entity.commentId = data.optString("commentId");
                    entity.hint = data.optString("hint");
                    bean.data.add(entity);
                }
            } else {
                // The same "data" key is read again as an object, which gives null when it is an
                // array, so {"data":[]} ends with data null and both counts 0.
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    bean.praiseCount = data.optInt("praiseCount");
                    bean.commentCount = data.optInt("commentCount");
                    jsonArray = data.optJSONArray("list");
                    if (jsonArray != null) {
                        // Here an empty "list" array gives an empty list, unlike the top-level
                        // array case.
                        bean.data = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            MessageEntity entity = new MessageEntity();
                            JSONObject data1 = (JSONObject) jsonArray.opt(i);
                            entity.id = data1.optString("docid");
                            entity.isDelete = data1.optString("isDelete");
                            entity.content = data1.optString("content");
                            entity.ctime = data1.optString("ctime");
                            entity.avatar = data1.optString("avatar");
                            entity.username = data1.optString("username");
                            entity.titleimg = data1.optString("titleimg");
                            entity.spm = data1.optString("spm");
                            entity.commentId = data1.optString("commentId");
                            entity.hint = data1.optString("hint");
                            bean.data.add(entity);
                        }
                    }
                }
            }
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
