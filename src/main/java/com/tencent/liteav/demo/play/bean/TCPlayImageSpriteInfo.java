package com.tencent.liteav.demo.play.bean;

import java.util.List;

/**
 * Thumbnail sprites of a video: the WebVTT index and the sprite images it points into.
 */
public class TCPlayImageSpriteInfo {
    public String webVttUrl;
    public List<String> imageUrls;
}
