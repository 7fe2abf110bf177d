package com.tencent.liteav.demo.play.controller;

/**
 * What a controller (and the screen around it) asks of the player. Play modes: 1 window,
 * 2 full screen; times are in seconds.
 */
public interface IControllerCallback {
    void onSwitchPlayMode(int playMode);

    void onBackPressed(int playMode);

    void onPause();

    void onResume();

    void onResumeLive();

    void onSeekTo(int position);

    void onDoubleClick();

    void onDanmuToggle(boolean isOpen);

    void onSnapshot();

    void onSpeedChange(float speedLevel);

    void onMirrorToggle(boolean isMirror);

    void onHWAccelerationToggle(boolean isAccelerate);
}
