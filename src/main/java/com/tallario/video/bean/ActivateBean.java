/*
 * Parses an activation response into errcode, errmsg and the token found under "data". Blank input
 * or a parse failure gives null; a missing data object still returns a bean, with token null.
 */
package com.tallario.video.bean;

import com.tallario.video.utils.StringUtil;

import org.json.JSONObject;

public class ActivateBean extends ContentBean{

    public String token;

    public static ActivateBean getBean(String json){
        if(StringUtil.isBlank(json)){
            return null;
        }
        try{
            ActivateBean bean = new ActivateBean();
            JSONObject object = new JSONObject(json);
            bean.errmsg = object.optString("errmsg");
            bean.errcode = object.optInt("errcode");
            JSONObject dataObj = object.optJSONObject("data");
            if(dataObj!=null){
                // The has check keeps token null when the key is absent, instead of the empty
                // string that optString would give.
                if(dataObj.has("token")){
                    bean.token = dataObj.optString("token");
                }
            }
            return bean;
        }catch (Exception e){
            e.printStackTrace();
        }
        return  null;
    }
}
