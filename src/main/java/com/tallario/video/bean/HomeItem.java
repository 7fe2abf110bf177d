/*
 * Turns one JSON object of the home feed into a HomeItem, reading video, author, share and
 * icon-visibility fields. It recurses into a nested "list" array to build child items of the same
 * type. HomeBean, HomeBeanSingle, FollowListBean and HomeNavigationBean call getItem for each
 * element they parse. Missing keys become optString's empty string or optInt's zero, unless the
 * code passes a default.
 */
package com.tallario.video.bean;

import com.tallario.video.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页每一个list对象
 *
 */
public class HomeItem implements Serializable {

    public String type;
    public String moreType;
    public String url;
    public String docid;
    public String title;
    public int isTop;
    public String titleImg;
    public String moreText;
    public int isFollow;
    public int isMore;
    public int isVertical;

    public String uid;
    public int praiseCount;
    public int commentCount;
    public int shareCount;

    /**
     * Child items from the nested "list" array; null when that array is absent.
     */
    public ArrayList<HomeItem> seguserEntityList;

    public String flag;
    public String indicator;
    public int barragesState;

    public String shareImg;
    public String shareUrl;
    public String shareTitle;
    public String shareSummary;

    public int autoPlay;
    public int isPraise;

    /**
     * These zero initializers, and showAvatar's 1, last only until getItem overwrites them with
     * optInt results.
     */
    public int showRecommendIco = 0;
    public int showCommentIco = 0;
    public int showShareIco = 0;
    public int showPraiseIco = 0;

    public String videoUrl;
    public String videoDetailUrl;
    public String videoFirstFrame;
    public String videoDuration;

    public String userName;
    public String userAvatar;
    public int showAvatar = 1;
    public String memberType;

    public int isIcon;

    /**海报图**/
    public int shareCardState;

    public static HomeItem getItem(JSONObject itemObj){
        // Callers get a null object from optJSONObject for non-object elements; here that yields
        // null instead of throwing.
        if(itemObj == null){
            return null;
        }
        HomeItem item = new HomeItem();

        // flag and memberType pass explicit defaults, so a missing flag is empty and a missing
        // memberType reads "member".
        item.flag = itemObj.optString("flag","");
        item.docid = itemObj.optString("docid");
        // Some key names differ from the field names: userUid goes to uid, and allowSharePoster
        // goes to shareCardState.
        item.uid = itemObj.optString("userUid");
        item.title = itemObj.optString("title");
        item.titleImg = itemObj.optString("titleImg");
        item.userName = itemObj.optString("userName");
        item.userAvatar = itemObj.optString("userAvatar");
        item.memberType = itemObj.optString("memberType", "member");
        item.isFollow = itemObj.optInt("isFollow");
        item.showPraiseIco = itemObj.optInt("showPraiseIco");
        item.isTop = itemObj.optInt("isTop");
        item.showCommentIco = itemObj.optInt("showCommentIco");
        item.showRecommendIco = itemObj.optInt("showRecommendIco");
        item.showShareIco = itemObj.optInt("showShareIco");
        item.videoFirstFrame = itemObj.optString("videoFirstFrame");
        item.isPraise = itemObj.optInt("isPraise");
        item.praiseCount = itemObj.optInt("praiseCount");
        item.commentCount = itemObj.optInt("commentCount");
        item.shareCount = itemObj.optInt("shareCount");
        item.isIcon = itemObj.optInt("isIcon", 0);
        item.type = itemObj.optString("type");
        item.moreType = itemObj.optString("moreType");
        item.url = itemObj.optString("url");
        item.indicator = itemObj.optString("indicator");
        item.videoUrl = itemObj.optString("videoUrl");
        item.videoDetailUrl = itemObj.optString("videoDetailUrl");
        item.moreText = itemObj.optString("moreText");
        item.isMore = itemObj.optInt("isMore");
        item.barragesState = itemObj.optInt("barragesState");
        item.autoPlay = itemObj.optInt("autoPlay");
        // No default is given, so a missing showAvatar key gives 0 and replaces the field's
        // initial 1.
        item.showAvatar = itemObj.optInt("showAvatar");
        item.videoDuration = itemObj.optString("videoDuration");
        item.shareUrl = itemObj.optString("shareUrl");
        item.shareTitle = itemObj.optString("shareTitle");
        item.shareSummary = itemObj.optString("shareSummary");
        // Falls back to summary when shareSummary is blank; for example,
        // {"shareSummary":"","summary":"Hi"} gives "Hi".
        if(StringUtil.isBlank(item.shareSummary)){
            item.shareSummary = itemObj.optString("summary");
        }
        item.shareImg = itemObj.optString("shareImg");
        item.shareCardState = itemObj.optInt("allowSharePoster");

        item.isVertical = itemObj.optInt("isVertical");

        JSONArray arr = itemObj.optJSONArray("list");
        // Each child also goes through getItem, so lists can nest to any depth; non-object
        // elements are skipped rather than added as null.
        if(arr != null){
            item.seguserEntityList = new ArrayList<>();
            for(int i = 0; i < arr.length(); i++){
                JSONObject userObj = arr.optJSONObject(i);
                if(userObj != null){
                    HomeItem seUserEntity = getItem(userObj);
                    item.seguserEntityList.add(seUserEntity);
                }
            }
        }
        return item;

    }

}
