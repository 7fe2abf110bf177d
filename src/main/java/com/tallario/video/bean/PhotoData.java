/*
 * Holds one image of a photo set. getPhotoData copies id, url and note from the given object, and
 * a null object makes it throw instead of returning null.
 */
package com.tallario.video.bean;

import org.json.JSONObject;

public class PhotoData {
    public String id;
    public String url;
    public String urlThumb;
    public String note;

    public static PhotoData getPhotoData(JSONObject jsonObject) throws Exception {
        PhotoData data = new PhotoData();
        data.id = jsonObject.optString("id");
        data.url = jsonObject.optString("url");
        data.note = jsonObject.optString("note");
        return data;
    }
}
