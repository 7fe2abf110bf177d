/*
 * Callbacks for page open, page close and click events, each with a key and a from-page id.
 */
package com.tallario.video.tracking.aspect.callback;

public interface TrackCallBack {
    /**
     * 页面触发
     */
    void onPageOpen(String key, String fromPageId);

    /**
     * 页面退出
     */
    void onPageClose(String key, String fromPageId);

    /**
     * 控件点击事件
     */
    void onClick(String key, String fromPageId);
}
