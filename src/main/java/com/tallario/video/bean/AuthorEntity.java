/*
 * Author profile data, filled by AuthorZoneBean.getBean from the "author" object. Counts such as
 * fansNum are ints, while income stays a string.
 */
package com.tallario.video.bean;

import java.io.Serializable;

public class AuthorEntity implements Serializable{
    public String uid;
    public String userName;
    public String userAvatar;
    public String profile;
    public String organizationAuth;

    public String verifyFlag;
    public String realNameStatus;
    public String realNameUrl;
    public String memberType;

    public String url;

    public int fansNum;

    /**
     * Kept as text; the parser sets it to "0.00" when the key is absent.
     */
    public String income;
    public int isFollow;
    public String shareUrl;
    public String shareTitle;
    public String shareSummary;
    public String shareImg;
    /**点赞总数**/
    public  int praiseCount;
    /**订阅总数**/
    public  int subscribeCount;
    //消息总数
    public int messageCount;
}
