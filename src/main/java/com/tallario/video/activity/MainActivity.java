/*
 * Runs the app's main screen: a three-page pager (home feed, a plain BaseFragment in the middle
 * slot, user space) switched only through a custom bottom bar, plus the start-up work around it.
 * onCreate sets the theme, starts the video SDK, forwards any push payload, and registers with
 * EventBus and a broadcast receiver. It then queues initApp (location, push toggle, init-data
 * fetch, version check) and a delayed push-id and device registration on the handler. The update
 * flow runs checkAppVersion, checkVersionInfo, showNewVersionDialog, downloadAPK and then
 * DownloadManager, whose completion broadcast comes back to applyInstallCheck. Tab state is spread
 * across frontPosition, the pager's current item and the tag on the home item.
 */
package com.tallario.video.activity;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.igexin.sdk.PushManager;
import com.tallario.video.R;
import com.tallario.video.adapter.MainFragmentPagerAdapter;
import com.tallario.video.bean.InfoInitBean;
import com.tallario.video.bean.LocationBean;
import com.tallario.video.bean.VersionBean;
import com.tallario.video.constant.Constants;
import com.tallario.video.constant.ThemeConstant;
import com.tallario.video.event.MainEvent;
import com.tallario.video.event.SubscribeEvent;
import com.tallario.video.fragment.BaseFragment;
import com.tallario.video.fragment.HomeFragment;
import com.tallario.video.fragment.UserSpaceFragment;
import com.tallario.video.utils.AppUtils;
import com.tallario.video.utils.BaiduMapUtilByRacer;
import com.tallario.video.utils.DensityUtil;
import com.tallario.video.utils.DeviceUtils;
import com.tallario.video.utils.DialogUtils;
import com.tallario.video.utils.DownloadInfo;
import com.tallario.video.utils.DownloadUtil;
import com.tallario.video.utils.ImageDownloadCache;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.NanduClient;
import com.tallario.video.utils.NetWorkUtils;
import com.tallario.video.utils.NotificationsUtils;
import com.tallario.video.utils.SharedPreferencesUtils;
import com.tallario.video.utils.StringUtil;
import com.tallario.video.widget.CustomViewPager;
import com.tallario.video.widget.NewVersionDialog;
import com.tencent.qcloud.ugckit.UGCKit;
import com.tencent.rtmp.ITXLiveBaseListener;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.ugc.TXUGCBase;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also acts as the click listener for the three bottom-bar items and as the video SDK's log
 * listener through OnLog.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,ITXLiveBaseListener {
    private final String TAG = "MainActivity";
    /**
     * When a login started with this code returns RESULT_OK, onActivityResult switches to the home
     * tab, but only if isResetHome holds at that moment.
     */
    public static final int REQUEST_ACTIVITY_LOGIN = 9001;
    public final int REQUEST_USERSPACE_LOGIN = 10001;
    /**
     * Tab indices must match the order in which initViewPagerData adds fragments: home, the middle
     * BaseFragment, then user space.
     */
    public static final int CHOOSE_HOME     = 0;
    public static final int CHOOSE_PAIKE    = 1;
    public static final int CHOOSE_USER     = 2;
    public  static final int REQUEST_PAIKE_LOGIN = 10002;
    public static final int REQUEST_PROCAMERA_LOGIN = 10003;
    public static final int REQUEST_INSTALL_PACKAGE = 10005;
    /**
     * Used only in onRequestPermissionsResult, where a denied grant under this code shows a toast.
     */
    private final int CAMERA_REQUEST_CODE = 130;
    /**
     * Counts back presses toward the double-press exit. It is static, so every instance shares it.
     * It returns to 0 on the second press or when the delayed RESET_TIMES message arrives.
     */
    private static int keyBackDownTimes;
    /**
     * Request code for the storage permission that downloadAPK asks for. A grant under this code
     * resumes the update download through initDownManager.
     */
    public final int PERMISSION_CODE            = 42043;
    private CustomViewPager      mMainVp;
    private ViewGroup mMainHome;
    private ViewGroup mMainPaiKe;
    private ImageView          mIv_home;
    private ImageView          mIv_user;
    private ImageView          mIv_paike;
    /**
     * Set by initDownManager. If the activity was recreated after a download was enqueued, the
     * receiver fetches it again on demand.
     */
    private DownloadManager manager;
    /**
     * Cleared at the start of each checkAppVersion and filled in checkVersionInfo. The dialog,
     * downloadAPK and the storage-permission result all read it, and they do nothing when it is
     * null.
     */
    private VersionBean      mVersionBean;
    /**
     * Together with mFileName, this is saved by applyInstallCheck so the install can resume after
     * a permission grant or a return from the unknown-sources settings screen.
     */
    private Uri mUri;
    private String                 mFileName;
    private List<BaseFragment> fragments;
    /**
     * The fragment picked by the last selectBottomBarItem call. onActivityResult forwards request
     * 1012 to it.
     */
    private BaseFragment fragment=null;
    private MainFragmentPagerAdapter adapter;
    /**
     * Serves as the Message.what code for resetting the back-press count; MyHandler compares
     * against it.
     */
    private static int RESET_TIMES = 5;
    private FrameLayout mFLayout;
    private int currentHeight;
    /**
     * Time of the last home refresh triggered by a tap. It limits refreshes to one every 2000 ms.
     */
    private long frontClickTime;
    /**
     * MyHandler holds the activity only weakly. The same handler also runs the delayed start-up
     * tasks, and onDestroy drops all of its callbacks.
     */
    private Handler mHandler = new MyHandler(this);
    /**
     * Registered in onCreate and unregistered in onDestroy only when non-null.
     */
    private NanduBroadcastReceiver nandubroadcastReceiver=null;
    /**
     * A non-static inner class, so it reads activity fields such as manager and mDownloadUtil
     * directly.
     */
    private class NanduBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while the activity is finishing are ignored, so no UI or
            // download work starts during teardown.
            if (intent != null && !isFinishing())
            {
                String action = intent.getAction();
                LogCat.i(TAG,"onReceive:"+action);
                // A login runs onLoginOrLogout(true), which fetches init data again and may move
                // back to the home tab.
                if ("action_video_broad_cast_login_success".equals(action)) { // 登录成功
                    onLoginOrLogout(true);
                } else if ("action_video_broad_cast_logout".equals(action)) { // 登出
                    onLoginOrLogout(false);
                } else if ("action_video_push_count_update".equals(action)) {
                    onPushCountUpdate();
                } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                    LogCat.i(TAG, "checkNetworkState::" + NetWorkUtils.isWifi(getNanduApplication()));
                    if (!NetWorkUtils.isWifi(getNanduApplication())) {
                        LogCat.i(TAG, "非WIFI状态，不进行下载::");
                        if (mDownloadUtil != null) {
                            mDownloadUtil.pause();
                        }
                    }
                } else if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                    LogCat.i(TAG,"onReceive:ACTION_DOWNLOAD_COMPLETE:");
                    long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    long installId = SharedPreferencesUtils.getLong(MainActivity.this, "sp_key_install_id");
                    if (Build.VERSION.SDK_INT >= 11 && id == installId) {
                        // manager is assigned only in initDownManager. After a restart the stored
                        // id is still valid but the field is null, so the service is looked up
                        // again here.
                        if (manager == null) {
                            manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                        }
                        Uri uri = manager.getUriForDownloadedFile(id);
                        LogCat.i(TAG,"ACTION_DOWNLOAD_COMPLETE uri=" + uri + " fileName:" + SharedPreferencesUtils.getString(MainActivity.this, DownloadInfo.DOWNLOAD_FILENAME));
                        // The file name comes from preferences, written by initDownManager when
                        // the download was queued.
                        applyInstallCheck(uri, SharedPreferencesUtils.getString(MainActivity.this, DownloadInfo.DOWNLOAD_FILENAME));
                    }
                }
            }else
            {
                LogCat.i(TAG,"onReceive intent == null");
            }
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }
    /**
     * Disabling paging means pages change only through bottom-bar clicks, events and result
     * handling, never by swiping.
     */
    private void assignViews() {
        mMainVp = (CustomViewPager)findViewById(R.id.main_vp);
        mMainVp.setPagingEnabled(false);
        mMainHome = (ViewGroup)findViewById(R.id.main_home);
        mMainPaiKe = (ViewGroup)findViewById(R.id.main_paike);
        LinearLayout mMainUser = (LinearLayout)findViewById(R.id.main_user);
        mIv_home = (ImageView)mMainHome.findViewById(R.id.iv_home);
        mIv_paike = (ImageView)mMainPaiKe.findViewById(R.id.iv_paike);
        mIv_user = (ImageView)mMainUser.findViewById(R.id.iv_user);
        mMainHome.setOnClickListener(this);
        mMainUser.setOnClickListener(this);
        mMainPaiKe.setOnClickListener(this);
        mIv_home.setSelected(true);
        // The home item's tag records tab state. It is "" here and after a tap on the user tab,
        // "MainPage" once another tab is selected, and "MainHome_Refresh" after a login or logout.
        mMainHome.setTag("");
        mFLayout = (FrameLayout)findViewById(R.id.main_fl);
        // The height is read in a posted runnable, after the first layout pass. Until then
        // initHeight stays 0 and the layout listener returns early.
        mFLayout.post(new Runnable() {
            @Override
            public void run() {
                initHeight = mFLayout.getHeight();
            }
        });
        // Compares each new height with the previous one: a shrink sets status -1 and growth sets
        // 1. For example, 1920 then 1800 gives -1, and the baseline becomes 1800.
        mFLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (initHeight == 0)
                    return;
                currentHeight = mFLayout.getHeight();
                if (initHeight > currentHeight) {
                    status = -1;
                    // firstFlag keeps only the direction of the very first change. Later changes
                    // never overwrite it.
                    if (firstFlag == 0) {
                        firstFlag = -1;
                    }
                } else if (initHeight < currentHeight) {
                    status = 1;
                    if (firstFlag == 0) {
                        firstFlag = 1;
                    }
                } else {
                    status = 0;
                }
                // A layout with no height change leaves Constants.isChangeNavigationBarStatus at
                // its last non-zero value.
                if (status != 0)
                Constants.isChangeNavigationBarStatus = status;
                // Moving the baseline makes each comparison relative to the previous layout rather
                // than to the first one.
                initHeight = currentHeight;
            }
        });
    }
    @Override
    protected void initView() {
        // Order matters: initViewPagerData uses mMainVp and mMainPaiKe, which assignViews looks
        // up.
        assignViews();
        initViewPagerData();
    }
    @Override
    public void onNewIntent(Intent intent) {
        String tp = intent.getStringExtra("type");
        String id = intent.getStringExtra("docid");
        String uid = intent.getStringExtra("uid");
        String title = intent.getStringExtra("title");
        String link = intent.getStringExtra("url");
        boolean nc = intent.getBooleanExtra("nc",false);
        LogCat.i(TAG,"onNewIntent:"+intent.getStringExtra("type"));
        if (tp != null && id != null){
            AppUtils.startPushActivity(context,tp,id,link,uid,title,nc);
        }
    }
    /**
     * Static init data. It is set from the initInfo response and cleared on logout, on a
     * CLEAR_TYPE event and in onDestroy.
     */
    public static InfoInitBean initBean;
    /**
     * Assigned only by downloadAPK with backDownload true. The connectivity receiver pauses it
     * when the connection is not Wi-Fi.
     */
    private DownloadUtil mDownloadUtil;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The theme is applied before super.onCreate so that the window and the views created
            // afterward pick it up.
            setTheme(ThemeConstant.THEME_STYLE);
            super.onCreate(savedInstanceState);
            // A snapshot of the login state. onResume and onPause refresh it.
            isRefreshState = getNanduApplication().isLogined();
            LogCat.i(TAG,"onCreate:"+getIntent().getData()+" defaultMenuTab:"+defaultMenuTab);
            // The licence is set on the SDK before UGCKit.init runs on the next step.
            TXUGCBase.getInstance().setLicence(this, Constants.licenceUrl, Constants.licenseKey);
            //初始化
            UGCKit.init(this);
            // This inner try keeps a malformed push intent from skipping the receiver registration
            // and the scheduled start-up tasks below it.
            try {
                boolean nc = getIntent().getBooleanExtra("nc", false);
                String tp = getIntent().getStringExtra("type");
                if (tp != null) {
                    String id = getIntent().getStringExtra("docid");
                    String uid = getIntent().getStringExtra("uid");
                    String title = getIntent().getStringExtra("title");
                    String link = getIntent().getStringExtra("url");
                    // Accepts a payload that has only a url and no docid. When uid is missing,
                    // docid stands in for it.
                    if (tp != null && (id != null || link != null)) {
                        // 处理从推送跳转过来的消息
                        AppUtils.startPushActivity(context, tp, id, link, uid == null ? id : uid, title, nc);
                    }
                    LogCat.i(TAG,"推送:"+getIntent().getStringExtra("type"));
                    // Lowers the stored push count by one and clamps it at zero. For example, a
                    // stored 0 becomes -1 and is saved as 0.
                    int count = SharedPreferencesUtils.getInt(this, "sp_key_push_count") - 1;
                    SharedPreferencesUtils.saveInt(this, "sp_key_push_count", (count < 0 ? 0 : count));
                    Intent intent = new Intent();
                    intent.setAction("action_video_push_count_update");
                    // This broadcast reaches this activity's own receiver, which hands it to
                    // onPushCountUpdate.
                    sendBroadcast(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The check avoids registering twice; EventBus throws if the same subscriber registers
            // again.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            nandubroadcastReceiver=new NanduBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_video_broad_cast_login_success");
            filter.addAction("action_video_broad_cast_logout");
            filter.addAction("action_video_push_count_update");
            filter.addAction("action_video_broad_cast_discovery");
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");//添加WiFi网络切换事件监听
            filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);//添加下载完成事件监听
            // The filter covers login, logout, push-count, discovery, connectivity and
            // download-complete actions. The receiver has no branch for the discovery action.
            registerReceiver(nandubroadcastReceiver, filter);
            // Posting initApp with a 10 ms delay makes it run on a later main-loop pass, after
            // onCreate has returned.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initApp();
                }
            }, 10);
            // After 5 s: if no push id is known yet, it is restored from preferences; otherwise
            // the current id and source are saved. The device is registered in both cases.
            // onDestroy cancels this task if it has not run yet.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (StringUtil.isBlank(Constants.PUSHID)) {
                        setSharedPushId();
                    } else {
                        SharedPreferencesUtils.saveString(getApplicationContext(), "NANDU_PUSH_TOKEN", Constants.PUSHID);
                        SharedPreferencesUtils.saveString(getApplicationContext(), "NANDU_PUSH_SRC", Constants.PUSHSRC);
                    }
                    DeviceUtils.registerDevices(getApplicationContext());
                }
            }, 5000);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * initHeight 0 means "not measured yet". The layout listener skips all work until the posted
     * runnable fills it in.
     */
    private int initHeight = 0;
    private int firstFlag = 0;
    private int status = 0;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i(TAG,"onConfigurationChanged.screenHeightDp:" + newConfig.screenHeightDp + ", newConfig.screenWidthDp" + newConfig.screenWidthDp);
    }

    /**
     * A blank stored token leaves Constants untouched. The source falls back to the default
     * literal when none was stored.
     */
    public void setSharedPushId() {
        String token = SharedPreferencesUtils.getString(getApplicationContext(),"NANDU_PUSH_TOKEN");
        String src = SharedPreferencesUtils.getString(getApplicationContext(),"NANDU_PUSH_SRC", "GETUI");
        if (!StringUtil.isBlank(token)) {
            Constants.PUSHID = token;
            Constants.PUSHSRC = src;
        }
    }
    /**
     * Runs in a fixed order: Wi-Fi autoplay flag, notification check, image library start-up,
     * location, push toggle, init data, then the version check. Fresco is initialized here, on the
     * deferred pass, rather than in onCreate.
     */
    private void initApp(){
        Constants.AUTO_WIFI_PLAY=getNanduApplication().getAutoWifiStatus();
        NotificationsUtils.checkNotifications(this);
        Fresco.initialize(getApplicationContext());
        initLocation();
        startPushService();
        // The first argument (isRefresh) is only logged. isLoadNetData true makes the response
        // handler reset defaultMenuTab to 0 and show the privacy popup.
        initInfo(false, true);
        checkAppVersion();//app版本升级检测提示
        LogCat.i(TAG,"initApp END");
    }
    //初始化百度定位参数信息
    private int failCount = 0;
    private void initLocation() {
        BaiduMapUtilByRacer.locateByBaiduMap(context, 3000, new BaiduMapUtilByRacer.LocateListener() {
            @Override
            public void onLocating() {

            }

            @Override
            public void onLocateSucceed(LocationBean locationBean) {
                LogCat.i(TAG,"onLocateSucceed:"+locationBean.getLatitude()+" lng="+locationBean.getLongitude()+" cityName="+locationBean.getCity());
                // Fields are read from a clone, not from the bean passed to the callback.
                LocationBean location = (LocationBean) locationBean.clone();
                Constants.longitude = location.longitude;
                Constants.latitude = location.latitude;
                // Removes that suffix character from the city name before storing it in Constants.
                Constants.cityName = location.getCity().replace("市","");
            }

            @Override
            public void onLocateFiled() {
                LogCat.i(TAG,"onLocateFiled");
                // The check runs before the increment, so failures 1 to 3 only count up. The stop
                // call first happens on the fourth failure, when failCount is already 3, and again
                // on each later one.
                if (failCount > 2) {
                    //定位失败超过三次后取消定位
                    BaiduMapUtilByRacer.stopAndDestroyLocate();
                }
                failCount++;
            }
        });
    }

    @Override
    public void OnLog(int level, String tag, String s) {
        // Maps SDK levels 1 to 4 onto debug, info, warn and error. Any other level is logged as
        // debug.
        switch (level) {
            case 1:
                Log.d(tag,s);
                break;
            case 2:
                Log.i(tag,s);
                break;
            case 3:
                Log.w(tag,s);
                break;
            case 4:
                Log.e(tag,s);
                break;
            default:
                Log.d(tag,s);
                break;
        }
    }
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    /**
     * Only written here, in onCreate, onResume and onPause.
     */
    boolean isRefreshState = false;
    @Override
    public void onResume() {
        super.onResume();
        isRefreshState = getNanduApplication().isLogined();
    }
    @Override
    protected boolean enableSliding() {
        return false;
    }
    @Override
    public void onPause() {
        super.onPause();
        isRefreshState = getNanduApplication().isLogined();
    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        //只在记录应用状态的操作中有用，这里暂时没用到
        super.onRestoreInstanceState(savedInstanceState);
    }
    @Override
    public void onClick(View v) {
        // Once any bottom item has been tapped, hasClick stops initViewPagerData from applying
        // defaultMenuTab.
        hasClick = true;
        switch (v.getId()) {
            case R.id.main_home:
                LogCat.i(TAG,"onClick=surface_container Single");
                mMainVp.setCurrentItem(CHOOSE_HOME);
                long currentTimeMillis = System.currentTimeMillis();
                // frontPosition still holds the tab from before this tap, so only a repeat tap on
                // home refreshes it, and at most once every 2 s. Example: last refresh at 10,000
                // ms; a tap at 11,500 gives a gap of 1,500, so no refresh; a tap at 12,100
                // refreshes.
                if (frontPosition == 0 && (frontClickTime == 0 || currentTimeMillis - frontClickTime > 2000)) {
                    frontClickTime = currentTimeMillis;
                    try {
                        ((HomeFragment)adapter.getItem(CHOOSE_HOME)).refreshData(1);
                    } catch (Exception e) {
                        // If fetching or casting the home fragment throws, the adapter is told to
                        // refresh its pages instead.
                        adapter.notifyDataSetChanged();
                    }
                }
                selectBottomBarItem(CHOOSE_HOME);
                break;
            case R.id.main_paike:
                // This tab never changes the pager page. It starts login, the recording screen
                // (isProcamera == 1) or the registration screen. Only frontPosition is set to the
                // middle index.
                if (!getNanduApplication().isLogined()) {
                    AppUtils.startLogin(MainActivity.this, REQUEST_PAIKE_LOGIN,true);
                    return;
                }
                if (getNanduApplication().isProcamera()==1) {
                    AppUtils.startVideoRecordActivity(MainActivity.this);
                } else {
                    AppUtils.startRegisterPaiKe(MainActivity.this, REQUEST_PROCAMERA_LOGIN);
                }
                frontPosition = CHOOSE_PAIKE;
                break;
            case R.id.main_user:
                // Without a login, onActivityResult under REQUEST_USERSPACE_LOGIN decides the tab
                // once the login screen returns.
                if (!getNanduApplication().isLogined()) {
                    AppUtils.startLogin(MainActivity.this, REQUEST_USERSPACE_LOGIN,true);
                    return;
                }
                LogCat.i(TAG, "已登陆");
                mMainHome.setTag("");
                selectBottomBarItem(CHOOSE_USER);
                mMainVp.setCurrentItem(CHOOSE_USER);
                break;
        }
    }
    /**
     * Positions at or above the fragment count are ignored. On an actual change, a home fragment
     * being left stops its video (onResetVideo), and a home fragment being entered restores it.
     * Callers can rely on frontPosition being updated at the end.
     */
    private void selectBottomBarItem(int position) {
        LogCat.i(TAG,"selectBottomBarItem position:"+position+" frontPosition:"+frontPosition);
        if (position >= fragments.size()) {
            return;
        }
        if (frontPosition != position) {
            Fragment vbaseFragment = fragments.get(frontPosition);
            if (vbaseFragment != null && vbaseFragment instanceof HomeFragment) {
                ((HomeFragment)vbaseFragment).onResetVideo();
            }
            Fragment vbaseFragment1 = fragments.get(position);
            if (vbaseFragment1 != null && vbaseFragment1 instanceof HomeFragment) {
                ((HomeFragment)vbaseFragment1).onRestore();
            }
        }
        fragment = fragments.get(position);
        // Only the home and user icons are reset. The middle icon is set each time that tab is
        // selected but is not cleared here.
        clearBottomBarAllStatus();
        LogCat.i(TAG,"selectBottomBarItem:"+position);
        switch (position) {
            case CHOOSE_HOME:
                mIv_home.setImageResource(R.drawable.nv_tab_home_on);
                break;
            case CHOOSE_PAIKE:
                // The home item's tag marks that a tab other than home was selected.
                mMainHome.setTag("MainPage");
                mIv_paike.setImageResource(R.drawable.nv_tab_camera);
                break;
            case CHOOSE_USER:
                mMainHome.setTag("MainPage");
                mIv_user.setImageResource(R.drawable.nv_tab_user_on);
                break;
        }
        frontPosition = position;
    }
    private void clearBottomBarAllStatus() {
        mIv_home.setImageResource(R.drawable.nv_tab_home);
        mIv_user.setImageResource(R.drawable.nv_tab_user);
    }
    /**
     * Turns push delivery on or off to match the stored preference, then writes the same value
     * back to the application.
     */
    private void startPushService() {
        boolean article = getNanduApplication().getArticlePushStatus();
        LogCat.i(TAG,"startPushService acceptArticlePush = " + article+":"+Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID));
        if (article) {
            PushManager.getInstance().turnOnPush(this);
            ((NanDuApplication) getApplication()).setArticlePushStatus(true);
        } else {
            PushManager.getInstance().turnOffPush(this);
            ((NanDuApplication) getApplication()).setArticlePushStatus(false);
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    public void finish() {
        super.finish();
    }
    @Override
    protected void onDestroy() {
        // Teardown order: unregister EventBus, drop pending handler tasks (initApp, device
        // registration, back-press reset), unregister the receiver, close the DB, clear session
        // cookies, stop the image cache, clear the shared maps and initBean, and finally call
        // super.
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
        if (nandubroadcastReceiver != null) {
            unregisterReceiver(nandubroadcastReceiver);
        }
        if (NanDuApplication.application != null
                && NanDuApplication.application.DBManagerInstance != null) {
            NanDuApplication.application.DBManagerInstance.closeDB();
            NanDuApplication.application.DBManagerInstance =null;
        }

        // createInstance is called first so that getInstance a few lines later has an instance to
        // return.
        CookieSyncManager.createInstance(getNanduApplication()).startSync();
        CookieManager.getInstance().removeSessionCookie();
        CookieSyncManager.getInstance().sync();

        ImageDownloadCache.getInstance().quit();
        // These static maps outlive the activity, so they are cleared here so that they start
        // empty the next time.
        Constants.praiseMaps.clear();
        Constants.followMaps.clear();
        Constants.commentZans.clear();
        initBean = null;
        LogCat.i(TAG,"=====================================================================================================================onDestroy");
        super.onDestroy();
    }
    /**
     * Index of the last selected tab. It is read by selectBottomBarItem, by the home refresh
     * check, and by initInfo when refreshing after login.
     */
    private int frontPosition = 0;
    //连按两次返回键退出，5秒后重置计数
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogCat.i(TAG,"onKeyDown()1");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
                keyBackDownTimes++;
                if (keyBackDownTimes == 1) {
                    Toast.makeText(getApplicationContext(), R.string.str_finish_if_try_again, Toast.LENGTH_SHORT).show();
                    mHandler.sendEmptyMessageDelayed(RESET_TIMES, 5 * 1000);
                } else {
                    keyBackDownTimes = 0;
                    finish();
                }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array (for example a cancelled request) returns early. Only the first
        // entry is checked.
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        int permissionCheck = grantResults[0];
        LogCat.i(TAG,"onRequestPermissionsResult requestCode=" + requestCode + " grantResults[0]=" + permissionCheck);
        switch (requestCode) {
            case CAMERA_REQUEST_CODE:
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.str_camera_can_not_use, Toast.LENGTH_LONG).show();
                }
                break;
            case PERMISSION_CODE:
                // Resumes the update download after the storage grant, but only if the version
                // info is still held. This always uses the DownloadManager path.
                if (permissionCheck == PackageManager.PERMISSION_GRANTED && mVersionBean != null) {
                    initDownManager(mVersionBean.url, mVersionBean.version + "_" + mVersionBean.versionInt);
                }
                break;
            case REQUEST_INSTALL_PACKAGE:
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    AppUtils.installApkNew(getApplicationContext(), mUri, mFileName);
                } else {
                    // When the install permission is denied, the unknown-sources settings page for
                    // this package opens. Coming back with RESULT_OK under the same code installs
                    // from the saved mUri and mFileName.
                    Uri packageURI = Uri.parse("package:" + getPackageName());
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    startActivityForResult(intent, REQUEST_INSTALL_PACKAGE);
                }
                break;
        }
    }
    /**
     * Queues the APK in the system DownloadManager under public Downloads. Any file already at
     * that path is deleted first.
     */
    private void initDownManager(String apkUrl, String version) {
        manager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(apkUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        String downloadFileName = DownloadUtil.getDownLoadFileName(apkUrl, version);
        LogCat.i(TAG,"initDownManager::" + apkUrl + "  name=" + downloadFileName);
        File apkFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + downloadFileName);
        if (apkFile.exists()) {
            apkFile.delete();
        }
        // Both mobile and Wi-Fi networks are allowed, so this path does not wait for Wi-Fi.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.allowScanningByMediaScanner();
        //在通知栏显示下载
        if (Build.VERSION.SDK_INT >= 11) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        }
        request.setVisibleInDownloadsUi(true);
        request.setTitle(getString(R.string.app_name));
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadFileName);
        // The enqueue id is saved in preferences rather than only in a field, so the completion
        // broadcast can still be matched after the activity is recreated.
        SharedPreferencesUtils.saveLong(this, "sp_key_install_id", manager.enqueue(request));
        SharedPreferencesUtils.saveString(this, DownloadInfo.DOWNLOAD_FILENAME, downloadFileName);
    }
    /**
     * A login fetches init data with isLoadNetData false, so defaultMenuTab follows frontPosition.
     * A logout clears initBean and Constants.like. isResetHome requires a logged-out state, so
     * only a logout can move back to home.
     */
    private void onLoginOrLogout(boolean isLogin) {
        if (isLogin) {
            initInfo(true, false);
        } else {
            initBean = null;
            Constants.like = null;
        }
        mMainHome.setTag("MainHome_Refresh");
        if (isResetHome()) {
            selectBottomBarItem(CHOOSE_HOME);
            mMainVp.setCurrentItem(CHOOSE_HOME);
        }
        // Subscribers get a follow-update event after both login and logout.
        EventBus.getDefault().post(new SubscribeEvent(SubscribeEvent.FOLLOW_UPDATE_TYPE));
    }
    /**
     * Runs on the main thread. OPEN_TAB and OPEN_PAGE are handled the same way. An out-of-range
     * event.index still reaches the pager, but selectBottomBarItem ignores it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MainEvent event) {
        int flag = event.getFlag();
        LogCat.i("onEventMainThread","======onEventMainThread flag:"+flag);
        if (flag == MainEvent.OPEN_TAB) {
            mMainVp.setCurrentItem(event.index);
            selectBottomBarItem(event.index);
            frontPosition = event.index;
        }else if(flag == MainEvent.OPEN_PAGE){
            mMainVp.setCurrentItem(event.index);
            selectBottomBarItem(event.index);
            frontPosition = event.index;
        }else if(flag == MainEvent.CHOOSE_TYPE){
            selectBottomBarItem(CHOOSE_HOME);
            mMainVp.setCurrentItem(CHOOSE_HOME);
        }else if(flag == MainEvent.CLEAR_TYPE){
            initBean = null;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogCat.i(TAG,"onActivityrequest Code:"+requestCode +"------onActivityresultCode:"+resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // From the user-space login: a non-cancelled result with an active login opens the user
        // tab; anything else falls back to home.
        if (requestCode == REQUEST_USERSPACE_LOGIN) {
            try {
                if (resultCode != RESULT_CANCELED && getNanduApplication().isLogined()) {
                    selectBottomBarItem(CHOOSE_USER);
                    mMainVp.setCurrentItem(CHOOSE_USER);
                } else {
                    selectBottomBarItem(CHOOSE_HOME);
                    mMainVp.setCurrentItem(CHOOSE_HOME);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_PAIKE_LOGIN || requestCode == REQUEST_PROCAMERA_LOGIN) {
            //判断是否需要重置到首页页卡
            try {
                // After a login or registration returns, the isProcamera check runs again. If it
                // is still not 1, registration opens again under REQUEST_PROCAMERA_LOGIN, and this
                // branch repeats.
                if (resultCode != RESULT_CANCELED && getNanduApplication().isLogined()) {
                    if (getNanduApplication().isProcamera()==1) {
                        AppUtils.startVideoRecordActivity(MainActivity.this);
                    } else {
                        AppUtils.startRegisterPaiKe(MainActivity.this, REQUEST_PROCAMERA_LOGIN);
                    }
                } else {
                    selectBottomBarItem(CHOOSE_HOME);
                    mMainVp.setCurrentItem(CHOOSE_HOME);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_ACTIVITY_LOGIN) {
            try {
                if (isResetHome() && resultCode == RESULT_OK) {
                    selectBottomBarItem(CHOOSE_HOME);
                    mMainVp.setCurrentItem(CHOOSE_HOME);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1012) {
            try {
                // Forwarded to the last selected fragment. Any exception, including a null
                // fragment, is caught and only printed.
                fragment.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (REQUEST_INSTALL_PACKAGE == requestCode && resultCode == RESULT_OK) {
            // Coming back from the unknown-sources settings with RESULT_OK installs the APK saved
            // by applyInstallCheck.
            AppUtils.installApkNew(getApplicationContext(), mUri, mFileName);
        }
    }
    private boolean hasClick = false;
    /**
     * True only when the pager shows the user or middle page and nobody is logged in.
     */
    private boolean isResetHome() {
        return (mMainVp.getCurrentItem() == CHOOSE_USER || mMainVp.getCurrentItem() == CHOOSE_PAIKE) && !getNanduApplication().isLogined();
    }
    private void checkAppVersion() {
        LogCat.i(TAG, "checkAppVersion");
        try {
            mVersionBean = null;
            long time = SharedPreferencesUtils.getLong(getApplicationContext(), "sp_key_check_version_time");
            int isMustUpdate = SharedPreferencesUtils.getInt(getApplicationContext(), "sp_key_must_update_state");
            long nowTime = System.currentTimeMillis();
            // Checks when no check time is stored (0), when the last update was flagged as
            // required, or when more than 60,000 ms have passed. Example: last check at 100,000
            // and now 150,000 gives 50,000, so no check unless update is required.
            if (time == 0 || isMustUpdate == 1 || nowTime - time > 60000) {
                LogCat.i(TAG, "loadVersionInfo");
                NanduClient.post("https://api.video.example/app.php?m=Init&a=version", new FormBody.Builder(), new okhttp3.Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The OkHttp callback runs off the main thread. If the activity is
                        // finishing, the body is closed and nothing else happens.
                        if (isFinishing()) {
                            response.body().close();
                            return;
                        }
                        final String versionJson=new String(response.body().bytes(),"utf-8");
                        if (versionJson != null && versionJson.length() > 0) {
                            // The dialog work is moved to the UI thread because checkVersionInfo
                            // shows a dialog.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    checkVersionInfo(versionJson);
                                }
                            });
                        }
                    }

                    // Failures are silent and nothing retries; the next check happens on a later
                    // initApp.
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }
                });
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * A server versionInt above the installed versionCode stores the required-update flag,
     * description and URL, shows the dialog, and records the check time. Otherwise the download
     * record is cleared and the time is not saved, so a stored time of 0 keeps the next launch
     * checking.
     */
    private void checkVersionInfo(String versionJson) {
        LogCat.i(TAG, "versionJson = " + versionJson);
        long nowTime = System.currentTimeMillis();
        mVersionBean = VersionBean.getBean(versionJson);
        if (mVersionBean != null) {
            PackageInfo pi = null;
            try {
                PackageManager pm = getPackageManager();
                pi = pm.getPackageInfo(getPackageName(), 0);
                int curVersionCode = pi.versionCode;
                int newVersionCode = mVersionBean.versionInt;
                if (newVersionCode > curVersionCode) {
                    String downLoadFileName = DownloadUtil.getDownLoadFileName(mVersionBean.url, mVersionBean.version + "_" + newVersionCode);
                    LogCat.i(TAG, "checkVersionInfo url::" + mVersionBean.url + "  name=" + downLoadFileName);
                    File apkFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + downLoadFileName);
                    String lastFileName = SharedPreferencesUtils.getString(MainActivity.this, DownloadInfo.DOWNLOAD_FILENAME);
                    // The server description uses '|' as a line break. For example, "A|B" becomes
                    // "A", a newline, then "B".
                    String message = mVersionBean.desc.replace("|", "\n");
                    String url = mVersionBean.url;
                    SharedPreferencesUtils.saveInt(getApplicationContext(), "sp_key_must_update_state", mVersionBean.mustUpdate);
                    SharedPreferencesUtils.saveString(getApplicationContext(), "sp_key_check_version_desc", message);
                    SharedPreferencesUtils.saveString(getApplicationContext(), "sp_key_apk_download_url", url);
                    showNewVersionDialog(message);
                    SharedPreferencesUtils.saveLong(getApplicationContext(), "sp_key_check_version_time", nowTime);
                } else {
                    SharedPreferencesUtils.cleanDownloadRecord(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Dims the activity window to alpha 0.6 while the dialog is up. A button click or a cancel
     * sets it back to 1.
     */
    private void showNewVersionDialog(String message) {
        if (mVersionBean == null) {
            return;
        }
        final NewVersionDialog newVd = new NewVersionDialog(this, R.style.FullScreenDialog, mVersionBean.mustUpdate);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // Confirm starts the DownloadManager path (backDownload false). Any other button
                // only logs.
                if (id == R.id.show_version_btn_confirm) {
                    LogCat.i(TAG, "showNewVersionDialog::onClick　show_version_btn_confirm");
                    downloadAPK(false);
                } else {
                    LogCat.i(TAG, "checkNetworkState::" + NetWorkUtils.isWifi(getNanduApplication()));
                    LogCat.i(TAG, "非WIFI状态或非自动下载状态，不进行下载::");
                }
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.alpha = 1f;
                getWindow().setAttributes(attributes);
                // A required-update dialog (mustUpdate 1) stays open after the button click.
                if (mVersionBean.mustUpdate != 1) {
                    newVd.dismiss();
                }
            }
        };
        newVd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.alpha = 1f;
                getWindow().setAttributes(attributes);
            }
        });
        newVd.setSubViewOnClickListener(listener);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.alpha = 0.6f;
        getWindow().setAttributes(attributes);
        newVd.setData(null, mVersionBean.version, message);
        WindowManager.LayoutParams newVdLayoutParams = newVd.getWindow().getAttributes();
        // Zero offsets with centre gravity put the dialog in the middle of the screen before it is
        // shown.
        newVdLayoutParams.x = 0; // 新位置X坐标
        newVdLayoutParams.y = 0; // 新位置Y坐标
        newVdLayoutParams.gravity = Gravity.CENTER;
        newVd.onWindowAttributesChanged(newVdLayoutParams);
        newVd.show();
    }
    /**
     * Total size from downloadStart, used as the divisor for the logged percentage. For example,
     * 500 of 2000 gives 25%.
     */
    private long max;
    /**
     * The storage permission comes first. If it is missing, the request is sent and this returns,
     * and the PERMISSION_CODE result later continues through initDownManager. With permission,
     * false uses DownloadManager and true uses DownloadUtil, which ends in installApkDialog.
     */
    private void downloadAPK(boolean backDownload) {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LogCat.i(TAG, "downloadAPK::" + permissionCheck + " backDownload:" + backDownload);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_CODE);
            LogCat.i(TAG, "downloadAPK:: permissionCheck != PackageManager.PERMISSION_GRANTED ,return");
            return;
        }

        if (!backDownload) {
            initDownManager(mVersionBean.url, mVersionBean.version + "_" + mVersionBean.versionInt);
        } else {
            String downLoadFileName = DownloadUtil.getDownLoadFileName(mVersionBean.url, mVersionBean.version + "_" + mVersionBean.versionInt);
            LogCat.i(TAG, "downloadAPK url::" + mVersionBean.url + "  name=" + downLoadFileName);
            mDownloadUtil = new DownloadUtil(1, Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/", downLoadFileName, mVersionBean.url, this);
            mDownloadUtil.setOnDownloadListener(new DownloadUtil.OnDownloadListener() {
                @Override
                public void downloadStart(long fileSize) {
                    LogCat.i(TAG, "fileSize::" + fileSize);
                    max = fileSize;
                }

                @Override
                public void downloadProgress(long currentDownloaded) {
                    LogCat.i(TAG, "downloadProgress Compelete::" + currentDownloaded + "  " + currentDownloaded * 100 / max + "%");
                }

                @Override
                public void downloadEnd(String filePath) {
                    // No Uri is available on this path. The local file path goes in the file-name
                    // slot instead.
                    installApkDialog(null, filePath);
                    LogCat.i(TAG, "downloadEnd");
                }
            });
            mDownloadUtil.start();
        }
    }
    /**
     * Saves the uri and file name first, so the permission and settings round-trips can install
     * later. From Android O on, installing needs the package's permission to request installs;
     * below O it installs at once.
     */
    private void applyInstallCheck(Uri uri, String fileName) {
        mUri = uri;
        mFileName = fileName;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //判断是否有这个权限 true有 false没有
            boolean canRequestPackageInstalls = getPackageManager().canRequestPackageInstalls();
            if (!canRequestPackageInstalls) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, REQUEST_INSTALL_PACKAGE);
            } else {
                AppUtils.installApkNew(getApplicationContext(), uri, fileName);
            }
        } else {
            AppUtils.installApkNew(getApplicationContext(), uri, fileName);
        }
    }
    /**
     * OK runs the same install check as a DownloadManager completion. Cancel only records the
     * current time under CHECK_VERSION_WARM_TIME.
     */
    private void installApkDialog(final Uri uri, final String fileName) {
        DialogUtils.showMessageOKCancel(this, getResources().getString(R.string.str_download_wifi_finish), getResources().getString(R.string.str_download_wifi_ok), getResources().getString(R.string.str_download_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogCat.i(TAG, "installApkDialog OK");
                        applyInstallCheck(uri, fileName);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogCat.i(TAG, "installApkDialog CANCEL");
                        SharedPreferencesUtils.saveLong(getApplicationContext(), "CHECK_VERSION_WARM_TIME", System.currentTimeMillis());
                    }
                });
    }
    /**
     * Posts the user token to the init endpoint. The result is parsed into the static initBean on
     * the OkHttp thread, then applied on the UI thread. Failures are ignored.
     */
    private void initInfo(boolean isRefresh, final boolean isLoadNetData) {
        FormBody.Builder params=new FormBody.Builder();
        String token=getNanduApplication().getUserToken();
        params.add("token",token);
        LogCat.i(TAG, "loadInitData :https://api.video.example/app.php?m=Init&a=index isRefresh:" + isRefresh + " params = " + params.toString());
        NanduClient.post("https://api.video.example/app.php?m=Init&a=index", params, new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (isFinishing()) {
                    response.body().close();
                    return;
                }
                String result=new String(response.body().bytes(),"utf-8");
                LogCat.i(TAG, "initInfo onSuccess:" + result);
                initBean = InfoInitBean.getBean(result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null initBean stores false for both the analytics and track flags
                        // before their tracers start.
                        SharedPreferencesUtils.saveBoolean(MainActivity.this, "sp_key_baddu_anylysis", initBean!=null&&initBean.baiduStatistics != 0);
                        getNanduApplication().initBaiduAutoTrace();
                        SharedPreferencesUtils.saveBoolean(MainActivity.this, "sp_key_track", initBean!=null&&initBean.isTrack != 0);
                        getNanduApplication().initTrace();
                        // At start-up the default tab resets to home and the privacy popup shows.
                        // After a login refresh, defaultMenuTab follows the current tab.
                        if (isLoadNetData){
                            defaultMenuTab=0;
                            AppUtils.popupPrivate(MainActivity.this);
                        }else {
                            defaultMenuTab = frontPosition;
                        }
                        LogCat.i(TAG,"defaultMenuTab setCurrentItem()"+defaultMenuTab);
                    }
                });
            }
            @Override
            public void onFailure(Call call, IOException e) {
            }
        });
    }
    /**
     * Reads the starting tab from the intent (home if the extra is absent), builds the fragments
     * in CHOOSE_* order, and installs the adapter. Any exception is printed and swallowed.
     */
    private void initViewPagerData() {
        try {
            if (getIntent()!= null) {
                defaultMenuTab = getIntent().getIntExtra("defaultMenuTab", CHOOSE_HOME);
            }
            fragments = new ArrayList<>();
            HomeFragment mFragment=HomeFragment.newInstance();
            fragments.add(mFragment);
            BaseFragment fragment = new BaseFragment();
            fragment.setEName("pakeFragment");
            fragments.add(fragment);
            UserSpaceFragment userFragment=UserSpaceFragment.newInstance();
            fragments.add(userFragment);
            adapter = new MainFragmentPagerAdapter(getSupportFragmentManager(), fragments);
            // Keeps one page on each side of the current page alive.
            mMainVp.setOffscreenPageLimit(1);
            mMainVp.setAdapter(adapter);
            LogCat.i(TAG,"initViewPagerData setCurrentItem()"+defaultMenuTab);
            // A middle-tab start goes through performClick, so it starts the login, recording or
            // registration flow rather than showing that page.
            if (!hasClick) {
                if (defaultMenuTab == CHOOSE_PAIKE) {
                    mMainPaiKe.performClick();
                } else {
                    mMainVp.setCurrentItem(defaultMenuTab);
                    selectBottomBarItem(defaultMenuTab);
                }
            }
            // Asks the utility for a non-light status bar on the window.
            DensityUtil.setFlymeLightStatusBar(getWindow(),false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private int defaultMenuTab=0;
    /**
     * Target of the push-count broadcast; it has no body.
     */
    private void onPushCountUpdate() {
    }
    @Override
    public boolean haveStausBar() {
        return true;
    }
    @Override
    public int getStausBarColor() {
        return Color.BLACK;
    }

    /**
     * Inner Handler that only resets the back-press count on RESET_TIMES. Once the weakly held
     * activity has been collected, messages are ignored.
     */
    private class MyHandler extends Handler {
        private WeakReference<MainActivity> activityWeakReference;

        public MyHandler(MainActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityWeakReference.get() != null) {
                // 超时未再次按返回键，重置计数
                if (msg.what == RESET_TIMES) {
                    keyBackDownTimes = 0;
                }
            }
        }
    }
}
