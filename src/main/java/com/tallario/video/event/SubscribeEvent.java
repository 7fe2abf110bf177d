/*
 * Carries a type code with an optional string value and favor flag; the three constructors fill
 * more fields in turn, and value stays "-1" and isFavor 0 when they are not passed.
 */
package com.tallario.video.event;

/**
 * 头条订阅刷新&&登录事件&消息未读事件
 */
public class SubscribeEvent {
    public static final String SEARCH_TYPE_FOR_SEARCH_ARTICLE_FRAGMENT = "-2";
    public static final int ONE_TYPE = 1;
    public static final int TWO_TYPE = 2;
    public static final int LOGIN_TYPE = 3;
    public static final int FOLLOW_UPDATE_TYPE = 1000;
    public static final int MSG_UPDATE_TYPE = 1001;
    /**
     * No constructor sets subscribeId, so senders must assign it directly or receivers see null.
     */
    public String subscribeId;
    public String value = "-1";
    public int type,isFavor = 0;//刷新类型以及是否收藏可取的值为"0"未收藏"1"收藏

    public SubscribeEvent(int type) {
        this.type = type;
    }

    public SubscribeEvent(int type,String value) {
        this.type = type;
        this.value = value;
    }

    public SubscribeEvent(int type,String value,int isFav) {
        this.type = type;
        this.value = value;
        this.isFavor = isFav;
    }
}
