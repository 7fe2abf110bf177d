/*
 * Parses a home feed response: errcode, errmsg, version and pageversion at the top level, and one
 * HomeItem for each "data" element.
 */
package com.tallario.video.bean;

import com.tallario.video.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeBean extends ContentBean{

	public ArrayList<HomeItem> data;
	public String version;
	public String pageversion;

	/**
	 * Resets the bean for reuse: the list is emptied in place, while version and initTime are
	 * kept.
	 */
	public void clear(){
		errcode = 0;
		errmsg = null;
		if(data!=null){
			data.clear();
		}
		pageversion = null;
	}
	
	public static HomeBean getBean(String json){
		if(StringUtil.isBlank(json)){
			return null;
		}
		try{
			JSONObject rootObj = new JSONObject(json);
			HomeBean result = new HomeBean();

			result.errcode = rootObj.optInt("errcode");
			result.errmsg = rootObj.optString("errmsg");
			result.version = rootObj.optString("version");
			result.pageversion = rootObj.optString("pageversion");
			JSONArray dataArry = rootObj.optJSONArray("data");
			HomeItem item;
			if(dataArry != null){
				// data stays null when the array is missing.
				result.data = new ArrayList<>();
				for(int i = 0; i < dataArry.length(); i++){
					item = HomeItem.getItem(dataArry.optJSONObject(i));
					// Unlike FollowListBean, this adds the null items that come from non-object
					// elements.
					result.data.add(item);
				}
			}
			
			return result;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
}
