/*
 * Walks the settings screens under Robolectric against ApiServer, with the server reset and a user
 * logged in before each test. The first test enters settings from the Me tab and checks phone
 * masking, the push switch, cache clearing, the version dialog, links to other screens and logout.
 * The second drives WeChat binding by sending an auth response through the SDK's channel, then
 * unbinds through a confirm popup. The third checks that autoplay and font-size choices are stored
 * on the application and shown again on a fresh screen. The open, text and until helpers come from
 * MeTabTest.
 */
package com.tallario.video;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import com.igexin.sdk.PushManager;
import com.tallario.video.activity.AboutActivity;
import com.tallario.video.activity.NanDuApplication;
import com.tallario.video.activity.SetAutoPlayVideoActivity;
import com.tallario.video.activity.SetFontSizeActivity;
import com.tallario.video.activity.SettingActivity;
import com.tallario.video.activity.WebActivity;
import com.tallario.video.constant.Constants;
import com.tallario.video.utils.IOUtil;
import com.tallario.video.widget.NewVersionDialog;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

import static com.tallario.video.MeTabTest.open;
import static com.tallario.video.MeTabTest.text;
import static com.tallario.video.MeTabTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Cast to the app's Application subclass so its stored settings (push, autoplay, font size,
     * login) can be read.
     */
    private final NanDuApplication app = (NanDuApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The reset comes before login so the login lands in fresh server state.
        ApiServer.start();
        ApiServer.reset();
        Host.login();
    }

    @Test
    public void settingsFromTheMeTab() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = MeTabTest.openMe();
        // Reaches settings through the Me tab's right action-bar button; open() yields the intent,
        // which Host.start then launches.
        Activity s = Host.start(open(main, MeTabTest.me(main), R.id.ll_actionbar_right, SettingActivity.class));
        View root = s.getWindow().getDecorView();
        // The logged-in number shows masked, with the first three and last four digits kept.
        assertEquals("138****0001", text(root, R.id.tv_phoneNumber));
        // One switch drives both the push SDK and the app's article-push flag: off turns both off,
        // on turns both on.
        root.findViewById(R.id.switch_activity_setting_push).performClick();
        assertFalse(PushManager.getInstance().isPushTurnedOn(app) || app.getArticlePushStatus());
        root.findViewById(R.id.switch_activity_setting_push).performClick();
        assertTrue(PushManager.getInstance().isPushTurnedOn(app) && app.getArticlePushStatus());
        // The cache must be non-empty before clearing so the change to 0.00M shows that clearing
        // worked.
        assertNotEquals("0B", text(root, R.id.tv_acitivity_setting_clear_cache));
        root.findViewById(R.id.rl_activity_setting_clear).performClick();
        until(() -> text(root, R.id.tv_acitivity_setting_clear_cache).equals("0.00M"));
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        assertEquals(0, IOUtil.getHistoryFileSize());
        // The served desc separates lines with |; the dialog body must show them split by a
        // newline.
        ApiServer.setData("version", "{\"android\":{\"version\":\"1.3.0\",\"desc\":\"新功能|修复\",\"url\":\"https://www.video.example/download/v.apk\",\"versionInt\":60,\"mustUpdate\":0}}");
        root.findViewById(R.id.rl_activity_setting_chekc_version).performClick();
        until(() -> ShadowDialog.getLatestDialog() instanceof NewVersionDialog);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update instanceof NewVersionDialog && update.isShowing());
        assertTrue(Host.tree(update.getWindow().getDecorView()).contains("新功能\n修复"));
        update.dismiss();
        // The QR code and About rows both open AboutActivity and differ only in the qrcode extra.
        assertTrue(open(s, root, R.id.rl_activity_setting_privacy, WebActivity.class).getStringExtra("url").endsWith("/corp/privacy.html"));
        assertTrue(open(s, root, R.id.rl_activity_setting_qrcode, AboutActivity.class).getBooleanExtra("qrcode", false));
        assertFalse(open(s, root, R.id.rl_activity_setting_about, AboutActivity.class).getBooleanExtra("qrcode", false));
        open(s, root, R.id.rl_activity_setting_auto_wifi, SetAutoPlayVideoActivity.class);
        // Logout clears the login state, finishes settings and returns RESULT_OK to the caller.
        root.findViewById(R.id.btn_logout).performClick();
        assertFalse(app.isLogined());
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
    }

    @Test
    public void wechatBindsThroughOauthAndUnbindsOnlyAfterConfirm() {
        // Opened directly, without going through the Me tab.
        Activity s = Host.start(new Intent(app, SettingActivity.class));
        View root = s.getWindow().getDecorView();
        root.findViewById(R.id.rl_activity_setting_wxbind).performClick();
        // No WeChat app is installed under Robolectric, so the first tap only toasts.
        assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());
        // A SendAuth response with a code is packed into a bundle and sent through the SDK's
        // channel to this package; the activity that starts is then launched with the token extra
        // added.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-bind-1";
        Bundle b = new Bundle();
        resp.toBundle(b);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = b;
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        MMessageActV2.send(app, args);
        Host.start(shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token"));
        // After binding, the label shows a WeChat user name instead of the unbound text.
        until(() -> !text(root, R.id.tv_wename).equals("未绑定"));
        assertTrue(text(root, R.id.tv_wename).startsWith("微信用户"));
        // The bind call reaches the server with an openid starting with o.
        assertTrue(ApiServer.lastCall("User/wechatBind").get("openid").startsWith("o"));
        root.findViewById(R.id.rl_activity_setting_wxbind).performClick();
        // Tapping again while bound opens a confirm popup instead of binding.
        PopupWindow confirm = shadowOf(app).getLatestPopupWindow();
        assertEquals("确定要解除微信绑定吗？", text(confirm.getContentView(), R.id.cancel_attention_title));
        confirm.getContentView().findViewById(R.id.cancel).performClick();
        // Cancelling must send no unbind call.
        assertEquals(null, ApiServer.lastCall("User/wechatUnbind"));
        root.findViewById(R.id.rl_activity_setting_wxbind).performClick();
        // Confirming sends the unbind and, once answered, restores the unbound label with a toast.
        confirm.getContentView().findViewById(R.id.cancel_attention).performClick();
        until(() -> text(root, R.id.tv_wename).equals("未绑定"));
        assertEquals("已解除微信绑定", ShadowToast.getTextOfLatestToast());
        assertEquals("未绑定", text(root, R.id.tv_wename));
    }

    @Test
    public void autoplayAndFontSizeChoicesAreStoredAndShownAgain() {
        Activity p = Host.start(new Intent(app, SetAutoPlayVideoActivity.class));
        assertEquals(View.VISIBLE, p.findViewById(R.id.switch_activity_autoplay_all).getVisibility());
        // Each row maps to a stored value: close 0, all 2, wifi 1; every tap must update both the
        // app setting and Constants.AUTO_WIFI_PLAY.
        int[] rows = {R.id.rl_activity_autoplay_close, R.id.rl_activity_autoplay_all, R.id.rl_activity_autoplay_wifi};
        int[] values = {0, 2, 1};
        for (int i = 0; i < 3; i++) {
            p.findViewById(rows[i]).performClick();
            assertEquals(values[i], app.getAutoWifiStatus());
            assertEquals(values[i], Constants.AUTO_WIFI_PLAY);
        }
        // The last choice was wifi (1), so a new screen shows the wifi tick and hides the all
        // tick.
        p = Host.start(new Intent(app, SetAutoPlayVideoActivity.class));
        assertEquals(View.VISIBLE, p.findViewById(R.id.switch_activity_autoplay_wifi).getVisibility());
        assertEquals(View.INVISIBLE, p.findViewById(R.id.switch_activity_autoplay_all).getVisibility());
        Activity f = Host.start(new Intent(app, SetFontSizeActivity.class));
        // Normal is ticked at first; choosing big stores 2.
        assertEquals(View.VISIBLE, f.findViewById(R.id.iv_font_size_normal).getVisibility());
        f.findViewById(R.id.ll_font_size_big).performClick();
        assertEquals(2, app.getFontSizeStatus());
        // A fresh screen shows the big tick and hides normal.
        f = Host.start(new Intent(app, SetFontSizeActivity.class));
        assertEquals(View.VISIBLE, f.findViewById(R.id.iv_font_size_big).getVisibility());
        assertEquals(View.INVISIBLE, f.findViewById(R.id.iv_font_size_normal).getVisibility());
    }
}
