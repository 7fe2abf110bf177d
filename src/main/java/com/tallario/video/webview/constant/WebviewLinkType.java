/*
 * Distinct integer codes, 0 to 2, that tag a webview link's type.
 */
package com.tallario.video.webview.constant;

public class WebviewLinkType {
    public static final int DEFAULT=0; //webview默认，不是兑吧，也不是电子报
    public static final int DUI_BA=1;
    public static final int NEWS_PAPER=2;

}
