package com.tallario.video.constant;

/**
 * Corner radii (dp) of video card images.
 */
public class ConstantsVideoParams {
    public static final float VIDEO_CARD_CONERS = 6f;
    public static final float VIDEO_CARD_CONERS_SMALL = 3f;
}
