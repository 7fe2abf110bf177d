/*
 * Single-method callback that hands a link string to its implementer.
 */
package com.tallario.video.webview.callback;

public interface AfterIdentifyCallBack {
    void qrLinkCallBack(String linkStr);
}
