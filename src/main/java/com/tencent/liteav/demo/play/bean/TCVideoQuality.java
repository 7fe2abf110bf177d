package com.tencent.liteav.demo.play.bean;

/**
 * One selectable quality of a video. The platform player plays a single stream, so none is
 * listed; the type is kept for the controller contract.
 */
public class TCVideoQuality {
}
