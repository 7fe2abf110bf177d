/*
 * Parses a JSON response into an error code, an error message, a page version and a list of items,
 * each built by PaikeItem.getItem. clear resets the same fields so an instance can be reused.
 */
package com.tallario.video.paike.bean;

import com.tallario.video.bean.ContentBean;
import com.tallario.video.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaikeBean extends ContentBean {

	public String pageversion;

	public List<PaikeItem> data = new ArrayList<>();

	public void clear() {
		errcode = 0;
		errmsg = null;
		if (data != null) {
			data.clear();
		}
		pageversion = null;
	}

	/**
	 * Returns null for blank input or when parsing throws. A missing data array keeps the default
	 * empty list.
	 */
	public static PaikeBean getBean(String json) {

		if (StringUtil.isBlank(json)) {
			return null;
		}

		try {
			JSONObject jsonobject = new JSONObject(json);
			PaikeBean bean = new PaikeBean();
			bean.errcode = jsonobject.optInt("errcode");
			bean.errmsg = jsonobject.optString("errmsg");
			bean.pageversion = jsonobject.optString("pageversion");

			JSONArray data = jsonobject.optJSONArray("data");
			if (data != null) {
				bean.data = new ArrayList<>();
				for (int i = 0; i < data.length(); i++) {
					// An array entry that is not an object yields a null item, which is still
					// added, so the list can hold nulls.
					PaikeItem item = PaikeItem.getItem(data.optJSONObject(i));
					bean.data.add(item);
				}
			}
			return bean;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

}
