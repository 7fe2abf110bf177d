/*
 * Namespace names for native bridge interfaces. Each one is the private prefix "nvappNative."
 * joined to a group name, so BASE is "nvappNative.base" and CAMERA is "nvappNative.camera".
 * Callers see only the joined strings.
 */
package com.tallario.video.webview.jsBridge.constants;

public class NameSpaceConstant {
    private static final String BASE_NAME = "nvappNative.";
    public static final String BASE = BASE_NAME + "base";
	public static final String USER_BASE = BASE_NAME + "userBase";
	public static final String USER_SENSITIVE = BASE_NAME + "userSensitiveInfo";
	public static final String CAMERA = BASE_NAME + "camera";
	public static final String DEVICE_INFO = BASE_NAME + "deviceInfo";
	public static final String MENU = BASE_NAME + "menu";
	public static final String NAVIGATION = BASE_NAME + "navigation";
	public static final String SHARE = BASE_NAME + "share";
	public static final String UPER = BASE_NAME + "uper";
	public static final String VIDEO = BASE_NAME + "video";
	public static final String PHOTO = BASE_NAME + "photo";
	public static final String CHANNEL = BASE_NAME + "channel";
}
