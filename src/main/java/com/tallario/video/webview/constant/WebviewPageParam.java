/*
 * String keys for parameters handed to a webview page, grouped into content, sharing and display
 * options.
 */
package com.tallario.video.webview.constant;

import com.tallario.video.constant.Constants;

public class WebviewPageParam {
	public static final String PARAM_MSG = "msg";
	/**
	 * Several values differ from their names. For example, PARAM_TITLE is "tit", PARAM_MENU_STATE
	 * is "menushare" and PARAM_JS is "param4", so always use the constant rather than a guessed
	 * value.
	 */
	public static final String PARAM_TITLE = "tit";
	public static final String PARAM_URL = "url";
	public static final String PARAM_VIDEO = "video";
	public static final String PARAM_VIDEOIMAGE = "videoImage";
	public static final String PARAM_TYPE = "type";
	public static final String PARAM_REPORT = "report";
	public static final String PARAM_FOLLOW = "follow";
	public static final String PARAM_NC = "nc";
	public static final String PARAM_DOCID = "docid";
	public static final String PARAM_MENU_STATE = "menushare";
	public static final String PARAM_JS = "param4";
	public static final String PARAM_DOWNLOADURL = "downLoadUrl";
	
	public static final String PARAM_SHARE_TITLE = "param_share_title";
	public static final String PARAM_SHARE_DESC = "param_share_desc";
	public static final String PARAM_SHARE_URL = "param_share_url";
	public static final String PARAM_SHARE_ICON = "param_share_icon";

	public static final String PARAM_OUT_LINK = "outUrl";
	/**
	 * Shares its value with Constants.EXTRA_KEY_COPYRIGHT, so both names read and write the same
	 * key.
	 */
	public static final String PARAM_ONLY_SHOW_BASE_FNC_MENU = Constants.EXTRA_KEY_COPYRIGHT;
	public static final String PARAM_REPLYNEED = "replyneed";
	public static final String PARAM_REPLYSTAT = "replystat";
	
	public static final String PARAM_SHARE_CARD_SATE = "shareCardState";
	public static final String PARAM_WEBVIEW_TYPE = "webview_type";
    public static final String PARAM_E_NAME = "param_e_name";
    
}
