package com.tencent.liteav.demo.play;

/**
 * Player-wide settings shared by every player of the process.
 */
public class SuperPlayerGlobalConfig {
    /**
     * Set once the user has confirmed playing over mobile data, so the warning is not shown again.
     */
    public static boolean WIFI_TIP_DIALOG_SHOWED = false;
}
