/*
 * String marker for an injected-script state; its value equals its name.
 */
package com.tallario.video.webview.constant;

public class InjectJsType {
    public static final String BTN_TO_CHANNEL_SHOW="BTN_TO_CHANNEL_SHOW"; //前往栏目按钮,已经显示
}
