package com.tencent.liteav.demo.play.controller;

import com.tallario.video.holder.ViewHolder_Video_Detail;

/**
 * The player page's part in full screen: type 0 leaves (hide) or returns to (show) the window
 * mode; other types hide or show the page's controls around a full-screen player.
 */
public interface IControllerLndCallback {
    void show(ViewHolder_Video_Detail viewHolder, int type);

    void hide(ViewHolder_Video_Detail viewHolder, int type);
}
