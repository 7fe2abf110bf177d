/*
 * Describes one playable video item and builds it from a JSON object, mapping server keys onto
 * fields. getItem rejects an object that has neither a videoUrl nor a videoDetailUrl, so every
 * item it returns has at least one of them non-blank, and VideoBean.getBean drops the rejected
 * ones. Missing numeric keys become 0 and missing string keys become empty strings.
 */
package com.tallario.video.bean;

import com.tallario.video.utils.StringUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class JZDataSource implements Serializable {
    public String videoUrl;
    public String videoDetailUrl;
    public String flag;
    public String title;
    public String titleImg;
    public String videoFirstFrame;
    public String author;
    public String url;
    public String uid;
    public String docid;
    public String type;
    public String userAvatar;
    public String shareImg;
    public String shareUrl;
    public String shareTitle;
    public String shareSummary;
    public String indicator;
    public String summary;

    /**
     * These defaults only matter for instances not built by getItem, because getItem overwrites
     * each with optInt, which also gives 0 when the key is missing.
     */
    public int showRecommendIco = 0;
    public int showCommentIco = 0;
    public int showShareIco = 0;
    public int showPraiseIco = 0;

    public int isPraise;
    public int isFollow;

    public int praiseCount;
    public int commentCount;
    public int shareCount;

    public int autoPlay = 0;
    public int shareCardState;
    public int isVertical;

    public static JZDataSource getItem(JSONObject data) {
        if (data == null) {
            return null;
        }
        JZDataSource item = new JZDataSource();
        item.videoUrl = data.optString("videoUrl");
        item.videoDetailUrl = data.optString("videoDetailUrl");
        // Both URLs are checked before any other key is read: for example
        // {"videoUrl":"","videoDetailUrl":""} yields null, while a non-blank videoDetailUrl alone
        // is enough to continue.
        if (StringUtil.isBlank(item.videoUrl) && StringUtil.isBlank(item.videoDetailUrl)) {
            return null;
        }
        item.docid = data.optString("docid");
        // Several server keys differ from the field names: userUid goes to uid, userName to
        // author, and further down allowSharePoster goes to shareCardState.
        item.uid = data.optString("userUid");
        item.title = data.optString("title");
        item.author = data.optString("userName");
        item.userAvatar = data.optString("userAvatar");
        item.url = data.optString("url");
        item.showCommentIco = data.optInt("showCommentIco");
        item.showRecommendIco = data.optInt("showRecommendIco");
        item.showPraiseIco = data.optInt("showPraiseIco");
        item.showShareIco = data.optInt("showShareIco");
        item.shareImg = data.optString("shareImg");
        item.shareUrl = data.optString("shareUrl");
        item.flag = data.optString("flag");
        item.autoPlay = data.optInt("autoPlay");
        item.isPraise = data.optInt("isPraise");
        item.videoFirstFrame = data.optString("videoFirstFrame");
        item.shareTitle = data.optString("shareTitle");
        item.shareSummary = data.optString("shareSummary");
        item.shareCardState = data.optInt("allowSharePoster");
        item.isFollow = data.optInt("isFollow");
        item.praiseCount = data.optInt("praiseCount");
        item.commentCount = data.optInt("commentCount");
        item.shareCount = data.optInt("shareCount");
        item.indicator = data.optString("indicator");
        item.isVertical = data.optInt("isVertical");
        item.titleImg = data.optString("titleImg");
        item.type = data.optString("type");
        return item;
    }
}
