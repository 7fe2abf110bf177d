/*
 * Parses an ad response into the fields of its "data" object, including an optional "themeStyle"
 * sub-object. Here errcode stays a string, unlike the ContentBean subclasses, where it is an int.
 */
package com.tallario.video.bean;

import org.json.JSONObject;

public class AdBean {

	public String errcode;
	public String errmsg;
	public String imgurl_long;
	public String imgurl_short;
	public String title;
	public String type;
	public String url;
	public String docid;
	public String uid;
	public int fullscreen;
	public int show_seonds;
	public String themeBackgroundImage;
	public int themeType;
	public static AdBean getBean(String body){
		AdBean bean = null;
		try{
			JSONObject json = new JSONObject(body);
			bean = new AdBean();
			bean.errmsg = json.optString("errmsg");
			bean.errcode = json.optString("errcode");
			JSONObject data = json.optJSONObject("data");
			if(data != null){
				bean.imgurl_long = data.optString("imgurl_long");
				bean.imgurl_short = data.optString("imgurl_short");
				bean.title = data.optString("title");
				bean.type = data.optString("type");
				bean.url = data.optString("url");
				bean.docid = data.optString("docid");
				bean.uid = data.optString("uid");
				bean.fullscreen = data.optInt("fullscreen");
				// Defaults to 2 seconds when the key is missing or is not a number.
				bean.show_seonds = data.optInt("show_seonds",2);
				JSONObject themeStyle = data.optJSONObject("themeStyle");
				if (themeStyle != null){
					bean.themeBackgroundImage = themeStyle.optString("themeBackgroundImage");
					bean.themeType = themeStyle.optInt("type");
				}
			}

		}catch (Exception e){
			if(bean != null){
				bean.show_seonds = 2;
			}
		}
		return bean;
	}
	
}
