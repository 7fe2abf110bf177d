/*
 * Decides what to open at app launch and when to open it. With no deep-link authority in the
 * intent, it may show a startup ad, taken from a cached JSON file or fetched from the startup
 * endpoint, and that response also sets the app theme. A timer, onResume, the skip button or an ad
 * tap then leaves for MainActivity. With an authority, it opens the main screen at once and may
 * stack a video player or author page on top. On first run on API 23 and later, a permission
 * dialog takes the timer's place. The isStartMain flag is shared by the exits so startMain
 * launches at most once.
 */
package com.tallario.video.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.video.R;
import com.tallario.video.bean.AdBean;
import com.tallario.video.bean.HomeBeanSingle;
import com.tallario.video.constant.Constants;
import com.tallario.video.constant.ThemeConstant;
import com.tallario.video.tracking.TrackingManager;
import com.tallario.video.utils.GlideReques;
import com.tallario.video.utils.IOUtil;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.NanduClient;
import com.tallario.video.utils.NetWorkUtils;
import com.tallario.video.utils.SharedPreferencesUtils;
import com.tallario.video.utils.StringUtil;
import com.tallario.video.webview.jsBridge.activity.NdWebviewActivity;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Response;

/**
 * 启动页
 */
public class SplashActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "SplashActivity";
    private ImageView ivLogo;
    private ImageView ivBg;
    /**
     * Delay in milliseconds before leaving the splash. initView replaces the initial 5 with the
     * stored value, and an ad's show time overwrites it again.
     */
    private int sleep = 5;
    private Handler mHandler = new Handler();
    /**
     * Latest parsed ad, from the cache file or the network; showAdImage and startWebViewActivity
     * read it.
     */
    private AdBean ad;
    private LinearLayout skip;
    /**
     * Name of the cache file under APP_CACHE_PATH + DATA_PATH that holds the last startup response
     * body.
     */
    private String AD_HOME = "adhome.jason";
    /**
     * Set in onCreate; onResume measures elapsed time from here against sleep.
     */
    private long beginTime = 0;
    private ProgressBar progressBar_wait;
    private Bitmap bg = null;


    private boolean isAd = false;
    /**
     * While true, tapping the ad background does nothing. It is set when the ad request fails or
     * yields no ad, and again once an ad target is being opened.
     */
    private boolean skipAd = false;
    private String isShowAd = "0";
    /**
     * Guard read by startMain: once true, later calls return, so the timer, onResume, skip and ad
     * taps cannot each start MainActivity. Paths that fall back to the main screen reset it first.
     */
    private boolean isStartMain = false;

    @Override
    public void onResume() {
        super.onResume();
        LogCat.i(TAG, "onResume sleep:" + sleep + " System.currentTimeMillis()-beginTime:" + (System.currentTimeMillis() - beginTime));
        // On any resume where more than sleep ms have passed since onCreate, the main screen
        // starts directly; for example, with sleep 3000 and 4000 ms elapsed. The isStartMain guard
        // makes a timer that fires later return early.
        if ((System.currentTimeMillis() - beginTime) > sleep) {
            startMain();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected boolean enableSliding() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {
        progressBar_wait = (ProgressBar) findViewById(R.id.splash_pb_wait);

        // Reads the delay that showAdImage saved on an earlier launch, or 5 when none is stored.
        sleep = SharedPreferencesUtils.getInt(this, "sp_key_ad_id", 5);

        boolean isFirstRunPermission = SharedPreferencesUtils.getBoolean(this, "sp_key_first_run_permission", true);
        LogCat.i(TAG, "Oncreat() isFirstRunPermission:" + isFirstRunPermission);
        // This dialog branch runs only once, because the flag is saved as false when the user
        // confirms. No timer is posted in this branch; the next step comes from
        // onRequestPermissionsResult, onResume or the skip button.
        if (Build.VERSION.SDK_INT >= 23 && isFirstRunPermission) {
            // Raises a small stored delay, such as the default 5 ms, to 1500 ms; a larger stored
            // value such as an ad's 3000 ms stays.
            if (sleep < 100) {
                sleep = 1500;
            }
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); //获取LayoutInflater对象
            View view = inflater.inflate(R.layout.alert_permission, null);
            TextView permissionTextView = (TextView) view.findViewById(R.id.permission_content);
            permissionTextView.setLetterSpacing(0.1f);
            permissionTextView.setLineSpacing(4f, 1f);
            SpannableStringBuilder style;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                style = new SpannableStringBuilder(getResources().getString(R.string.str_permiss2));
            } else {
                style = new SpannableStringBuilder(getResources().getString(R.string.str_permiss));
            }

            // The highlighted spans are fixed character offsets into the string resource, so
            // changing the text of either resource means changing these ranges too. The third
            // range ends earlier when str_permiss2 is used.
            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.default_orange_font)), 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.default_orange_font)), 13, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.default_orange_font)), 18, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.default_orange_font)), 18, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            permissionTextView.setText(style);
            try {
                // The dialog cannot be cancelled, so the positive button is the only way out and
                // the permission request always follows it. Any failure building or showing it is
                // only logged.
                new AlertDialog.Builder(this).setCancelable(false).setView(view)
                        .setPositiveButton(R.string.activity_register_next, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LogCat.i(TAG, "申请权限B");
                                dialog.cancel();

                                //百度地图sdk
                                try {
                                    // A failure in map SDK setup is only logged, so the permission
                                    // request below still goes out.
                                    SDKInitializer.initialize(getNanduApplication());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                String[] strArry = new String[]{
                                        "android.permission.SYSTEM_ALERT_WINDOW",//设置
                                        "android.permission.WRITE_APN_SETTINGS",//设置
                                        Manifest.permission.ACCESS_COARSE_LOCATION,//地图
                                        "android.permission.SET_DEBUG_APP",//设置
                                        Manifest.permission.READ_EXTERNAL_STORAGE,//存储空间
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,//存储空间
                                        Manifest.permission.WRITE_SETTINGS,//修改设置
                                        "android.permission.READ_LOGS",
                                        "android.permission.MOUNT_UNMOUNT_FILESYSTEMS",
                                        "android.permission.READ_PHONE_STATE",//电话
                                        "android.permission.ACCESS_COARSE_LOCATION",//地图
                                        "android.permission.ACCESS_FINE_LOCATION",//地图
                                };
                                // Request code 151 is the one handled in
                                // onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(SplashActivity.this, strArry, 151);
                                // Saved right after requesting, so later launches take the timer
                                // branch even if the permissions were denied.
                                SharedPreferencesUtils.saveBoolean(SplashActivity.this, "sp_key_first_run_permission", false);
                            }
                        }).create().show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            LogCat.i(TAG, "MLinkstartMain!!sleep=" + sleep);
            // Normal path: leave for the main screen after sleep ms, unless another exit gets
            // there first.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogCat.i(TAG, "MLinkstartMain!!!!!!!sleep=" + sleep);
                    startMain();
                }
            }, sleep);
        }


    }

    /**
     * 权限回调
     *
     * @param requestCode  请求码
     * @param permissions  权限
     * @param grantResults 返回结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // With no result entries nothing is scheduled, which leaves onResume or the skip button to
        // move on.
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        LogCat.i(TAG, "onRequestPermissionsResult requestCode=" + requestCode + " grantResults[0]=" + grantResults[0] + " length:" + grantResults.length);
        switch (requestCode) {
            // Sets up the app directories and schedules the delayed start whether or not the first
            // permission was granted.
            case 151:
                int PERMISSION_GRANTED = grantResults[0];
                IOUtil.initAppDirectory(SplashActivity.this, "com.tallario.video");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogCat.i(TAG, "MLinkstartMain!!!!!!!");
                        startMain();
                    }
                }, sleep);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogCat.i(TAG, "onCreate MLink :" + isShowAd + " Constants.screenWidth=" + Constants.screenWidth + " Constants.screenHeigh=" + Constants.screenHeight);
        // The path and authority arrive as intent extras; a blank authority means a normal launch
        // with the ad flow.
        String path = getIntent().getStringExtra("path");
        String authority = getIntent().getStringExtra("authority");
        beginTime = System.currentTimeMillis();

        skipAd = false;

        ivBg = (ImageView) findViewById(R.id.iv_activity_splash_bg);
        ivLogo = (ImageView) findViewById(R.id.iv_activity_splash);
        ivBg.setOnClickListener(this);
        skip = (LinearLayout) findViewById(R.id.iv_activity_splash_skip);
        skip.setOnClickListener(this);

        // An "isad" extra of "1" suppresses the ad request; when the extra is missing or has any
        // other value, the ad is loaded.
        isShowAd = getIntent().getStringExtra("isad");
        LogCat.i(TAG, "====onCreate==getIntent===path====" + path + " auth:" + authority);
        if (StringUtil.isBlank(authority)) {
            //先看看有没有广告，请求广告
            if (isShowAd != null && isShowAd.equals("1")) {
                LogCat.i(TAG, "MLink不显示广告");
            } else {
                LogCat.i(TAG, "MLink显示广告");
                loadAdInfo();
            }
        } else {
            //camera打开首页第二个底部导航，detail则按路径参数直达视频或作者页面，其余打开首页
            RequestParams requestParams = new RequestParams();
            // A camera link opens the main screen with the CHOOSE_PAIKE tab preselected. Each
            // routed branch reports event 112001 with altype set before it leaves.
            if (authority.startsWith("camera")) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("defaultMenuTab", MainActivity.CHOOSE_PAIKE);
                requestParams.put("altype", authority);
                TrackingManager.instance().onEvent(context, "112001", requestParams);
                startActivity(intent);
                finish();
                return;
            } else if (authority.startsWith("detail") && !StringUtil.isBlank(path)) {
                //路径形如 /video/{docid} 或 /org/{uid}
                String[] ids = path.split("/");
                LogCat.i(TAG, "====onCreate==getIntent===path====" + path + " ids:" + (ids.length > 1 ? ids[1] : "") + " lenth:" + ids.length);
                if (ids.length == 3) {
                    if (ids[1].equals("video")) {
                        isStartMain = true;
                        requestParams.put("vid", ids[2]);
                        requestParams.put("altype", authority);
                        TrackingManager.instance().onEvent(context, "112001", requestParams);
                        Intent intent = new Intent(this, MainActivity.class);
                        Intent intent2 = new Intent(this, VideoPlayActivity.class);
                        intent2.putExtra("docid", ids[2]);
                        // startActivities puts MainActivity under the player, so pressing back
                        // from the player lands on the main screen instead of leaving the app.
                        startActivities(new Intent[]{intent, intent2});
                        finish();
                        return;
                    } else if (ids[1].equals("org")) {
                        LogCat.i(TAG, "====Push==getData==detail===org=" + ids[2]);
                        isStartMain = true;
                        requestParams.put("uperId", ids[2]);
                        requestParams.put("altype", authority);
                        TrackingManager.instance().onEvent(context, "112001", requestParams);
                        Intent intent = new Intent(this, MainActivity.class);
                        Intent intent2 = new Intent(this, AuthorZoneActivity.class);
                        intent2.putExtra("uid", ids[2]);
                        startActivities(new Intent[]{intent, intent2});
                        finish();
                        return;
                    }
                }
            }
            // Any authority not handled above, including detail with a malformed path or unknown
            // type, opens only the main screen, with altype "index".
            LogCat.i(TAG, "====APPLINK入口==直接启动===path====" + path);
            requestParams.put("altype", "index");
            TrackingManager.instance().onEvent(context, "112001", requestParams);
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        LogCat.i(TAG, "MLinkshow time:" + sleep);
    }

    /**
     * Single exit to the plain main screen; only the first caller while isStartMain is false gets
     * past the guard.
     */
    private void startMain() {
        LogCat.i(TAG, "startMain");
        if (isStartMain) {
            return;
        }
        isStartMain = true;
        LogCat.i(TAG, "startMain MainActivity");
        startActivity(new Intent(this, MainActivity.class));
        //把执行完后当前activity移除掉,不然点了返回键直接到该界面
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogCat.i(TAG, "onDestroy MLink :");
        try {
            isAd = false;
            // The view is cleared before the bitmap is recycled, so it no longer refers to the
            // recycled bitmap.
            ivBg.setImageBitmap(null);
            if (bg != null) {
                bg.recycle();
                bg = null;
            }
            // Removing all pending callbacks stops a delayed startMain from launching MainActivity
            // after this screen is destroyed.
            mHandler.removeCallbacksAndMessages(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadAdInfo() {

        // A cached ad is reused only while the file exists and the current time is at or before
        // the saved next-request time; otherwise the startup endpoint is asked again.
        long ad_next_req_time = SharedPreferencesUtils.getLong(this, "sp_key_ad_nextreq");
        LogCat.i(TAG, " sleep=" + sleep + " System.currentTimeMillis():" + System.currentTimeMillis());
        if (IOUtil.fileISExists(Constants.APP_CACHE_PATH + Constants.DATA_PATH + AD_HOME) && System.currentTimeMillis() <= ad_next_req_time) {
            String strJson = IOUtil.readFile(Constants.APP_CACHE_PATH + Constants.DATA_PATH, AD_HOME);
            LogCat.i(TAG, "IOUtil.fileISExists(Constants.AD_PATH + fileName)" + strJson);
            ad = AdBean.getBean(strJson);
            // A cache file that cannot be parsed is deleted, so the next launch fetches again, and
            // the logo is shown.
            if (ad == null) {
                LogCat.i(TAG, "deleteFile" + strJson);
                IOUtil.deleteFile(Constants.APP_CACHE_PATH + Constants.DATA_PATH + AD_HOME);
                ivLogo.setVisibility(View.VISIBLE);
            } else {
                showAdImage();
            }
        } else {
            FormBody.Builder params = new FormBody.Builder();
            params.add("token", getNanduApplication().getUserToken());


            // The okhttp callback runs off the main thread, so parsing happens here while all view
            // and theme changes go through runOnUiThread.
            NanduClient.post("https://vapi.videoapp.example/app.php?m=Init&a=startup", params, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogCat.i(TAG, "onFailure");
                    // A failed request leaves the default splash, and skipAd disables ad taps.
                    skipAd = true;
                }

                @Override
                public void onResponse(Call call, Response response) {
                    LogCat.i(TAG, "onSuccess");
                    try {
                        final String body = new String(response.body().bytes(), "utf-8");
                        LogCat.i(TAG, "response : " + body);
                        ad = AdBean.getBean(body);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ad != null) {
                                    // The raw response becomes the new cache, so the cached branch
                                    // later parses the same JSON.
                                    IOUtil.saveImg2Ad(body.getBytes(), Constants.APP_CACHE_PATH + Constants.DATA_PATH + AD_HOME);
                                    if (ad.fullscreen == 1) {
                                        ivLogo.setVisibility(View.GONE);
                                    } else {
                                        ivLogo.setVisibility(View.VISIBLE);
                                    }
                                    ThemeConstant.THEME_TYPE = ad.themeType;
                                    ThemeConstant.THEME_BACKGROUND_IMAGE = ad.themeBackgroundImage;
                                    // Theme type 0 and unknown values use BaseTheme, 1 uses
                                    // RedTheme, and 2 uses RedTheme plus the gray-white skin flag,
                                    // which only this case sets to true.
                                    switch (ThemeConstant.THEME_TYPE) {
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
                                    // Persists the theme type and background image; a blank image
                                    // removes the stored key instead of saving an empty value.
                                    SharedPreferencesUtils.saveInt(SplashActivity.this, "sp_key_theme_type", ThemeConstant.THEME_TYPE);
                                    if (!StringUtil.isBlank(ad.themeBackgroundImage)) {
                                        SharedPreferencesUtils.saveString(SplashActivity.this, "sp_key_background_image", ThemeConstant.THEME_BACKGROUND_IMAGE);
                                    } else {
                                        SharedPreferencesUtils.remove(SplashActivity.this, "sp_key_background_image");
                                    }

                                    // The response stays valid for 60000 ms, that is one minute;
                                    // for example, a launch 30 s later reads the cache file
                                    // instead of the network.
                                    SharedPreferencesUtils.saveLong(SplashActivity.this, "sp_key_ad_nextreq", System.currentTimeMillis() + (60000));
                                    showAdImage();
                                } else {
                                    skipAd = true;
                                }
                            }
                        });
                    } catch (Exception e) {
                        skipAd = true;
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Routes an ad tap by ad.type: detail fetches the video first, link opens a web page and user
     * opens an author page, each above MainActivity. Any other type, or a blank target, leaves the
     * splash running. The flags are set before launching, so a later timer or onResume call to
     * startMain returns early.
     */
    private void startWebViewActivity() {
        LogCat.i(TAG, "startWebViewActivityA");
        if (ad != null) {
            String url = ad.url;
            String docid = ad.docid;
            String type = ad.type;
            String uid = ad.uid;
            if (isStartMain) {
                return;
            }
            if (type != null && type.equals("detail") && !StringUtil.isBlank(docid)) {
                skipAd = true;
                isStartMain = true;
                startVideoDesc(docid);
            } else if (type != null && type.equals("link") && !StringUtil.isBlank(url)) {
                LogCat.i(TAG, "startWebViewActivityB");
                skipAd = true;
                isStartMain = true;

                LogCat.i(TAG, "start MainActivity");
                Intent intent = new Intent(this, MainActivity.class);
                Intent intent2 = new Intent(this, NdWebviewActivity.class);
                intent2.putExtra("url", url);
                intent2.putExtra("tit", ad.title);

                startActivities(new Intent[]{intent, intent2});
                finish();
            } else if (type != null && type.equals("user") && !StringUtil.isBlank(uid)) {
                skipAd = true;
                isStartMain = true;

                Intent intent = new Intent(this, MainActivity.class);
                Intent intent2 = new Intent(this, AuthorZoneActivity.class);
                intent2.putExtra("uid", uid);
                startActivities(new Intent[]{intent, intent2});
                finish();
            }
        }
    }


    private void showAdImage() {
        // The fullscreen flag is applied here as well because the cached path reaches this method
        // without going through the network callback.
        if (ad.fullscreen == 1) {
            ivLogo.setVisibility(View.GONE);
        } else {
            ivLogo.setVisibility(View.VISIBLE);
        }
        String adSrc;
        // Long screens get imgurl_long and all others get imgurl_short.
        if (Constants.isLongScreen) {
            adSrc = ad.imgurl_long;
        } else {
            adSrc = ad.imgurl_short;
        }
        // When there is no usable image, including the fixed placeholder URL, the skip button is
        // hidden and the current delay stays as it is.
        if (adSrc == null || adSrc.equals("") || adSrc.equals("http://m.mp.videoapp.example/Public/Images/blank.png")) {
            LogCat.i(TAG, "showAdImage adSrc == null || adSrc.equals(\"\")");
            skip.setVisibility(View.GONE);
            return;
        }
        isAd = true;
        skip.setVisibility(View.VISIBLE);
        LogCat.i(TAG, "adSrc = " + adSrc);
        try {
            // The ad's show time is in seconds; for example, 3 becomes 3000 ms. It is saved so the
            // next launch's initView waits for the same time.
            sleep = ad.show_seonds * 1000;
        } catch (Exception e) {
            sleep = 1500;
        }
        skip.setVisibility(View.VISIBLE);
        LogCat.i(TAG, " sleep=" + sleep);
        SharedPreferencesUtils.saveInt(this, "sp_key_ad_id", sleep);

        Glide.with(NanDuApplication.application).load(adSrc).apply(GlideReques.splashOptions).into(ivBg);
        LogCat.i(TAG, "showAdImage displayImage");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Taps on the logo are ignored.
            case R.id.iv_activity_splash:
                break;
            case R.id.iv_activity_splash_bg:
                if (!skipAd) {
                    startWebViewActivity();
                }
                break;
            case R.id.iv_activity_splash_skip:
                // The progress bar shows while the main screen starts, and the skip button is
                // hidden so it cannot be tapped again.
                progressBar_wait.setVisibility(View.VISIBLE);
                skip.setVisibility(View.INVISIBLE);
                LogCat.i(TAG, "显示广告skipskip");
                startMain();
                break;
            default:
                break;
        }
    }

    /**
     * The video detail is fetched first. Only errcode 0 with data opens the player above
     * MainActivity; every other outcome opens the plain main screen.
     */
    public void startVideoDesc(String docid) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("docid", docid);
        // Sends an empty token when the application object is missing.
        if (getNanduApplication() != null) {
            requestParams.put("token", getNanduApplication().getUserToken());
        } else {
            requestParams.put("token", "");
        }
        LogCat.i(TAG, "getVideoDesc Begin:" + docid);

        if (NetWorkUtils.isConnected(getNanduApplication())) {
            NanduClient.post("https://vapi.videoapp.example/app.php?m=Doc&a=getDetail", requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LogCat.i(TAG, "nd_network_error5");
                    // Each fallback clears isStartMain, which startWebViewActivity set before
                    // calling here, so startMain is not stopped by its own guard.
                    isStartMain = false;
                    startMain();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String content = "";
                    try {
                        // If decoding fails, content stays empty and is passed to getBean as it
                        // is.
                        content = new String(responseBody, "UTF-8");
                    } catch (Exception e) {
                        // 解码失败时按空内容处理
                    }
                    LogCat.i(TAG, "getNewsDesc content:" + content);
                    HomeBeanSingle homeBeanSingle = HomeBeanSingle.getBean(content);
                    if (homeBeanSingle == null) {
                        isStartMain = false;
                        startMain();
                        return;
                    }
                    if (homeBeanSingle.errcode == 0 && homeBeanSingle.data != null) {
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        Intent intent2 = new Intent(SplashActivity.this, VideoPlayActivity.class);
                        intent2.putExtra("docid", homeBeanSingle.data.docid);
                        // The player receives both the id and the parsed item from the detail
                        // response.
                        intent2.putExtra("HomeItem", homeBeanSingle.data);
                        startActivities(new Intent[]{intent, intent2});
                        finish();
                        LogCat.i(TAG, "----" + homeBeanSingle.errmsg);
                    } else {
                        isStartMain = false;
                        startMain();
                    }
                }
            });
        } else {
            LogCat.i(TAG, "showErrorView A");
            isStartMain = false;
            startMain();
        }
    }


}
