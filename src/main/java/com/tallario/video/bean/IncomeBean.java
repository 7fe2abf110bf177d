/*
 * Parses an income response into totalMoney and isReadName, both kept as strings from the "data"
 * object. Blank input or a parse exception returns null.
 */
package com.tallario.video.bean;

import com.tallario.video.utils.StringUtil;

import org.json.JSONObject;

public class IncomeBean extends ContentBean{

    public String totalMoney;
    public String isReadName;

    public static IncomeBean getBean(String json){
        if(StringUtil.isBlank(json)){
            return  null;
        }
        try{
            JSONObject rootObject = new JSONObject(json);
            IncomeBean result = new IncomeBean();
            result.errcode = rootObject.optInt("errcode");
            result.errmsg = rootObject.optString("errmsg");
            JSONObject dataObj = rootObject.optJSONObject("data");
            // Without a data object the bean is still returned, carrying errcode and errmsg, with
            // both fields null.
            if(dataObj != null){
                result.isReadName = dataObj.optString("isReadName");
                result.totalMoney = dataObj.optString("totalMoney");
            }
            return  result;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
