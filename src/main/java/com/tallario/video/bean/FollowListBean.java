/*
 * Parses a follow list response into HomeItem entries from the top-level "data" array. Blank input
 * or a parse exception returns null.
 */
package com.tallario.video.bean;

import com.tallario.video.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowListBean extends ContentBean{

	public String shareicon;
	public List<HomeItem> data;

	public String url;
	public int selected;

	/**
	 * data is created here, so a parsed bean always has a list, which is empty if the array is
	 * absent.
	 */
	public FollowListBean(){
		data = new ArrayList<HomeItem>();
	}

	public static FollowListBean getBean(String json){
		
		if(StringUtil.isBlank(json)){
			return null;
		}
		try{
			JSONObject rootObj = new JSONObject(json);
			FollowListBean result = new FollowListBean();
			result.errcode = rootObj.optInt("errcode");
			result.errmsg = rootObj.optString("errmsg");
			JSONArray dataArry = rootObj.optJSONArray("data");
			HomeItem item;
			JSONObject tempObj;
			if(dataArry != null){
				for(int i = 0; i < dataArry.length(); i++){
					tempObj = dataArry.optJSONObject(i);
					item = HomeItem.getItem(tempObj);
					// HomeItem.getItem returns null for non-object elements. These are skipped, so
					// data may hold fewer entries than the array.
					if(item != null){
						result.data.add(item);
					}
				}
			}
			
			return result;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
}
