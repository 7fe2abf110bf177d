package com.tallario.video.utils;

import android.app.Activity;
import android.content.Intent;

import com.tallario.video.R;
import com.tallario.video.activity.NanDuApplication;
import com.tallario.video.bean.ContentBean;

/**
 * Looks at a server answer for a lost login: errcode 10003 (the token is no longer valid) or
 * 10002 (the call needs a login). A user still logged in locally is then logged out, the screens
 * are told (logout broadcast) and a toast asks to log in again.
 */
public class RequestFilterClass {
    private static final String TAG = "RequestFilterClass";
    public static final int ERRCODE_NEED_LOGIN = 10002;
    public static final int ERRCODE_TOKEN_INVALID = 10003;

    public static void filterRespLoginState(final Activity activity, ContentBean bean) {
        if (activity == null || bean == null || (bean.errcode != ERRCODE_NEED_LOGIN
                && bean.errcode != ERRCODE_TOKEN_INVALID)) {
            return;
        }
        final NanDuApplication app = (NanDuApplication) activity.getApplication();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!app.isLogined()) {
                    return;
                }
                LogCat.i(TAG, "login state lost, logout");
                app.logout();
                Intent intent = new Intent();
                intent.setAction("action_video_broad_cast_logout");
                app.sendBroadcast(intent);
                ToastUtils.showMsg(app, R.string.utils_login_invalid);
            }
        });
    }
}
