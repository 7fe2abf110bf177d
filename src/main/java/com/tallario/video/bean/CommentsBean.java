/*
 * Parses a comment list response, turning each element of the top-level "data" array into a
 * CommentEntity. Blank input or any parse exception gives null.
 */
package com.tallario.video.bean;

import com.tallario.video.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentsBean extends ContentBean{

	public List<CommentEntity> data;
	
	public static CommentsBean getBean(String body){
		
		if(StringUtil.isBlank(body)){
			return null;
		}
		try{
			JSONObject json = new JSONObject(body);
			CommentsBean comBean = new CommentsBean();
			comBean.errcode = json.optInt("errcode");
			comBean.errmsg = json.optString("errmsg");
			JSONArray arry = json.optJSONArray("data");
			JSONObject obj;
			// data stays null when the array is missing, rather than becoming an empty list.
			if(arry != null){
				comBean.data = new ArrayList<CommentEntity>();
				for(int i = 0; i < arry.length(); i++){
					CommentEntity entity = new CommentEntity();
					// A non-object element fails this cast, and the catch then discards the whole
					// response as null.
					obj = (JSONObject) arry.opt(i);
					entity.id = obj.optString("id");
					entity.isDelete = obj.optString("isDelete");
					entity.content = obj.optString("content");
					// The JSON key is lowercase praisecount.
					entity.praiseCount = obj.optString("praisecount");
					entity.ctime = obj.optString("ctime");
					entity.avatar = obj.optString("avatar");
					entity.username = obj.optString("username");
					entity.isPraise = obj.optInt("isPraise");
					comBean.data.add(entity);
				}
			}
			return comBean;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	
}
