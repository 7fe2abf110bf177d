package com.tallario.video.interFace;

/**
 * Callbacks from the CategoryTabStrip tab bar to its host.
 */
public interface CategoryTabListener {
    void setCancelListener(String tag);

    void onPageSelectedViewPager(int position);
}
