package com.tencent.liteav.demo.play.bean;

/**
 * A marked point of a video; time is in seconds.
 */
public class TCPlayKeyFrameDescInfo {
    public float time;
}
