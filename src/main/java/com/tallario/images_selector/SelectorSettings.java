package com.tallario.images_selector;

/**
 * Picker limits shared by the picker screen and its adapters. The screen overwrites them from its
 * launching intent.
 */
public class SelectorSettings {
    /** Most items that can be selected at once. */
    public static int mMaxImageNumber = 5;
    /** Whether the first tile of the list opens the camera. */
    public static boolean isShowCamera = true;
    /** Smallest file size in bytes that is listed. */
    public static int mMinImageSize = 0;
}
