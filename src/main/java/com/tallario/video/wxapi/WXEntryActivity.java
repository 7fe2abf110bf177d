/*
 * Receives WeChat SDK callbacks on top of Umeng's WXCallbackActivity. onCreate closes the activity
 * at once with no transition. onResp routes by response type. A mini-program return whose extMsg
 * is "zhiku" or "resume" brings the main screen forward. Login results are broadcast with the auth
 * code, or an empty code on failure. Every other type goes to the superclass. onReq opens
 * WelcomeActivity when WeChat forwards an app-extend message, passing the message's extInfo as
 * data.
 */
package com.tallario.video.wxapi;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tallario.video.R;
import com.tallario.video.activity.MainActivity;
import com.tallario.video.activity.WelcomeActivity;
import com.tallario.video.constant.Constants;
import com.tallario.video.utils.LogCat;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

import java.util.List;

public class WXEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            LogCat.i("WXEntryActivity", "WXEntryActivity");
            try {
                LogCat.i("WXEntryActivity", "WXEntryActivity finish");
                // The activity finishes immediately after super.onCreate.
                // overridePendingTransition(0, 0) removes the exit animation, so the screen never
                // visibly appears.
                finish();
                overridePendingTransition(0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest launch rather than
        // the first one.
        setIntent(intent);
    }

    @Override
    public void onResp(BaseResp resp) { // 回复launchMiniProgram对应的resp类型为WXLaunchMiniProgram.Resp，resp.extMsg与req传递的extData对应
        try {
            LogCat.i("WXEntryActivity", "resp.getType()=" + resp.getType());
            /*小程序*/
            if (resp.getType() == 19) {
                // Type 19 is handled as a mini-program launch response, and extMsg carries the
                // value the mini-program returned.
                String msg = ((WXLaunchMiniProgram.Resp) resp).extMsg;
                /*从我的小程序跳到其他app*/
                if (msg.equals("zhiku") || msg.equals("resume")) {
                    // Only these two values switch back to the main screen. Any other extMsg is
                    // just logged.
                    finishOrStartMainActivity();
                }
                LogCat.i("WXEntryActivity", "resp.extraData=" + msg + " err:" + resp.errStr);
            } else if (resp != null && resp.getType() == 1) {
                /*登录*/
                if (resp != null && resp instanceof SendAuth.Resp) {
                    Intent intent = new Intent();
                    // Receivers pick up this action string to complete the WeChat login.
                    intent.setAction("nandu.video.net.action.login.weixin");
                    SendAuth.Resp res = (SendAuth.Resp) resp;
                    // errCode 0 sends the real auth code. Any other code sends an empty string
                    // under the same key, so the listener always gets a broadcast and can detect
                    // failure.
                    if (resp.errCode == 0) {
                        intent.putExtra(Constants.EXTRA_KEY_LOGIN_WEXIN_CODE, res.code);
                        sendBroadcast(intent);
                    } else {
                        intent.putExtra(Constants.EXTRA_KEY_LOGIN_WEXIN_CODE, "");
                        sendBroadcast(intent);
                    }
                }
            } else if (resp != null && resp.getType() == 2) {
                /* 分享*/
                super.onResp(resp);
            } else {
                // Share responses (type 2) and any other types are left to the superclass.
                super.onResp(resp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onReq(BaseReq req) {
        // The superclass sees each request first, before the app-extend check runs.
        super.onReq(req);
        if (req != null && req instanceof ShowMessageFromWX.Req) { // 点击查看按钮，收到微信的请求
            LogCat.i("WXEntryActivity", "req instanceof ShowMessageFromWX.Req=");
            ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) req;
            if (showReq.message != null && showReq.message.mediaObject != null) {
                if (showReq.message.mediaObject instanceof WXAppExtendObject) {
                    LogCat.i("WXEntryActivity", "startActivity WelcomeActivity");
                    WXAppExtendObject extendObject = (WXAppExtendObject) showReq.message.mediaObject;
                    Intent intent = new Intent(this, WelcomeActivity.class);
                    // extInfo is parsed as a URI and handed to WelcomeActivity as the intent data.
                    intent.setData(Uri.parse(extendObject.extInfo));
                    startActivity(intent);
                }
            }
        }
        LogCat.i("WXEntryActivity", "onReq=" + req.getType());

    }

    /**
     * Looks at up to six running tasks. If one has MainActivity as its base, that task is moved to
     * the front and the method returns early, skipping the final END log. Otherwise MainActivity
     * is started as a launcher entry in a new task. Exceptions are printed and swallowed.
     */
    private void finishOrStartMainActivity() {
        LogCat.i("WXEntryActivity", "finishOrStartMainActivity");
        try {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(6);
            for (int i = 0; i < list.size(); ++i) {
                String name = list.get(i).baseActivity.getClassName();
                LogCat.i("WXEntryActivity", i + "name = " + name + ":" + MainActivity.class.getName());
                if (MainActivity.class.getName().equals(name)) {
                    // MOVE_TASK_WITH_HOME puts the home screen behind the task, so pressing back
                    // from it leads home.
                    am.moveTaskToFront(list.get(i).id, ActivityManager.MOVE_TASK_WITH_HOME);
                    return;
                }

            }

            LogCat.i("WXEntryActivity", "New name = " + MainActivity.class.getName());
            Intent intent = new Intent(this, MainActivity.class);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setAction(Intent.ACTION_MAIN);

            // NEW_TASK together with RESET_TASK_IF_NEEDED starts MainActivity the way the launcher
            // would, in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_slide_out, R.anim.in_base);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogCat.i("WXEntryActivity", "finishOrStartMainActivity END");
    }
}
