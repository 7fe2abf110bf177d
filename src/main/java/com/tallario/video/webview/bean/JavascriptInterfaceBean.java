/*
 * Parses a JSON string into a bean of five string fields, returning null if parsing throws. Each
 * field is read with optString, so any missing key gives an empty string rather than null.
 */
package com.tallario.video.webview.bean;

import org.json.JSONObject;

public class JavascriptInterfaceBean {
    public String type;
    public String id;
    public String title;
    public String url;
    public String backgroundColor; //背景颜色

    public static JavascriptInterfaceBean getBean(String strData){
        JSONObject jsonObject=null;
        try {
            jsonObject = new JSONObject(strData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(jsonObject==null){
            return null;
        }

        JavascriptInterfaceBean bean=new JavascriptInterfaceBean();
        bean.type=jsonObject.optString("type");
        bean.id=jsonObject.optString("id");
        bean.title=jsonObject.optString("title");
        bean.url=jsonObject.optString("url");
        // The key is all lowercase, "backgroundcolor", so a camelCase key in the JSON is not
        // picked up.
        bean.backgroundColor=jsonObject.optString("backgroundcolor");
        return bean;
    }
}
