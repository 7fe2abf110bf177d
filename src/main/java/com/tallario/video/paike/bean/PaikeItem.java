/*
 * Holds one video entry, filled from a server JSON object by getItem. Only some fields are set
 * there, under JSON keys that differ from the field names: videoId goes into id, pvCount into
 * count and fileMd5 into md5. The other fields, including upload progress and local paths, are
 * left for other code to set.
 */
package com.tallario.video.paike.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class PaikeItem implements Serializable {
	public String id;
	public String title;
	public String ctime;
	public String cover;
	public String summary;
	public String docid;
	public String video;
	public String type;
	public String location;
	public int position;
	public String msgPosName;
	public int count;
	public String path;
	public String filename;
	public long fileSize;
	public String ext;

	public String video_url;
	public String video_duration;

	public int status;

	//上传
	public String uploadId;
	public int progress;
	public String locpath;

	public String mobile;
	public String md5;
	public String titleimg;
	public String url;

	/**
	 * Returns null for a null object. The opt getters turn missing keys into empty strings or
	 * zero, so no key lookup here throws.
	 */
	public static PaikeItem getItem(JSONObject jsonObject) throws Exception {
		if (jsonObject == null) {
			return null;
		}
		PaikeItem item = new PaikeItem();
		item.id = jsonObject.optString("videoId");
		item.title = jsonObject.optString("title");
		item.ctime = jsonObject.optString("ctime");
		item.cover = jsonObject.optString("cover");
		item.summary = jsonObject.optString("summary");
		item.video_url = jsonObject.optString("video_url");
		item.video_duration = jsonObject.optString("video_duration");
		item.status = jsonObject.optInt("status");
		item.filename = jsonObject.optString("filename");
		item.count = jsonObject.optInt("pvCount");
		item.type = jsonObject.optString("type");

		item.md5 = jsonObject.optString("fileMd5");

		return item;
	}
}
