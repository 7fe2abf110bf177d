/*
 * Robolectric tests that drive the account screens through their views: changing the password,
 * changing the bound mobile, editing the nickname and choosing an avatar. Every test begins with a
 * reset ApiServer and a logged-in user, starts an activity with Host.start, then types and clicks
 * through LoginTest helpers. Asynchronous work is awaited with until or Host.pump before
 * asserting. Checks cover enabled states, toasts, activity result codes and extras, the user
 * fields stored on the application, and the requests ApiServer recorded.
 */
package com.tallario.video;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.tallario.video.activity.ChgMobileActivity;
import com.tallario.video.activity.ChgNickNameActivity;
import com.tallario.video.activity.ForgotPasswordActivity;
import com.tallario.video.activity.NanDuApplication;
import com.tallario.video.activity.SettingActivity;
import com.tallario.video.activity.UserInfoActivity;
import com.tallario.video.constant.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.ApiServer;

import static com.tallario.video.LoginTest.assertToast;
import static com.tallario.video.LoginTest.click;
import static com.tallario.video.LoginTest.sendCode;
import static com.tallario.video.LoginTest.started;
import static com.tallario.video.LoginTest.until;
import static com.tallario.video.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Change password, bind or change mobile, edit profile and logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private NanDuApplication app;

    @Before
    public void setUp() throws Exception {
        // Reset comes before login, so request counts and lookups in each test see only that
        // test's traffic.
        ApiServer.reset();
        app = (NanDuApplication) RuntimeEnvironment.getApplication();
        Host.login();
    }

    @Test
    public void changePassword() {
        // TYPE 1 opens the screen in its change-password mode rather than the forgot-password
        // flow.
        Activity a = Host.start(new Intent(app, ForgotPasswordActivity.class).putExtra("TYPE", 1));
        EditText pwd = a.findViewById(R.id.et_activity_forgot_password_password);
        assertFalse(pwd.isEnabled());
        type(a, R.id.et_activity_forgot_password_mobile_or_email, "13800000001");
        String code = sendCode(a.findViewById(R.id.tv_activity_forgot_password_send), "13800000001");
        // A code one character short of the sent one must leave the password field disabled; only
        // the exact code enables it, as the next asserts show.
        type(a, R.id.et_activity_forgot_password_activate, code.substring(1));
        assertFalse(pwd.isEnabled());
        type(a, R.id.et_activity_forgot_password_activate, code);
        assertTrue(pwd.isEnabled());
        // Five characters fail the six-character minimum; the next attempt then trips the mismatch
        // check, because only the first field changes to "abcdef".
        type(a, R.id.et_activity_forgot_password_password, "12345");
        type(a, R.id.et_activity_forgot_password_password_again, "12345");
        click(a, R.id.btn_activity_forgot_password_finish);
        assertToast("密码至少6位");
        type(a, R.id.et_activity_forgot_password_password, "abcdef");
        click(a, R.id.btn_activity_forgot_password_finish);
        assertToast("两次输入的密码不一致");
        type(a, R.id.et_activity_forgot_password_password_again, "abcdef");
        click(a, R.id.btn_activity_forgot_password_finish);
        // Finishing happens after the server reply, so the test polls rather than asserting at
        // once.
        until(a::isFinishing);
        assertEquals(SettingActivity.RESULT_RESET_PASS_SUCCESS, shadowOf(a).getResultCode());
        assertTrue(ApiServer.requests().contains("/app.php?m=User&a=resetPwd"));
        // success logs out: the stored user is gone
        assertFalse(app.isLogined());
        assertNull(app.getLoginName());
        assertNull(app.getUserMobile());
        assertNull(app.getUserAvatar());
    }

    @Test
    public void changeMobile() {
        // At this point the finish button enabled state rises only with a code the server sent.
        Activity a = Host.start(new Intent(app, ChgMobileActivity.class));
        TextView finish = a.findViewById(R.id.btn_activity_chg_mobile_finish);
        type(a, R.id.et_activity_chg_mobile_or_email, "13800000001");
        // A five-digit code keeps finish disabled; with six digits that were never sent, the click
        // must produce no toast at all.
        type(a, R.id.et_activity_chg_mobile_activate, "12345");
        assertFalse(finish.isEnabled());
        type(a, R.id.et_activity_chg_mobile_activate, "123456");
        ShadowToast.reset();
        click(a, R.id.btn_activity_chg_mobile_finish);
        assertNull(ShadowToast.getLatestToast());
        // A number starting with 129 is refused by the format check.
        type(a, R.id.et_activity_chg_mobile_or_email, "12900000005");
        click(a, R.id.btn_activity_chg_mobile_finish);
        assertToast("手机号格式不正确");
        type(a, R.id.et_activity_chg_mobile_or_email, "13900000005");
        type(a, R.id.et_activity_chg_mobile_activate, sendCode(a.findViewById(R.id.tv_activity_chg_mobile_send), "13900000005"));
        assertTrue(finish.isEnabled());
        click(a, R.id.btn_activity_chg_mobile_finish);
        until(a::isFinishing);
        assertEquals(SettingActivity.RESULT_RESET_PASS_SUCCESS, shadowOf(a).getResultCode());
        assertEquals("13900000005", shadowOf(a).getResultIntent().getStringExtra("mobile"));
        assertEquals("13900000005", app.getUserMobile());
        // Exactly one bind request must be sent, even though finish was clicked three times.
        assertEquals(1, ApiServer.requests().stream().filter(r -> r.contains("a=mobileBind")).count());
    }

    @Test
    public void changeNickname() {
        Activity a = Host.start(new Intent(app, ChgNickNameActivity.class));
        EditText name = a.findViewById(R.id.et_activity_login_name);
        assertEquals("城市猎人阿明", name.getText().toString());
        // The clear button empties the field, so submitting checks the empty-content rule.
        click(a, R.id.iv_clean_phone);
        click(a, R.id.ll_submit);
        assertToast("内容不能为空");
        type(a, R.id.et_activity_login_name, "阿明2号");
        click(a, R.id.ll_submit);
        until(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("阿明2号", app.getLoginName());
    }

    /** Without storage read, the gallery asks to turn it on in settings, naming the permission. */
    @Test
    public void avatarFromGalleryNeedsStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity a = Host.start(new Intent(app, UserInfoActivity.class));
        click(a, R.id.ll_head);
        // Item 1 of the source-picker dialog is the gallery choice; changeAvatar uses the same
        // item.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        // Pumping lets the permission check run and show its dialog before the asserts.
        Host.pump(100);
        assertEquals("需要读取存储权限，请在设置中开启", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // No activity may start, so the gallery picker never opens without the permission.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void changeAvatar() throws Exception {
        // the device's storage is mounted and the user allowed reading it earlier
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The permission is granted before the activity starts, so the gallery choice goes
        // straight to the picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity a = Host.start(new Intent(app, UserInfoActivity.class));
        click(a, R.id.ll_head);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(1);
        Host.pump(100);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(app.getExternalFilesDir(null), "photo.png");
        // 1600 by 1200 is above the 1000 px limit, so the copy must be scaled; 1600 halved gives
        // the 800 px width asserted below.
        Bitmap bmp = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = started(a);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // the picture handed to the crop is a compressed copy, at most 1000 px a side
        File[] copies = new File(Constants.CAMERA_PATH).listFiles((d, n) -> n.startsWith("compress_"));
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Only the bounds are decoded, so the image is measured without loading its pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(copies[0].getPath(), o);
        assertEquals(800, o.outWidth);
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The upload finishes asynchronously; the stored avatar changes to a path under the user's
        // avatar folder.
        until(() -> app.getUserAvatar().contains("/upload/avatar/1001_"));
        assertToast("头像修改成功");
        // The host prefix is stripped so the remaining path can be matched against the recorded
        // requests.
        String path = app.getUserAvatar().replace("https://vapi.videoapp.example", "");
        until(() -> ApiServer.requests().contains(path));
    }
}
