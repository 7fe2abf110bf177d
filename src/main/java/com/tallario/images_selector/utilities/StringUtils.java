package com.tallario.images_selector.utilities;

/**
 * String helpers of the picker.
 */
public class StringUtils {

    /**
     * Last segment of a path, ignoring a trailing slash: "/sdcard/DCIM/Camera/" gives "Camera".
     * Null gives "".
     */
    public static String getLastPathSegment(String path) {
        if (path == null) {
            return "";
        }
        String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return p.substring(p.lastIndexOf('/') + 1);
    }
}
