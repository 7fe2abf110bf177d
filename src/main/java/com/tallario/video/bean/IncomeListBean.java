/*
 * Parses an income-list response into errcode and errmsg from the top level plus one
 * IncomeListEntity per element of the "data" array, copying money, ctime and title. A blank body
 * or malformed JSON makes getBean return null.
 */
package com.tallario.video.bean;

import com.tallario.video.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IncomeListBean extends ContentBean {
    /**
     * Null when the response has no "data" array; an empty list when the array is empty.
     */
    public List<IncomeListEntity> data;

    public static IncomeListBean getBean(String result) {
        if (StringUtil.isBlank(result)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            IncomeListBean bean = new IncomeListBean();
            bean.errcode = jsonObject.optInt("errcode");
            bean.errmsg = jsonObject.optString("errmsg");
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null) {
                bean.data = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    IncomeListEntity entity = new IncomeListEntity();
                    // The cast throws for any element that is not a JSON object, and the catch
                    // below then turns the whole response into null, not just the one entry.
                    JSONObject data = (JSONObject) jsonArray.opt(i);
                    entity.money = data.optString("money");
                    entity.ctime = data.optString("ctime");
                    entity.title = data.optString("title");
                    bean.data.add(entity);
                }
            }
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
