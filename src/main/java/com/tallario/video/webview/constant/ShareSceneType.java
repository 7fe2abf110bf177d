/*
 * Fixed string identifiers for three share scene kinds: two chat scenes and a card.
 */
package com.tallario.video.webview.constant;

public class ShareSceneType {
    public static final String WX_FRIEND="wxFriend"; //微信会话
    public static final String WX_CIRCLE="wxTimeline"; //微信朋友圈
    public static final String CARD="card"; //卡券
}
