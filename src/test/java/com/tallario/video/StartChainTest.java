/*
 * Drives the app's start chain under Robolectric against ApiServer, which is reset before each
 * test: a process start with a stored login, the launcher screen with its welcome video or
 * picture, the splash with its permission dialog and start-up ad, and the main shell with its
 * dialogs and device registration. The tests set or clear static fields on Constants, start
 * activities through Host, and then check the started intents, the dialogs, and the calls
 * ApiServer recorded, looked up by name through lastCall. The static helpers next and until poll
 * while Host.pump lets the app run. They give up quietly at the deadline, so the assertion after
 * them reports any failure, and StartRulesTest imports both.
 */
package com.tallario.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallario.video.activity.MainActivity;
import com.tallario.video.activity.NanDuApplication;
import com.tallario.video.activity.SplashActivity;
import com.tallario.video.constant.Constants;
import com.tallario.video.widget.NewVersionDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start chain from the application to the main shell, on the API stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    /**
     * The cast holds only while Robolectric's application is a NanDuApplication; the tests call
     * its onCreate and token getter directly.
     */
    private final NanDuApplication app = (NanDuApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before each test, so the lastCall checks below start from a reset ApiServer.
        ApiServer.reset();
    }

    /** A process start with a stored login restores it; requests carry the app's user agent; push starts. */
    @Test
    public void applicationRestoresLoginAndBuildsUserAgent() throws Exception {
        Host.login();
        // Host.login stores a login, and these three statics are then blanked, so the asserts
        // below pass only if onCreate fills them again from what was stored.
        Constants.userToken = "";
        Constants.userId = null;
        Constants.PUSHID = "";
        app.onCreate();
        // Gives work posted by onCreate 300 ms to run before PUSHID and the user fields are read.
        Host.pump(300);
        assertEquals(app.getUserToken(), Constants.userToken);
        assertEquals("1001", Constants.userId);
        // The expected suffix carries the version name and code, 1.2.1 and 58; 58 is also the
        // version in the welcome key that StartRulesTest checks.
        assertEquals(";ndVideoApp_android;appVersion=1.2.1_58", Constants.ND_USERAGENT);
        assertFalse(Constants.PUSHID.isEmpty());
        // An isad extra of "1" skips the ad request (see StartRulesTest.adTapTargets), so "0" lets
        // the splash call Init/startup here.
        Host.start(new Intent(app, SplashActivity.class).putExtra("isad", "0"));
        // until does not fail on timeout; if the call never arrives, the next line fails with a
        // NullPointerException on the missing entry.
        until(() -> ApiServer.lastCall("Init/startup") != null, 3000);
        assertTrue(ApiServer.lastCall("Init/startup").get("User-Agent").endsWith(";ndVideoApp_android;appVersion=1.2.1_58"));
        // The token header must equal the restored token, which ties the login restore to outgoing
        // requests.
        assertEquals(app.getUserToken(), ApiServer.lastCall("Init/startup").get("token"));
    }

    /** The first launch plays the welcome video, then Splash; the next one shows the picture and hands on a deep link. */
    @Test
    public void welcomeVideoThenPictureWithDeepLink() {
        // A launch with no intent data and no welcome flag stored plays the welcome video.
        Activity first = Host.launch(null);
        ShadowVideoView video = shadowOf((android.widget.VideoView) first.findViewById(R.id.customVideo));
        assertEquals("android.resource://com.tallario.video/" + R.raw.welcome, video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Host.finishVideo must report that it ended the video; the video's end is what starts
        // SplashActivity.
        assertTrue(Host.finishVideo(first.getWindow().getDecorView()));
        assertEquals(SplashActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // The first launch stored this version's welcome flag, so this second launch in the same
        // test shows the picture, and the custom video view is absent.
        Activity again = Host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("tallario://detail.video/video/300001")));
        assertNull(again.findViewById(R.id.customVideo));
        // The picture hands on after roughly one second of looper time, so a 2 s wait is enough.
        Intent next = next(again, 2000);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // The URI's host and path travel as two string extras, "authority" and "path", rather than
        // as intent data.
        assertEquals("detail.video", next.getStringExtra("authority"));
        assertEquals("/video/300001", next.getStringExtra("path"));
        assertTrue(again.isFinishing());
    }

    /** First-run permission dialog (request 151), the start-up ad (Init/startup) with its Skip button, Skip opens Main once. */
    @Test
    public void splashAsksPermissionsShowsAdAndSkips() {
        // No first-run flag is stored, so the splash opens its permission explanation dialog
        // before anything else.
        Activity splash = Host.start(new Intent(app, SplashActivity.class));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) ask.findViewById(R.id.permission_content)).getText().toString().contains("存储权限"));
        // Answering the dialog leads to the runtime permission request, whose request code must be
        // 151.
        assertTrue(Host.answerDialog());
        assertEquals(151, shadowOf(splash).getLastRequestedPermission().requestCode);
        View skip = splash.findViewById(R.id.iv_activity_splash_skip);
        // Both the Skip button and the ad picture must be ready. The picture's drawable is set
        // only after Init/startup answers and the image loads, hence the 5 s limit.
        until(() -> skip.getVisibility() == View.VISIBLE
                && ((ImageView) splash.findViewById(R.id.iv_activity_splash_bg)).getDrawable() != null, 5000);
        assertNotNull(ApiServer.lastCall("Init/startup"));
        assertTrue(Host.grantPermissions(splash));
        // The next recorded intent names no component: granting permissions must not start an
        // activity by class while the ad is showing.
        assertNull(shadowOf(splash).getNextStartedActivity().getComponent());
        // Skip starts MainActivity once and finishes the splash.
        skip.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The ad's own countdown keeps running. After another 1.5 s, no second start of Main may
        // have been recorded.
        Host.pump(1500);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** Main shows its tabs and the Home channels; Init/index's privacy popup; a newer version → NewVersionDialog; the device is registered after 5 s. */
    @Test
    public void mainShowsTabsPrivacyNewVersionAndRegistersDevice() {
        // The server reports versionInt 59, above the app's 58, with mustUpdate 0. The desc uses
        // '|' between items, and the dialog shows that as a line break (checked below).
        ApiServer.setData("version", "{\"android\":{\"version\":\"1.3.0\",\"desc\":\"新功能|修复\","
                + "\"url\":\"https://www.video.example/download/video_1.3.0.apk\",\"versionInt\":59,\"mustUpdate\":0}}");
        Activity main = Host.start(new Intent(app, MainActivity.class));
        // Waits until two dialogs have been shown, the update dialog and the privacy alert,
        // whichever comes first.
        until(() -> ShadowDialog.getShownDialogs().size() >= 2, 5000);
        String screen = Host.tree(main.getWindow().getDecorView());
        // Passing the screen text as the message prints the whole view tree when a tab label is
        // missing.
        assertTrue(screen, screen.contains("\"首页\"") && screen.contains("\"拍客\"") && screen.contains("\"我的\"")
                && screen.contains("\"推荐\""));
        NewVersionDialog update = null;
        AlertDialog privacy = null;
        // Keeps the last shown dialog of each kind; if either was never shown, the lookups below
        // throw a NullPointerException.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            update = d instanceof NewVersionDialog ? (NewVersionDialog) d : update;
            privacy = d instanceof AlertDialog ? (AlertDialog) d : privacy;
        }
        assertEquals("发现新版本 1.3.0", ((TextView) update.findViewById(R.id.show_version_tv_title)).getText().toString());
        assertEquals("新功能\n修复", ((TextView) update.findViewById(R.id.show_version_tv_message)).getText().toString());
        assertEquals("用户协议与隐私政策", shadowOf(privacy).getTitle().toString());
        // Registration is delayed by about 5 s, so the wait allows 8 s.
        until(() -> ApiServer.lastCall("Init/deviceRegister") != null, 8000);
        Map<String, String> device = ApiServer.lastCall("Init/deviceRegister");
        // The registered device id must be the app's ANDROID_ID constant, and the pushId set
        // during start-up must not be empty.
        assertEquals(Constants.ANDROID_ID, device.get("deviceid"));
        assertEquals("android", device.get("platform"));
        assertFalse(device.get("pushId").isEmpty());
    }

    /**
     * Returns the next started intent, or null after ms. The one-element array lets the lambda
     * keep the intent, because getNextStartedActivity removes it from Robolectric's queue.
     */
    static Intent next(Activity activity, long ms) {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, ms);
        return next[0];
    }

    /**
     * Checks the condition before each pump of 100 ms. The deadline is wall-clock time, so how
     * many rounds fit depends on how long each Host.pump takes.
     */
    static void until(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Host.pump(100);
        }
    }
}
