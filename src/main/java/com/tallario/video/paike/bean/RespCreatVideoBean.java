/*
 * Parses a create-video response. errcode, errmsg and status come from the top level, while
 * videoId, upload status, index, cover and url come from a nested data object.
 */
package com.tallario.video.paike.bean;

import com.tallario.video.bean.ContentBean;
import com.tallario.video.utils.StringUtil;

import org.json.JSONObject;

public class RespCreatVideoBean extends ContentBean {

	public int status;
	public String videoId;

	public int uploadStatus;
	public int index;
	public String cover;
	public String url;


	/**
	 * Returns null on blank input or a parse failure. Without a data object, the nested fields
	 * keep their defaults: null strings and zero ints.
	 */
	public static RespCreatVideoBean getBean(String json) {

		if (StringUtil.isBlank(json)) {
			return null;
		}

		try {
			JSONObject jsonobject = new JSONObject(json);
			RespCreatVideoBean bean = new RespCreatVideoBean();
			bean.errcode = jsonobject.optInt("errcode");
			bean.errmsg = jsonobject.optString("errmsg");
			bean.status = jsonobject.optInt("status");

			JSONObject data = jsonobject.optJSONObject("data");
			if (data != null) {
				bean.videoId = data.optString("videoId");
				// The data object's own status key goes to uploadStatus, kept apart from the
				// top-level status.
				bean.uploadStatus = data.optInt("status");
				bean.index = data.optInt("index");
				bean.cover = data.optString("cover");
				bean.url = data.optString("url");
			}
			return bean;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

}
