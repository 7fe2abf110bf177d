/*
 * This is the app's process-wide Application. At every process start it installs multidex and
 * fills static Constants fields from the package info and SharedPreferences. In the main process
 * only, initData then sets up the theme, device data, storage directories, sharing keys,
 * statistics, a network listener, tracking and the hidden-API dialog step. The rest of the class
 * is getter and setter pairs over shared preference keys for login, profile and settings, some of
 * which also mirror values into Constants. A static DemoHandler is created in onCreate and takes
 * messages from sendMessage and from the network callback, writing results into static fields, so
 * nothing may post to it before onCreate.
 */
package com.tallario.video.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mobstat.StatService;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.RequestParams;
import com.tallario.video.R;
import com.tallario.video.bean.HomeNavigationBean;
import com.tallario.video.constant.Constants;
import com.tallario.video.constant.ThemeConstant;
import com.tallario.video.db.DBManager;
import com.tallario.video.tracking.TrackingManager;
import com.tallario.video.tracking.aspect.TrackPoint;
import com.tallario.video.tracking.aspect.callback.TrackCallBack;
import com.tallario.video.tracking.constant.TrackingConstants;
import com.tallario.video.utils.AppUtils;
import com.tallario.video.utils.DeviceUtils;
import com.tallario.video.utils.IOUtil;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.NanduClient;
import com.tallario.video.utils.NetWorkUtils;
import com.tallario.video.utils.PhoneInfoUtils;
import com.tallario.video.utils.SharedPreferencesUtils;
import com.tallario.video.utils.StringUtil;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

public class NanDuApplication extends MultiDexApplication {
    public static boolean IS_SHOW_WIFI_TIPS;
    /**
     * Not final, because onCreate appends the version code. welcomePageIsDisplay and
     * setWelcomePageDisplayed read this field, so they use the versioned key only once onCreate
     * has run.
     */
    private static String DISPLAY_WELCOME_KEY = "ndvideo_welcome_";
    private static final String ARTICLE_PUSH_KEY = "article_push";
    /**
     * Holds the int style value read by getStyleStatus and written by setStyleStatus, not a true
     * or false flag.
     */
    private static final String ARTICLE_Style_SETTED = "article_style_setted";
    /**
     * Set to true the first time setArticlePushStatus runs. Until then getArticlePushStatus
     * ignores ARTICLE_PUSH_KEY and reports push as on.
     */
    private static final String ARTICLE_PUSH_SETTED = "article_push_setted";
    private static final String AUTO_DOWNLOAD_KEY = "auto_download";
    private static final String AUTO_DOWNLOAD_SETTED = "auto_download_setted";
    /**
     * Holds the int autoplay mode. getAutoWifiStatus falls back to 2 when the key is missing.
     */
    private static final String AUTO_WIFI_SETTED = "auto_wifi_setted_n";

    /**
     * Set in initData: true only when this process's name matches the main package name.
     */
    private boolean isRightApplication = false;
    /**
     * Assigned first in onCreate. DemoHandler's toast and network cases use it as their Context,
     * so they depend on onCreate having run.
     */
    public static NanDuApplication application;
    public DBManager DBManagerInstance;//数据库

    /**
     * Runs before onCreate. MultiDex.install must finish here, before any class from a secondary
     * dex file is loaded.
     */
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    private HomeNavigationBean homeBeanNow;

    public void setHomeBeanNow(HomeNavigationBean homeBeanNow) {
        this.homeBeanNow = homeBeanNow;
    }

    public HomeNavigationBean getHomeBeanNow() {
        return homeBeanNow;
    }

    /**
     * Builds the DBManager on first call and returns the same instance after that. The field is
     * public, so code can also read it directly and may see null if this method has not been
     * called yet.
     */
    public DBManager getDBInstance() {
        if (DBManagerInstance == null) {
            DBManagerInstance = new DBManager(this);
        }
        return DBManagerInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        // The handler is created on the thread that runs onCreate (the main thread), so
        // DemoHandler messages are handled on that thread's looper.
        if (handler == null) {
            handler = new DemoHandler();
        }
        // All steps share one try block. An exception in any earlier step skips everything after
        // it, including starting the push SDK.
        try {
            if (SharedPreferencesUtils.getBoolean(this, "sp_key_baddu_anylysis", false)) {
                StatService.autoTrace(this);
            }
            // Login state is loaded from preferences before anything else. The token defaults to
            // "" through getUserToken, while the uid has no explicit default.
            Constants.userToken = getUserToken();
            Constants.userId = getLoginUid();
            // getPackageInfo can throw NameNotFoundException. The shared catch below would then
            // skip every remaining step.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            Constants.versionName = pInfo.versionName;
            Constants.versionCode = pInfo.versionCode;
            Constants.packageName = pInfo.packageName;
            // Example: versionName "2.1.0" and versionCode 25 give
            // ";ndVideoApp_android;appVersion=2.1.0_25".
            Constants.ND_USERAGENT = ";ndVideoApp_android;appVersion=" + Constants.versionName + "_" + Constants.versionCode;
            Constants.style = getStyleStatus();

            // Must come after versionCode is read above. The welcome flag key then differs per
            // version: versionCode 25 gives "ndvideo_welcome_25", so the guide page shows again
            // after every upgrade. The field is static and onCreate runs once per process, so the
            // suffix is added only once.
            DISPLAY_WELCOME_KEY = DISPLAY_WELCOME_KEY + Constants.versionCode;
            initData();

            // Defaults to true, so on a fresh install SDKInitializer.initialize is skipped until
            // this flag is stored as false.
            boolean isFirstRunPermission =
                    SharedPreferencesUtils.getBoolean(this, "sp_key_first_run_permission", true);
            LogCat.i("NanDuApplication", "Oncreat() isFirstRunPermission:" + isFirstRunPermission);
            if (!isFirstRunPermission) {
                SDKInitializer.initialize(this);
            }
            // Both callbacks only log or do nothing. The result of the X5 view init is not kept.
            QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
                @Override
                public void onCoreInitFinished() {
                }

                @Override
                public void onViewInitFinished(boolean arg0) {
                    LogCat.i("NanDuApplication", " =============X5================onViewInitFinished is " + arg0);
                }
            };
            // Unlike the setup in initData, this runs in every process of the app, not only the
            // main one.
            QbSdk.initX5Environment(getApplicationContext(), cb);

            UMConfigure.init(this, "YOUR_UMENG_APP_KEY", null, UMConfigure.DEVICE_TYPE_PHONE,
                    "YOUR_UMENG_PUSH_SECRET");

            // Also outside the process check in initData, so the push SDK is initialized in every
            // process that reaches this line.
            initSdk();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills device-related Constants fields. Its own try/catch means a failure here only stops the
     * remaining fields and does not abort onCreate.
     */
    private void initSysData() {
        try {
            LogCat.i("NanDuApplication", "initSysData");
            NanduClient.initUserAgent(getApplicationContext());
            Constants.applicationName = (String) getPackageManager().getApplicationLabel(getApplicationInfo());
            Constants.ANDROID_ID = DeviceUtils.getDeviceID(this);
            Constants.vChannel = AppUtils.getChannelName(this);
            // Reads the IMEI only when READ_PHONE_STATE is granted and stores "" otherwise, so
            // Constants.imeio is never left unset by this branch.
            if (hasLocalPermission(Manifest.permission.READ_PHONE_STATE)) {//权限判断
                Constants.imeio = PhoneInfoUtils.getImei(this);
            } else {
                Constants.imeio = "";
            }
            LogCat.i("NanDuApplication", "Product Model: " + Build.MODEL + "," + Constants.ANDROID_ID + "," + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) + "," + Constants.vChannel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 监听网络连接状态，高版本用 NetworkCallback 实时检测
     */
    void initNetworkInfoLis() {
        // Below API 21 no callback is registered, and Constants.network is then not updated by
        // this method.
        if (android.os.Build.VERSION.SDK_INT >= 21) {

            ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            // A request built from an empty builder matches a network with the default
            // capabilities.
            NetworkRequest request = builder.build();

            // The callbacks run off the main thread. They hand state changes to DemoHandler so
            // that Constants.network is updated on the handler's looper.
            connMgr.requestNetwork(request,
                    new ConnectivityManager.NetworkCallback() { //注册自动监听
                        @Override
                        public void onAvailable(Network network) { //网络链接成功
                            super.onAvailable(network);
                            // isPingSuccess runs on the callback thread before the message is
                            // posted. Its result only goes into the log line.
                            LogCat.i("NanDuApplication", "网络链接" + NetWorkUtils.isPingSuccess("www.baidu.com"));
                            handler.sendEmptyMessage(DemoHandler.RECEIVE_NETWORK_PASS);
                        }

                        @Override
                        public void onLost(Network network) { //网络断开连接
                            super.onLost(network);
                            // Cleared right away on the callback thread, and cleared again when
                            // DemoHandler handles RECEIVE_NETWORK_FAIL.
                            Constants.network = null;
                            LogCat.i("NanDuApplication", "网络断开" + NetWorkUtils.isPingSuccess("www.baidu.com"));
                            handler.sendEmptyMessage(DemoHandler.RECEIVE_NETWORK_FAIL);
                        }
                    });
        }
    }

    //校验权限
    public boolean hasLocalPermission(String permission) {
        //Android6.0以下不需要进行判断
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            // On API 23 and above, returns true only when the permission is currently granted.
            int hasWriteStoragePermission = checkSelfPermission(permission);
            return hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Registers the share platform keys with PlatformConfig. initData calls this only in the main
     * process.
     */
    private void initShare() {
        //umeng 微信
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        //umeng 微博
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET", "http://sns.whalecloud.com");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    private void initSdk() {
        LogCat.i("NanDuApplication", "initializing sdk...");
        PushManager.getInstance().initialize(this);
    }

    /**
     * The static handler is assigned only in onCreate, so this must not be called before the
     * Application has been created.
     */
    public static void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }

    /**
     * 接收个推消息
     */
    public static String cid = "";
    public static String isCIDOnLine = "";
    /**
     * Each RECEIVE_MESSAGE_DATA payload is added followed by a newline. This class never clears
     * it.
     */
    public static StringBuilder payloadData = new StringBuilder();

    private static DemoHandler handler;

    private void initData() {
        // onCreate runs once in every process of the app, and only the process named exactly
        // "com.tallario.video" runs the setup below. If the process name cannot be read,
        // getCurProcessName returns null, so that process skips theme, directories, sharing,
        // network listening and tracking too.
        isRightApplication = "com.tallario.video".equals(getCurProcessName(getApplicationContext()));
        LogCat.i("NanDuApplication", "hasInit = " + isRightApplication);
        if (isRightApplication) {
            initTheme();
            initSysData();
            //初始化本地存储目录
            IOUtil.initAppDirectory(this, "com.tallario.video");
            //分享
            initShare();
            //百度统计
            initBaiduAutoTrace();
            initNetworkInfoLis();
            initTrace();
            closeAndroidPDialog();
        }
	}

    /**
     * Maps the stored theme type to a style. 0 and any unknown value give BaseTheme, 1 gives
     * RedTheme, and 2 gives RedTheme with isGrayWhiteSkin set. isGrayWhiteSkin is never set back
     * to false here.
     */
    private void initTheme() {
        ThemeConstant.THEME_TYPE = SharedPreferencesUtils.getInt(this,
                "sp_key_theme_type",0);
        ThemeConstant.THEME_BACKGROUND_IMAGE = SharedPreferencesUtils.getString(this,
                "sp_key_background_image");
        switch (ThemeConstant.THEME_TYPE){
            case 0:
                ThemeConstant.THEME_STYLE = R.style.BaseTheme;
                break;
            case 1:
                ThemeConstant.THEME_STYLE = R.style.RedTheme;
                break;
            case 2:
                ThemeConstant.THEME_STYLE = R.style.RedTheme;
                ThemeConstant.isGrayWhiteSkin = true;
                break;
            default:
                ThemeConstant.THEME_STYLE = R.style.BaseTheme;
                break;
        }
    }

    /**
     * 通过android pid拿到当前进程的名称
     *
     * @param context
     * @return 进程名，找不到时为 null
     */
    private String getCurProcessName(Context context) {
        try {
            // Finds this process's name by matching its pid in the running-process list. Any
            // exception, including a null list, is swallowed and the method returns null.
            int pid = Process.myPid();
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningAppProcessInfo> list = activityManager
                    .getRunningAppProcesses();
            Iterator i = list.iterator();
            while (i.hasNext()) {
                ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i
                        .next());
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /*
     * 引导页
     */
    public boolean welcomePageIsDisplay() {
        // Defaults to false, so the guide page counts as not yet shown for each new version key.
        return SharedPreferencesUtils.getBoolean(getApplicationContext(), DISPLAY_WELCOME_KEY
                , false);
    }

    /**
     * 标记引导页已经显示过
     */
    public void setWelcomePageDisplayed(boolean isDisplay) {
        SharedPreferencesUtils.saveBoolean(getApplicationContext(), DISPLAY_WELCOME_KEY,
                isDisplay);
    }

    /**
     * 文章推送
     */
    public boolean getArticlePushStatus() {
        // Example: a user who never changed the setting gets true. After
        // setArticlePushStatus(false), ARTICLE_PUSH_SETTED is true and the stored false is
        // returned.
        if (!SharedPreferencesUtils.getBoolean(getApplicationContext(), ARTICLE_PUSH_SETTED)) {
            return true;
        }
        return SharedPreferencesUtils.getBoolean(getApplicationContext(), ARTICLE_PUSH_KEY);
    }

    public int getStyleStatus() {
        return SharedPreferencesUtils.getInt(getApplicationContext(), ARTICLE_Style_SETTED, 0);
    }

    public void setStyleStatus(int status) {
        SharedPreferencesUtils.saveInt(getApplicationContext(), ARTICLE_Style_SETTED, status);
    }


    /**
     * Writes the value first and then marks it as set, so getArticlePushStatus returns the stored
     * value from then on.
     */
    public void setArticlePushStatus(boolean isEnable) {
        SharedPreferencesUtils.saveBoolean(getApplicationContext(), ARTICLE_PUSH_KEY, isEnable);
        SharedPreferencesUtils.saveBoolean(getApplicationContext(), ARTICLE_PUSH_SETTED, true);
    }


    /**
     * wifi下自动播放设置，未设置时为2
     */
    public int getAutoWifiStatus() {
        return SharedPreferencesUtils.getInt(getApplicationContext(), AUTO_WIFI_SETTED, 2);
    }

    public void setAutoWifiStatus(int i) {
        // Updates the in-memory Constants copy and the stored value together. getAutoWifiStatus
        // reads only the stored value.
        Constants.AUTO_WIFI_PLAY = i;
        SharedPreferencesUtils.saveInt(getApplicationContext(), AUTO_WIFI_SETTED, i);
    }

    /**
     * Keeps Constants and preferences in step. isLogined checks only the preferences, and both
     * values must be non-blank for it to return true.
     */
    public void saveLoginData(String token, String uid) {
        Constants.userToken = token;
        Constants.userId = uid;
        SharedPreferencesUtils.saveString(getApplicationContext(), "sp_key_user_token",
                token);
        SharedPreferencesUtils.saveString(getApplicationContext(), "sp_key_user_uid",
                uid);
    }

    /**
     * Short form that saves name, avatar and mobile only. Binding and certification flags stay as
     * they were.
     */
    public void saveUserData(String name, String mobile, String avatar) {
        saveUserName(name);
        saveUserAvatar(avatar);
        saveUserMobile(mobile);
    }

    public void saveWxChatData(int isWechatBind, String name) {
        SharedPreferencesUtils.saveInt(getApplicationContext(), "sp_key_is_wechat_bind",
                isWechatBind);
        SharedPreferencesUtils.saveString(getApplicationContext(), "sp_key_wechat_name",
                name);
    }

    /**
     * Full profile save. It also overwrites the WeChat binding and name that saveWxChatData
     * writes.
     */
    public void saveUserData(String name, String mobile, String avatar, int isMobileBind,
                             int isWechatBind, int isCertification, String wechatName,
                             int isProcamera) {
        saveUserName(name);
        saveUserAvatar(avatar);
        saveUserMobile(mobile);
        SharedPreferencesUtils.saveInt(getApplicationContext(), "sp_key_is_mobile_bind",
                isMobileBind);
        SharedPreferencesUtils.saveInt(getApplicationContext(), "sp_key_is_wechat_bind",
                isWechatBind);
        SharedPreferencesUtils.saveInt(getApplicationContext(), "sp_key_is_certification",
                isCertification);
        SharedPreferencesUtils.saveString(getApplicationContext(), "sp_key_wechat_name",
                wechatName);
        SharedPreferencesUtils.saveInt(getApplicationContext(), "sp_key_is_procamera", isProcamera);
    }

    public void saveUserLoginState(int state) {
        SharedPreferencesUtils.saveInt(getApplicationContext(),
                "sp_key_user_login_state", state);
    }

    public void saveUserMobile(String mobile) {
        // Values shorter than 5 characters are stored as "", for example "1234". A null mobile
        // passes through unchanged.
        if (mobile != null && mobile.length() < 5) {
            mobile = "";
        }
        SharedPreferencesUtils.saveString(getApplicationContext(), "sp_key_user_mobile",
                mobile);
    }

    public void saveUserName(String name) {
        SharedPreferencesUtils.saveString(getApplicationContext(), "sp_key_user_name",
                name);
    }

    public void saveUserAvatar(String avatar) {
        SharedPreferencesUtils.saveString(getApplicationContext(), "sp_key_user_avatar",
                avatar);
    }

    public String getLoginToken() {
        return SharedPreferencesUtils.getString(getApplicationContext(),
                "sp_key_user_token");
    }

    public String getLoginName() {
        return SharedPreferencesUtils.getString(getApplicationContext(),
                "sp_key_user_name");
    }

    public String getUserAvatar() {
        return SharedPreferencesUtils.getString(getApplicationContext(),
                "sp_key_user_avatar");
    }

    public String getThirdUserAvatar() {
        return SharedPreferencesUtils.getString(getApplicationContext(),
                "sp_key_third_user_avatar");
    }

    public int getUserLoginState() {
        return SharedPreferencesUtils.getInt(getApplicationContext(),
                "sp_key_user_login_state");
    }

    /**
     * Defaults to 1 when the key is missing.
     */
    public int isProcamera() {
        return SharedPreferencesUtils.getInt(getApplicationContext(),
                "sp_key_is_procamera", 1);
    }

    /**
     * Reads the same key as getLoginToken but passes an explicit "" default.
     */
    public String getUserToken() {
        return SharedPreferencesUtils.getString(getApplicationContext(),
                "sp_key_user_token", "");
    }

    public String getUserMobile() {
        return SharedPreferencesUtils.getString(getApplicationContext(),
                "sp_key_user_mobile");
    }

    public String getLoginUid() {
        return SharedPreferencesUtils.getString(getApplicationContext(),
                "sp_key_user_uid");
    }

    /**
     * Clears the in-memory login fields, removes every login and profile key written by this
     * class, and then clears WebView cookies. Settings such as theme, push, font size and
     * auto-download are kept.
     */
    public void logout() {
        Constants.userToken = "";
        Constants.userId = null;
        // followMaps may be null, so it is cleared only when it exists.
        if (Constants.followMaps != null) {
            Constants.followMaps.clear();
        }
        SharedPreferencesUtils.remove(getApplicationContext(), "sp_key_user_token");
        SharedPreferencesUtils.remove(getApplicationContext(), "sp_key_user_uid");
        SharedPreferencesUtils.remove(getApplicationContext(), "sp_key_user_name");
        SharedPreferencesUtils.remove(getApplicationContext(), "sp_key_user_mobile");
        SharedPreferencesUtils.remove(getApplicationContext(), "sp_key_user_avatar");
        SharedPreferencesUtils.remove(getApplicationContext(),
                "sp_key_third_user_avatar");
        SharedPreferencesUtils.remove(getApplicationContext(),
                "sp_key_user_login_state");
        SharedPreferencesUtils.remove(getApplicationContext(),
                "sp_key_is_mobile_bind");
        SharedPreferencesUtils.remove(getApplicationContext(),
                "sp_key_is_wechat_bind");
        SharedPreferencesUtils.remove(getApplicationContext(),
                "sp_key_is_certification");
        SharedPreferencesUtils.remove(getApplicationContext(),
                "sp_key_wechat_name");
        SharedPreferencesUtils.remove(getApplicationContext(),
                "sp_key_is_procamera");
        // CookieSyncManager.createInstance has to be called before getInstance, or getInstance
        // fails.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync(); //打开cookie同步的开关，它会自动跟webkit同步
        CookieManager.getInstance().removeAllCookie(); //移除全部cookie
        LogCat.i("NanDuApplication", "logout ");
    }

    /**
     * Logged in means both the token and the uid are stored and neither is blank. A token without
     * a uid counts as logged out.
     */
    public boolean isLogined() {
        String token = SharedPreferencesUtils.getString(getApplicationContext(),
                "sp_key_user_token");
        String uid = SharedPreferencesUtils.getString(getApplicationContext(),
                "sp_key_user_uid");
        return !(StringUtil.isBlank(token) || StringUtil.isBlank(uid));
    }

    public void saveThirdUserData(String avatarUrl) {
        saveThirdUserAvatar(avatarUrl);
    }

    private void saveThirdUserAvatar(String avatarUrl) {
        SharedPreferencesUtils.saveString(getApplicationContext(), "sp_key_third_user_avatar",
                avatarUrl);
    }

    /**
     * Defaults to 1 when no font size has been saved.
     */
    public int getFontSizeStatus() {
        return SharedPreferencesUtils.getInt(this, "sp_key_webview_font_size", 1);
    }

    public void setFontSizeStatus(int status) {
        SharedPreferencesUtils.saveInt(this, "sp_key_webview_font_size", status);
    }

    /**
     * Set to true only when initBaiduAutoTrace starts auto trace. This class never resets it.
     */
    private boolean isStartBaiduAutoTrace = false;

    /**
     * 按设置开启百度统计自动埋点
     */
    public void initBaiduAutoTrace() {
        // Reads the same preference onCreate checks first, so in the main process
        // StatService.autoTrace can be reached from both places.
        boolean isOpen = SharedPreferencesUtils.getBoolean(this,
                "sp_key_baddu_anylysis", false);
        LogCat.i("NanDuApplication", "====baidu===initBaiduAutoTrace state:" + isOpen);
        if (isOpen) {
            StatService.autoTrace(this);
            isStartBaiduAutoTrace = true;
        }
    }

    /**
     * 开启埋点且同意隐私协议时注册页面埋点回调，否则关闭
     */
    public void initTrace() {
        // Tracking is on only when both the tracking switch and the privacy agreement are stored
        // as true. Otherwise the else branch resets the flag and removes the callback.
        boolean isOpen = SharedPreferencesUtils.getBoolean(this,
                "sp_key_track", false);
        boolean isAgree = SharedPreferencesUtils.getBoolean(this,
                "sp_key_private_protocol", false);
        LogCat.i("NanDuApplication", "====baidu===initBaiduAutoTrace trackState:" + isOpen + " privateState:" + isAgree);
        if (isOpen && isAgree) {

            // The static flag stops a second callback being registered when this public method is
            // called again while tracking is already on.
            if (TrackingConstants.isStartTrace) {
                return;
            }
            TrackingConstants.isStartTrace = true;
            TrackPoint.init(new TrackCallBack() {
                @Override
                public void onClick(String view, String tag) {
                    LogCat.i("NanDuApplication", "onClick:" + view + "-" + tag);
                }

                @Override
                public void onPageOpen(String pageName, String pageId) {
                    LogCat.i("NanDuApplication", "onPageOpen:" + pageName + ":" + pageId);
                    // Without a page id, the last dot-separated part of the page name is used.
                    // "com.tallario.video.activity.MainActivity" gives "MainActivity", and a name
                    // with no dot is used whole.
                    if (pageId == null) {
                        String[] ps = pageName.split("\\.");
                        pageId = ps[ps.length - 1];
                    }
                    RequestParams params = new RequestParams();
                    params.put("pageId", pageId);//页面ID
                    // Sends the page-open event with pageId as its only parameter.
                    TrackingManager.instance().onEvent(getApplicationContext(), "107001", params);
                }

                @Override
                public void onPageClose(String pageName, String pageId) {
                    LogCat.i("NanDuApplication", "onPageClose:" + pageName + ":" + pageId);
                    // Same fallback as in onPageOpen: without a page id, the last dot-separated
                    // part of the page name is used.
                    if (pageId == null) {
                        String[] ps = pageName.split("\\.");
                        pageId = ps[ps.length - 1];
                    }
                    RequestParams params = new RequestParams();
                    params.put("pageId", pageId);//页面ID
                    // Sends the page-close event with the same pageId rule as the open event.
                    TrackingManager.instance().onEvent(getApplicationContext(), "107002", params);
                }
            });
        } else {
            TrackingConstants.isStartTrace = false;
            TrackPoint.init(null);
        }
    }

    /**
     * Turns incoming messages into static state on the looper it was created on. Message codes 0
     * to 3 are posted through sendMessage, and 10 and 20 come from the network callback.
     */
    public static class DemoHandler extends Handler {

        public static final int RECEIVE_MESSAGE_DATA = 0;

        public static final int RECEIVE_CLIENT_ID = 1;

        public static final int RECEIVE_ONLINE_STATE = 2;

        public static final int SHOW_TOAST = 3;

        public static final int RECEIVE_NETWORK_PASS = 10;

        public static final int RECEIVE_NETWORK_FAIL = 20;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RECEIVE_MESSAGE_DATA:
                    // Each payload is assumed to be a String in msg.obj. Any other type makes the
                    // cast throw.
                    payloadData.append((String) msg.obj);
                    payloadData.append("\n");
                    break;

                case RECEIVE_CLIENT_ID:
                    // The client id is kept in cid and copied into Constants with the push source
                    // set to "GETUI".
                    cid = (String) msg.obj;
                    Constants.PUSHID = cid;
                    Constants.PUSHSRC = "GETUI";
                    break;

                case RECEIVE_ONLINE_STATE:
                    isCIDOnLine = (String) msg.obj;
                    break;

                case SHOW_TOAST:
                    // Uses the Application context, so it can show a toast without an Activity.
                    Toast.makeText(application, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;

                case RECEIVE_NETWORK_PASS:
                    // Refreshes both network type and IP address when a network becomes available.
                    Constants.network = NetWorkUtils.getNetworkState(application);
                    Constants.networkIp = NetWorkUtils.getAddress(application);
                    break;
                case RECEIVE_NETWORK_FAIL:
                    Constants.network = null;
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * android 9.0 弹出隐藏api警告解决
     */
    private void closeAndroidPDialog() {
        // Does nothing below API 28. Each reflection step has its own try, so a failure in the
        // first step does not skip the second.
        if (Build.VERSION.SDK_INT < 28) {
            return;
        }
        try {
            Class cls = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = cls.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            // Sets the current ActivityThread's mHiddenApiWarningShown field to true.
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 离线加载
     * */
    public boolean getAutoDownloadStatus() {
        // Defaults to false until setAutoDownloadStatus has run at least once. After that it
        // returns the stored value.
        if (!SharedPreferencesUtils.getBoolean(getApplicationContext(), AUTO_DOWNLOAD_SETTED)) {
            return false;
        }
        return SharedPreferencesUtils.getBoolean(getApplicationContext(), AUTO_DOWNLOAD_KEY);
    }


    /**
     * Writes the value, then marks it as set, which is the same pattern as setArticlePushStatus.
     */
    public void setAutoDownloadStatus(boolean isEnable) {
        SharedPreferencesUtils.saveBoolean(getApplicationContext(), AUTO_DOWNLOAD_KEY, isEnable);
        SharedPreferencesUtils.saveBoolean(getApplicationContext(), AUTO_DOWNLOAD_SETTED, true);
    }
}
