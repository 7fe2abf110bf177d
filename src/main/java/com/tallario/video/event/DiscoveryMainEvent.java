/*
 * Pairs a string payload with one of the TYPE_ codes below; the type tells receivers how to read
 * data, such as a uid or a docid.
 */
package com.tallario.video.event;

/**
 * 注册登录发现等信息变更事件
 */
public class DiscoveryMainEvent {
    public static final int TYPE_ONE_UID = 1;
    public static final int TYPE_TWO_DOCID = 2;
    public static final int TYPE_REFRESH_POSITION = 3;
    public static final int TYPE_LOGIN_OR_LOGOUT = 4;
    public static final int TYPE_ON_REFRESH = 5;
    public String data;
    public int type;

    public DiscoveryMainEvent(String data,int type) {
        this.data = data;
        this.type = type;

    }
}
