/*
 * Numeric errCode values for bridge replies. Only SUCCESS (0) gets the ":ok" suffix from
 * JsCallBackBean.getBaseBean.
 */
package com.tallario.video.webview.jsBridge.constants;

public class JsCallbackConstant {
    public static final int SUCCESS = 0;
    public static final int FAIL = 1;
    public static final int CANCEL = 2;
    public static final int NOT_LOGINED = 40001;
    public static final int LOGIN_FAIL = 40002;
}
