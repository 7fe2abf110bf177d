/*
 * Parses a response whose "data" is a single object into one HomeItem, along with errcode, errmsg,
 * version and pageversion. Blank input or a parse exception returns null.
 */
package com.tallario.video.bean;

import com.tallario.video.utils.StringUtil;

import org.json.JSONObject;

public class HomeBeanSingle extends ContentBean{

	public HomeItem data;
	public String version;
	public String pageversion;

	public static HomeBeanSingle getBean(String json){

		if(StringUtil.isBlank(json)){
			return null;
		}
		try{
			JSONObject rootObj = new JSONObject(json);
			HomeBeanSingle result = new HomeBeanSingle();

			result.errcode = rootObj.optInt("errcode");
			result.errmsg = rootObj.optString("errmsg");
			result.version = rootObj.optString("version");
			result.pageversion = rootObj.optString("pageversion");
			JSONObject dataObject = rootObj.optJSONObject("data");
			HomeItem item;
			// When data is missing or is not an object, the bean is still returned, with data
			// null.
			if(dataObject != null){
				item = HomeItem.getItem(dataObject);
				result.data = item;
			}

			return result;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

}
