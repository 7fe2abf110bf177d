/*
 * Parses a JSON string into a holder for a numeric code and a message, returning null when the
 * text cannot be parsed.
 */
package com.tallario.video.webview.bean;

import org.json.JSONObject;

public class CreatMsgInterfaceBean {

    public int code;
    public String msg;

    public static CreatMsgInterfaceBean getBean(String strData){
        JSONObject jsonObject=null;
        try {
            jsonObject = new JSONObject(strData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(jsonObject==null){
            return null;
        }

        CreatMsgInterfaceBean bean=new CreatMsgInterfaceBean();

        bean.code=jsonObject.optInt("code");
        // The text is read from the "message" key, not "msg"; missing keys give 0 and an empty
        // string.
        bean.msg=jsonObject.optString("message");

        return bean;
    }
}
