/*
 * Robolectric tests drive LoginActivity, the screens it leads to and the social callback
 * activities. They type into fields and click views the way a user would. ApiServer answers the
 * requests, records them and keeps the last SMS code per mobile, which sendCode reads back to fill
 * code fields. A started screen's result returns by finishing it and passing its result code and
 * intent to the caller with receiveResult. The outcome is checked through NanDuApplication's login
 * getters.
 */
package com.tallario.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tallario.video.activity.ChgMobileActivity;
import com.tallario.video.activity.LoginActivity;
import com.tallario.video.activity.LoginNickNameActivity;
import com.tallario.video.activity.MainActivity;
import com.tallario.video.activity.NanDuApplication;
import com.tallario.video.activity.WelcomeActivity;
import com.tallario.video.fragment.ILoginWithOther;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SMS, password and WeChat login, the new user's nickname and the social callbacks. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The application under test; it is read for login state and serves as the context for
     * intents.
     */
    private NanDuApplication app;

    @Before
    public void setUp() {
        // ApiServer's data and request log start afresh for each test.
        ApiServer.reset();
        app = (NanDuApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void smsLogin() {
        Activity a = Host.start(new Intent(app, LoginActivity.class));
        type(a, R.id.et_activity_login_name, "13800000001");
        TextView send = a.findViewById(R.id.tv_activity_forgot_password_send);
        // sendCode waits until the button no longer reads 正在发送…, that is, until the request has
        // answered.
        sendCode(send, "13800000001");
        // Right after sending, the countdown starts at 60 and the button is disabled.
        assertEquals("60秒后重新获取", send.getText().toString());
        assertFalse(send.isEnabled());
        assertTrue(ApiServer.requests().contains("/app.php?m=Public&a=getVerifyCode"));
        ((EditText) a.findViewById(R.id.et_activity_login_code)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Done on the code field submits the form. With the agreement box unticked, the agreement
        // toast comes before any code check.
        assertToast("请先阅读并同意《用户协议》和《隐私政策》");
        click(a, R.id.checkBox);
        ((EditText) a.findViewById(R.id.et_activity_login_code)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // With the box ticked but no code typed, the code check fails next.
        assertToast("请输入正确的验证码");
        // lastSmsCode returns the code ApiServer issued for this number, so the login uses a valid
        // code.
        type(a, R.id.et_activity_login_code, ApiServer.lastSmsCode("13800000001"));
        click(a, R.id.btn_activity_login_login);
        until(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(app.isLogined());
        assertEquals("1001", app.getLoginUid());
        assertEquals("13800000001", app.getUserMobile());
        // Reads the login broadcast from the shadow application's sent broadcasts.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "action_video_broad_cast_login_success".equals(i.getAction())));
    }

    @Test
    public void passwordLogin() {
        Activity a = Host.start(new Intent(app, LoginActivity.class));
        click(a, R.id.tv_passwordlogin);
        click(a, R.id.checkBox2);
        // Ticking checkBox2 on the password form also ticks the SMS form's checkBox.
        assertTrue(((CheckBox) a.findViewById(R.id.checkBox)).isChecked());
        type(a, R.id.et_activity_login_name2, "城市猎人阿明");
        ((EditText) a.findViewById(R.id.et_activity_login_password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertToast("请输入密码");
        type(a, R.id.et_activity_login_password, "654321");
        click(a, R.id.btn_activity_login_login2);
        // A wrong password passes the local checks, reaches the server and comes back as this
        // toast, hence the wait.
        until(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(a, R.id.et_activity_login_password, "123456");
        click(a, R.id.btn_activity_login_login2);
        until(a::isFinishing);
        assertEquals("1001", app.getLoginUid());
        assertEquals(ILoginWithOther.MINE, app.getUserLoginState());
    }

    @Test
    public void formatRulesAndCountdown() {
        Activity a = Host.start(new Intent(app, LoginActivity.class));
        TextView send = a.findViewById(R.id.tv_activity_forgot_password_send);
        // Nine digits, a leading 12, a letter and an empty field each fail the format rule. The
        // toast is reset first so each assert sees only its own attempt's toast.
        for (String mobile : new String[]{"1380000000", "12800000001", "1380000000a", ""}) {
            type(a, R.id.et_activity_login_name, mobile);
            ShadowToast.reset();
            click(a, R.id.tv_activity_forgot_password_send);
            assertToast("手机号格式不正确");
        }
        // None of the bad numbers caused a code request.
        assertFalse(ApiServer.requests().stream().anyMatch(r -> r.contains("getVerifyCode")));
        type(a, R.id.et_activity_login_name, "19912345678");
        sendCode(send, "19912345678");
        // Reaching 59 shows that the countdown ticks while the looper is pumped.
        until(() -> "59秒后重新获取".equals(send.getText().toString()));
        assertFalse(send.isEnabled());
        click(a, R.id.tv_passwordlogin);
        click(a, R.id.checkBox2);
        type(a, R.id.et_activity_login_password, "123456");
        // A single character, a space and a symbol each count as a malformed name, and none of
        // them sends a login request.
        for (String name : new String[]{"阿", "ab c", "name!"}) {
            type(a, R.id.et_activity_login_name2, name);
            ShadowToast.reset();
            click(a, R.id.btn_activity_login_login2);
            assertToast("请输入正确的手机号");
        }
        assertFalse(ApiServer.requests().contains("/app.php?m=User&a=login"));
    }

    @Test
    public void forgotPassword() {
        Activity a = Host.start(new Intent(app, LoginActivity.class));
        click(a, R.id.tv_activity_reg_title);
        // The intent is kept so the forgot-password result can be handed back to the login screen
        // later.
        Intent next = started(a);
        Activity f = Host.start(next);
        type(f, R.id.et_activity_forgot_password_mobile_or_email, "13900000003");
        TextView send = f.findViewById(R.id.tv_activity_forgot_password_send);
        sendCode(send, "13900000003");
        // An unregistered number gets this toast and the button stays enabled, so no countdown
        // starts.
        assertToast("该手机号未注册");
        assertTrue(send.isEnabled());
        type(f, R.id.et_activity_forgot_password_mobile_or_email, "13800000001");
        // The code sendCode returns goes straight into the activation field.
        type(f, R.id.et_activity_forgot_password_activate, sendCode(send, "13800000001"));
        type(f, R.id.et_activity_forgot_password_password, "abcdef");
        type(f, R.id.et_activity_forgot_password_password_again, "abcdef");
        click(f, R.id.btn_activity_forgot_password_finish);
        until(f::isFinishing);
        assertTrue(ApiServer.requests().contains("/app.php?m=User&a=forgetPwd"));
        // Hands the forgot-password screen's result back to the login screen, as returning to it
        // would. The new password then logs in.
        shadowOf(a).receiveResult(next, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
        click(a, R.id.tv_passwordlogin);
        click(a, R.id.checkBox2);
        type(a, R.id.et_activity_login_name2, "13800000001");
        type(a, R.id.et_activity_login_password, "abcdef");
        click(a, R.id.btn_activity_login_login2);
        until(a::isFinishing);
        assertTrue(app.isLogined());
    }

    @Test
    public void newUserNickname() {
        Activity a = Host.start(new Intent(app, LoginActivity.class));
        click(a, R.id.checkBox);
        type(a, R.id.et_activity_login_name, "13900000001");
        String code = sendCode(a.findViewById(R.id.tv_activity_forgot_password_send), "13900000001");
        type(a, R.id.et_activity_login_code, code);
        click(a, R.id.btn_activity_login_login);
        // An SMS login with this number does not finish the screen but opens the nickname screen,
        // passing the same code as its code extra.
        Intent next = started(a);
        assertEquals(LoginNickNameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(code, next.getStringExtra("code"));
        Activity n = Host.start(next);
        click(n, R.id.btn_activity_login_login);
        // An empty nickname is refused with a toast and the screen stays open.
        assertToast("内容不能为空");
        type(n, R.id.et_activity_login_name, "新朋友");
        click(n, R.id.btn_activity_login_login);
        until(n::isFinishing);
        // The nickname screen finishes with result code 1000, and passing that to the login screen
        // makes it finish too.
        assertEquals(1000, shadowOf(n).getResultCode());
        assertEquals("新朋友", app.getLoginName());
        shadowOf(a).receiveResult(next, shadowOf(n).getResultCode(), shadowOf(n).getResultIntent());
        assertTrue(a.isFinishing());
    }

    @Test
    public void wechatLogin() {
        Activity a = Host.start(new Intent(app, LoginActivity.class));
        click(a, R.id.activity_login_weixin);
        // No WeChat app is installed under Robolectric, so the button only toasts.
        assertToast("未安装微信客户端");
        // wechat starts the entry activity with an auth response. A nonzero errCode without a code
        // gives the failure toast.
        wechat(authResp(-4, null));
        assertToast("微信授权失败");
        wechat(authResp(0, "wx-code-1"));
        Intent next = started(a);
        // The first login with this code opens ChgMobileActivity and leaves the app logged out
        // until a mobile is verified there.
        assertEquals(ChgMobileActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(app.isLogined());
        Activity m = Host.start(next);
        type(m, R.id.et_activity_chg_mobile_or_email, "13900000002");
        type(m, R.id.et_activity_chg_mobile_activate, sendCode(m.findViewById(R.id.tv_activity_chg_mobile_send), "13900000002"));
        click(m, R.id.btn_activity_chg_mobile_finish);
        until(m::isFinishing);
        assertTrue(app.isLogined());
        assertEquals("13900000002", app.getUserMobile());
        String uid = app.getLoginUid();
        // After logout the same WeChat code logs in directly to the uid bound before, with login
        // state WEIXIN.
        app.logout();
        Activity b = Host.start(new Intent(app, LoginActivity.class));
        wechat(authResp(0, "wx-code-1"));
        until(b::isFinishing);
        assertEquals(uid, app.getLoginUid());
        assertEquals(ILoginWithOther.WEIXIN, app.getUserLoginState());
    }

    @Test
    public void socialCallbacks() {
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        // A ShowMessageFromWX request carrying a deep link, packed into a Bundle as WeChat sends
        // it.
        req.message = new WXMediaMessage(new WXAppExtendObject("tallario://video?docid=2001", (String) null));
        Bundle b = new Bundle();
        req.toBundle(b);
        Activity w = Host.start(wechatIntent(b, "weixin://sendreq?appid=YOUR_WECHAT_APP_ID"));
        // The entry activity finishes at once and forwards the link as the data of a
        // WelcomeActivity intent.
        assertTrue(w.isFinishing());
        Intent next = shadowOf(w).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("tallario://video?docid=2001", next.getDataString());
        WXLaunchMiniProgram.Resp mini = new WXLaunchMiniProgram.Resp();
        // A mini-program response with extMsg resume brings MainActivity up.
        mini.extMsg = "resume";
        w = wechat(mini);
        assertEquals(MainActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
        Intent pay = wechatIntent(bundle(authResp(0, "x")), "weixin://sendresp?appid=YOUR_WECHAT_APP_ID");
        // The same SDK intent is redirected by class name to the pay entry activity, which only
        // has to finish.
        pay.setClassName(app, "com.tallario.video.wxapi.WXPayEntryActivity");
        assertTrue(Host.start(pay).isFinishing());
        Intent wb = new Intent(app, WBShareActivity.class).putExtra("_weibo_resp_errcode", 0);
        assertTrue(Host.start(wb).isFinishing());
    }

    private static SendAuth.Resp authResp(int err, String code) {
        SendAuth.Resp r = new SendAuth.Resp();
        r.errCode = err;
        r.code = code;
        // Every auth response carries this state; only errCode and code vary between cases.
        r.state = "wechat_app1";
        return r;
    }

    private static Bundle bundle(BaseResp resp) {
        Bundle b = new Bundle();
        resp.toBundle(b);
        return b;
    }

    /** WeChat answers the app: its response intent reaches WXEntryActivity. */
    private Activity wechat(BaseResp resp) {
        return Host.start(wechatIntent(bundle(resp), "weixin://sendresp?appid=YOUR_WECHAT_APP_ID"));
    }

    /** The intent WeChat's app sends, built with the SDK's own channel class. */
    private Intent wechatIntent(Bundle b, String content) {
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = b;
        args.content = content;
        // send starts an activity through the application; the shadow records that intent, and it
        // is returned with the wx_token_key extra added.
        MMessageActV2.send(app, args);
        return shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }

    /** Asks for an SMS code and waits for the answer; returns the code the server sent. */
    static String sendCode(TextView send, String mobile) {
        send.performClick();
        // The wait ends once the text leaves its sending state, whether a countdown or a failure
        // toast follows.
        until(() -> !send.getText().toString().equals("正在发送…"));
        return ApiServer.lastSmsCode(mobile);
    }

    /** The next activity the screen starts, waiting for it. */
    static Intent started(Activity a) {
        Intent[] next = new Intent[1];
        // The array lets the lambda keep the intent it popped, since getNextStartedActivity
        // removes it from the queue.
        until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    static void assertToast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    static void type(Activity a, int id, String text) {
        EditText et = a.findViewById(id);
        // Focus comes first, as a user taps a field before typing into it.
        et.requestFocus();
        et.setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // The 100 ms pump lets posted work and quick answers run; slower results are waited for
        // with until.
        Host.pump(100);
    }

    /** Lets the app run until the condition holds (at most 10 s). */
    static void until(java.util.function.BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            // Fails with "timed out" after 100 pumps of 100 ms, about 10 s.
            assertTrue("timed out", i < 100);
            Host.pump(100);
        }
    }
}
