/*
 * Acts as the entry screen: it either shows a still welcome picture for one second or plays a
 * bundled welcome video, then opens SplashActivity and finishes itself. onCreate reads an optional
 * "fromSetting" extra and the intent's data URI, and keeps the URI's authority and path in fields
 * so both hand-off paths can pass them on as extras. The picture is shown only when the screen was
 * not opened from settings and the application reports that the welcome page was already
 * displayed. Otherwise the video plays and that flag is set. A Handler runs the delayed hand-off,
 * and onDestroy clears its pending callbacks.
 */
package com.tallario.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tallario.video.R;
import com.tallario.video.constant.ThemeConstant;
import com.tallario.video.utils.LogCat;
import com.tallario.video.widget.CustomVideoView;

public class WelcomeActivity extends Activity {
    private final String mPageName = "WelcomeActivity";
    private boolean fromSetting;
    private String authority;
    private String path;
    private Handler handler;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        LogCat.i(mPageName, "onCreate ");
        // A saturation of 0 turns the whole window grayscale. The filter is applied through a
        // hardware-layer paint on the decor view, so every child view is drawn through it.
        if (ThemeConstant.isGrayWhiteSkin) { // 设置为灰色调
            Paint paint = new Paint();
            ColorMatrix ma = new ColorMatrix();
            ma.setSaturation(0f);
            paint.setColorFilter(new ColorMatrixColorFilter(ma));
            getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }
        // On API 21 and above the status bar becomes transparent, and LAYOUT_FULLSCREEN with
        // LAYOUT_STABLE lets content draw beneath it.
        if (Build.VERSION.SDK_INT >= 21) {
            final Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.setStatusBarColor(Color.TRANSPARENT);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        final Uri uri = getIntent().getData();
        if (null != extras) {
            // getBoolean returns false when the key is absent, so fromSetting is true only when a
            // caller explicitly passed true.
            fromSetting = extras.getBoolean("fromSetting");
            LogCat.i(mPageName, "onCreate key:" + extras.getString("key") + " getIntent:" + getIntent().getDataString() + " bundle:" + extras.toString());
        }
        if (null != uri) {
            path = uri.getPath();
            authority = uri.getAuthority();
            LogCat.i(mPageName, "onCreate getPath:" + uri.getPath() + " getAuthority:" + uri.getAuthority() + " intent:" + getIntent().getData());
        }
        // The picture branch runs on launches after the welcome video has been marked as
        // displayed, unless the screen was opened from settings.
        if (!fromSetting && ((NanDuApplication) getApplication()).welcomePageIsDisplay()) {
            setContentView(R.layout.activity_welcome_pic);
            handler = new Handler();
            final Runnable r = new Runnable() {
                public void run() {
                    // Reuses the incoming intent, so its original extras and data reach
                    // SplashActivity. Only when a URI authority exists is NEW_TASK set (setFlags
                    // replaces any existing flags) and are authority and path added.
                    Intent intent = getIntent();
                    intent.setClass(WelcomeActivity.this, SplashActivity.class);
                    if (authority != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("authority", authority);
                        intent.putExtra("path", path);
                    }
                    LogCat.i(mPageName, "MLink routerAB isRunningMainActivity()");
                    startActivity(intent);
                    // Passing zero for both animations switches off the transition between the two
                    // screens.
                    overridePendingTransition(0, 0);
                    WelcomeActivity.this.finish();
                }
            };
            // Runs the hand-off after 1000 ms. If the activity is destroyed first, onDestroy
            // removes the runnable so SplashActivity is not started.
            handler.postDelayed(r, 1000);
        } else {
            // Marking the page as displayed sends the next launch to the one-second picture branch
            // instead of the video.
            setContentView(R.layout.activity_welcome);
            ((NanDuApplication) getApplication()).setWelcomePageDisplayed(true);
            // The video is loaded from the raw resource through an android.resource URI built from
            // the package name and the resource id.
            CustomVideoView mVideoView = (CustomVideoView) findViewById(R.id.customVideo);
            // 取得视频路径并播放视频
            mVideoView.setVideoPath("android.resource://" + getApplication().getPackageName() + "/" + R.raw.welcome);
            // 设置视频结束之后的回调函数
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Builds a fresh intent. Unlike the delayed branch, the original extras and
                    // data are not forwarded and no NEW_TASK flag is set; only authority and path
                    // are passed on.
                    Intent intent = new Intent(WelcomeActivity.this, SplashActivity.class);
                    if (authority != null) {
                        intent.putExtra("authority", authority);
                        intent.putExtra("path", path);
                    }
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    WelcomeActivity.this.finish();
                }

            });
            // 开始播放
            mVideoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // A null token removes every pending callback and message posted to this handler.
            handler.removeCallbacksAndMessages(null);
        }

    }

}
