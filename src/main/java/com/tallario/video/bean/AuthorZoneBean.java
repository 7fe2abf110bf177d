/*
 * Parses an author-zone response: first the top-level errcode and errmsg, then from "data" the
 * page url, the selected index, an AuthorEntity built from "author", and one NavigationItem_Simple
 * for each "nav" element. Fields missing from the JSON fall back to optString's empty string and
 * optInt's zero, except where the code passes explicit defaults for counts and income. Blank input
 * or a parse exception returns null. A missing "data" object still returns a bean, with author
 * null and navs empty.
 */
package com.tallario.video.bean;

import com.tallario.video.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthorZoneBean extends ContentBean{

    public String url;
    public int selected;
    public AuthorEntity author;
    /**
     * Initialized here so callers can iterate it even when the response has no nav array.
     */
    public List<NavigationItem_Simple> navs = new ArrayList<>();

    public static AuthorZoneBean getBean(String json){
        if(StringUtil.isBlank(json)){
            return  null;
        }
        try{
            JSONObject object = new JSONObject(json);
            AuthorZoneBean result = new AuthorZoneBean();
            result.errcode = object.optInt("errcode");
            result.errmsg = object.optString("errmsg");
            JSONObject dataObject = object.optJSONObject("data");
            if(dataObject!=null){
                result.url = dataObject.optString("url");
                JSONObject authorObj = dataObject.optJSONObject("author");
                JSONArray navArray = dataObject.optJSONArray("nav");
                result.selected = dataObject.optInt("selected");
                if(authorObj!=null){
                    result.author = new AuthorEntity();
                    // The JSON key is userUid, stored here as uid.
                    result.author.uid = authorObj.optString("userUid");
                    result.author.userName = authorObj.optString("userName");
                    result.author.userAvatar = authorObj.optString("userAvatar");
                    result.author.profile = authorObj.optString("profile");
                    result.author.organizationAuth = authorObj.optString("organizationAuth");
                    result.author.memberType = authorObj.optString("memberType");
                    result.author.verifyFlag = authorObj.optString("verifyFlag");
                    result.author.url = authorObj.optString("url");
                    result.author.fansNum = authorObj.optInt("fansNum");
                    result.author.shareUrl = authorObj.optString("shareUrl");
                    result.author.shareTitle = authorObj.optString("shareTitle");
                    result.author.realNameStatus = authorObj.optString("realNameStatus");
                    result.author.realNameUrl = authorObj.optString("realNameUrl");
                    result.author.shareSummary = authorObj.optString("shareSummary");
                    result.author.shareImg = authorObj.optString("shareImg");
                    result.author.praiseCount = authorObj.optInt("praiseCount",0);
                    result.author.subscribeCount = authorObj.optInt("subscribeCount",0);
                    result.author.isFollow = authorObj.optInt("isFollow");
                    result.author.messageCount = authorObj.optInt("messageCount",0);
                    // The default applies only when the key is absent; a value that is present is
                    // kept as sent.
                    result.author.income = authorObj.optString("income","0.00");

                }
                if(navArray!=null){
                    NavigationItem_Simple item_simple;
                    for(int i = 0;i<navArray.length();i++){
                        // optJSONObject gives null for a non-object element. Whatever getItem
                        // returns for that element is added without a null check, so navs keeps
                        // one entry per array element.
                        item_simple = NavigationItem_Simple.getItem(navArray.optJSONObject(i));
                        result.navs.add(item_simple);
                    }
                }
            }
            return  result;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
