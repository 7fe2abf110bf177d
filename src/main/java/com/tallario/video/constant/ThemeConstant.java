package com.tallario.video.constant;

import com.tallario.video.R;

/**
 * Current theme, read from the stored start-up data: type 0 base, 1 red, 2 red with the
 * gray-white skin.
 */
public class ThemeConstant {
    public static int THEME_TYPE = 0;
    public static int THEME_STYLE = R.style.BaseTheme;
    public static String THEME_BACKGROUND_IMAGE;
    public static boolean isGrayWhiteSkin = false;
}
