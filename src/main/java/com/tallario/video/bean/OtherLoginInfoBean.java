/*
 * Serializable profile shared by the QQInfoBean, WeiXinInfoBean and WeiboInfoBean parsers, each of
 * which fills only the subset of fields its response provides.
 */
package com.tallario.video.bean;

import java.io.Serializable;

public class OtherLoginInfoBean implements Serializable {
    public String platform;
    public String oauthid;
    public String access_token;
    // 昵称
    public String nickname;
    /** 唯一标示 */
    public String unionid;
    // 头像
    public String headimgurl;
    // 省份
    public String province;
    // 市
    public String city;
    // 国家
    public String country;
    // 性别
    public int sex;
}
