package com.tallario.video.interFace;

/**
 * Called when a marquee text has scrolled to its end; isAllEnd is true after the last text.
 */
public interface MarqueeTextEndListener {
    void onEnd(Boolean isAllEnd);
}
