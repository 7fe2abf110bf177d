/*
 * Holds the flag that turns tracking on and the string constants used to build tracking requests:
 * parameter keys, location names and event ids. isStartTrace starts false and is public and
 * mutable, so tracking stays off until other code sets it, and TrackingManager.onEvent drops every
 * event while it is false.
 */
package com.tallario.video.tracking.constant;

public class TrackingConstants {
    /**
     * 是否启动数据跟踪
     */
    public static boolean isStartTrace = false;
    /**
     * Parameter keys for values attached to an event's RequestParams.
     */
    public final static String VIDEO_ID_TAG = "vid";
    public final static String PAGE_ID_TAG = "pageId";
    public final static String AUTHORITY_TAG = "authority";
    public final static String PUSH_LINK_TAG = "pulink";
    public final static String PUSH_TYPE_TAG = "putype";
    public final static String SEARCH_WORD_TAG = "word";
    public final static String CLICK_LOC_TAG = "clickLoc";
    public final static String CLICK_FLAG_TAG = "clickFlag";
    public final static String COMMENT_CONTENT_TAG = "cCon";
    public final static String VOLUME_LAST_VOLUME_TAG = "latVol";
    public final static String VOLUME_VOLUME_TYPE_TAG = "volType";
    public final static String PROGRESS_FPROG_TAG = "fProg";
    public final static String PROGRESS_LPROG_TAG = "lProg";
    public final static String PROGRESS_VIDEO_LENGTH_TAG = "vlen";
    /**
     * Location names, kept separate from the parameter keys above.
     */
    public final static String MY_FOLLOW_LOC = "myFollow";
    public final static String VIDEO_DETAIL_LOC = "videoDetail";
    public final static String UPER_SPACE_LOC = "uperSpace";
    public final static String PAIKE_FRAGMENT_LOC = "pakeFragment";
    public final static String HOME_FRAGMENT_LOC = "homeFragment";
    public final static String USER_FRAGMENT_LOC = "userFragment";
    public final static String FOLLOW_UPERID_TAG = "uperId";
    public final static String FOLLOW_FLOC_TAG = "fLoc";
    public final static String SHARE_SM_TAG = "sm";
    public static final String APPLINK_TYPE_TAG = "altype";
    public static final String CLICK_LOC_MESSAGE_TAG = "message";
    /**
     * Holds the same string as CLICK_LOC_TAG, so putting both into one RequestParams leaves only
     * one value under that key.
     */
    public static final String CLICK_LOC_DETAIL_RECOMMEND_TAG = "clickLoc";


    /**
     * Event id strings, all distinct. TrackingManager.sendEventMsg puts the chosen one under the
     * eventId parameter.
     */
    public final static String LOGIN_PASS_EVENT = "101001";
    public final static String LOGIN_FAIL_EVENT = "101002";
    public final static String SEARCH_POST_EVENT = "102001";
    public final static String CLICK_VIDEO_EVENT = "103001";
    public final static String LIKE_PASS_EVENT = "104001";
    public final static String LIKE_CANCEL_EVENT = "104002";
    public final static String COMMENT_EVENT = "104003";
    public final static String SHARE_EVENT = "104004";
    public final static String VOLUME_EVENT = "105001";
    public final static String PROGRESS_EVENT = "105002";
    public final static String PAUSE_EVENT = "105003";
    public final static String CONTINUE_EVENT = "105004";
    public final static String AUTO_PLAY_EVENT = "106001";
    public final static String DISA_PLAY_EVENT = "106002";
    public final static String OPEN_PAGE_EVENT = "107001";
    public final static String CLOSE_PAGE_EVENT = "107002";
    public final static String FOLLOW_EVENT = "108001";
    public final static String UNFOLLOW_EVENT = "108002";
    public final static String SWITCH_UP_EVENT = "109001";
    public final static String SWITCH_DOWN_EVENT = "109002";
    public final static String SHOW_DETAIL_EVENT = "110001";
    public final static String HIDE_DETAIL_EVENT = "110002";
    public final static String RECEIVE_PUSH_EVENT = "111001";
    public static final String OPEN_PUSH_EVENT = "111002";
    public static final String APPLINK_EVENT = "112001";
}
