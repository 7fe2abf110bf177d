package com.tallario.video.tracking.aspect;

import com.tallario.video.tracking.aspect.callback.TrackCallBack;

/**
 * Hands page events from the woven aspect to the registered callback. Nothing is sent
 * while no callback is registered (tracking off or privacy not agreed).
 */
public class TrackPoint {
    private static TrackCallBack sCallBack;

    private TrackPoint() {
    }

    public static void init(TrackCallBack callBack) {
        sCallBack = callBack;
    }

    public static void onPageOpen(String pageName, String pageId) {
        TrackCallBack callBack = sCallBack;
        if (callBack != null) {
            callBack.onPageOpen(pageName, pageId);
        }
    }

    public static void onPageClose(String pageName, String pageId) {
        TrackCallBack callBack = sCallBack;
        if (callBack != null) {
            callBack.onPageClose(pageName, pageId);
        }
    }
}
