/*
 * Builds one navigation entry from an already parsed JSON object, copying title, type, name, api,
 * selected and videoCount. A null object returns null.
 */
package com.tallario.video.bean;

import org.json.JSONObject;

public class NavigationItem_Simple extends ContentBean {
    public String title;
    public String type;
    public String name;
    public String api;
    public int selected;
    public int videoCount;

    public static NavigationItem_Simple getItem(JSONObject data) {
        if (data != null) {
            try {
                // Unlike the response beans, this reads no errcode or errmsg, so those inherited
                // fields keep their defaults.
                NavigationItem_Simple item = new NavigationItem_Simple();
                item.title = data.optString("title");
                item.type = data.optString("type");
                item.name = data.optString("name");
                item.api = data.optString("api");
                item.selected = data.optInt("selected");
                item.videoCount = data.optInt("videoCount");
                return item;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
