package com.tallario.video.constant;

import android.os.Environment;

import com.tallario.video.BuildConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Global app state. Most fields are filled at run time: NanDuApplication (user, version, user
 * agent), BaseActivity (screen size), IOUtil.initAppDirectory (the paths below), push and
 * location callbacks.
 */
public class Constants {
    /** Debug switch of the build: "debug" in device registration, WebView debugging. */
    public static final boolean logged = BuildConfig.IS_LOGGED;

    // Intent extra keys
    public static final String EXTRA_KEY_COPYRIGHT = "extra_key_copyright";
    public static final String EXTRA_KEY_LOGIN_WEXIN_CODE = "extra_key_login_weixin_code";

    // Paths, each ending with "/". IOUtil.initAppDirectory moves them under the app's folders.
    public static String APP_CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Android/data/" + BuildConfig.APPLICATION_ID + "/files/";
    /** Sub folder of APP_CACHE_PATH for cached responses (start-up ad, list caches). */
    public static final String DATA_PATH = "data/";
    public static String CAMERA_PATH = APP_CACHE_PATH + "camera/";
    public static String UPLOAD_CACHE_PATH = APP_CACHE_PATH + "upload/";
    public static String DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/" + Environment.DIRECTORY_DOWNLOADS + "/";
    public static String galleryPath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/" + Environment.DIRECTORY_DCIM + "/Camera/";

    // App and device
    public static String applicationName;
    public static String packageName;
    public static String versionName;
    public static int versionCode;
    public static String vChannel;
    public static String ANDROID_ID;
    public static String imeio;
    /** ";ndVideoApp_android;appVersion=<name>_<code>", appended to every user agent. */
    public static String ND_USERAGENT = "";
    /** Full user agent of the app's HTTP requests (NanduClient.initUserAgent). */
    public static String userAgent;
    public static String network;
    public static String networkIp;
    public static String PUSHID = "";
    public static String PUSHSRC = "GETUI";

    // Tencent UGC licence: no key is shipped, the licence check refuses.
    public static String licenceUrl = "";
    public static String licenseKey = "";

    // Screen
    public static int screenWidth;
    public static int screenHeight;
    public static boolean isLongScreen;
    public static int isChangeNavigationBarStatus;

    // User
    public static String userToken = "";
    public static String userId;
    public static String realNameStatus;
    public static String realNameUrl;
    public static String like;

    // Settings and session state
    /** Autoplay in lists: 0 off, 1 Wi-Fi only, 2 always. */
    public static int AUTO_WIFI_PLAY = 2;
    public static int style;
    public static long lastShowMsgTime;
    public static ArrayList<String> docids;
    public static Map<String, String> followMaps = new HashMap<>();
    public static Map<String, String> praiseMaps = new HashMap<>();
    public static Map<String, String> commentZans = new HashMap<>();

    // Location
    public static double latitude;
    public static double longitude;
    public static String cityName;
}
