/*
 * Checks the rules the start chain follows, one test per rule: the per-version welcome flag,
 * deep-link routing from SplashActivity, the start-up ad's tap targets and caching, the version
 * check with forced update and download, the privacy popup, double back to exit, and push extras
 * on MainActivity. Tests set up state by writing keys into the app's "ndvideo" preferences,
 * replacing server data through ApiServer.setData, and resetting statics on MainActivity. They
 * then look at started intents, dialogs, toasts and ApiServer's record of requests. Two clocks are
 * used. The until and next helpers from StartChainTest pump by wall-clock deadline, while idle
 * advances Robolectric's main looper by an exact amount for the timing rules.
 */
package com.tallario.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.tallario.video.activity.AuthorZoneActivity;
import com.tallario.video.activity.LoginActivity;
import com.tallario.video.activity.MainActivity;
import com.tallario.video.activity.NanDuApplication;
import com.tallario.video.activity.SplashActivity;
import com.tallario.video.activity.VideoPlayActivity;
import com.tallario.video.activity.WelcomeActivity;
import com.tallario.video.bean.HomeItem;
import com.tallario.video.tracking.constant.TrackingConstants;
import com.tallario.video.webview.jsBridge.activity.NdWebviewActivity;
import com.tallario.video.widget.NewVersionDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import standin.ApiServer;

import static com.tallario.video.StartChainTest.next;
import static com.tallario.video.StartChainTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the start chain rests on: welcome key, deep links, the ad's targets, version check, privacy, back, push. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {

    private final NanDuApplication app = (NanDuApplication) RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE; the tests read and write the same keys the app uses in this file.
     */
    private final SharedPreferences sp = app.getSharedPreferences("ndvideo", 0);

    @Before
    public void setUp() {
        // Also clears earlier setData overrides; several tests call reset again midway to return
        // to the default server data.
        ApiServer.reset();
    }

    /** The welcome flag is kept per version: an older version's flag plays the video again; then the picture waits 1 s. */
    @Test
    public void welcomeKeyPerVersion() {
        // Only the version-57 flag is stored, so the launch below must still play the video and
        // then store the version-58 flag.
        sp.edit().putBoolean("ndvideo_welcome_57", true).commit();
        assertNotNull(Host.launch(null).findViewById(R.id.customVideo));
        // Matched by prefix, because the stored key may have more after the version number.
        assertTrue(sp.getAll().keySet().stream().anyMatch(k -> k.startsWith("ndvideo_welcome_58")));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Built directly from the launcher intent, now that the 58 flag exists, so the picture
        // variant shows with no video view.
        Activity pic = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        assertNull(pic.findViewById(R.id.customVideo));
        // After 900 ms of looper time nothing has started; after 150 ms more Splash has started.
        // The hand-off delay therefore lies between 900 and 1050 ms.
        idle(900);
        assertNull(shadowOf(pic).getNextStartedActivity());
        idle(150);
        assertEquals(SplashActivity.class.getName(), shadowOf(pic).getNextStartedActivity().getComponent().getClassName());
    }

    /** detail…/video/{docid} → player over Main, /org/{uid} → author page over Main, camera… → PaiKe tab, else Main. */
    @Test
    public void deepLinks() {
        // The splash helper passes authority and path as extras, the way the welcome screen hands
        // on a deep link. The intents are read in start order, the target page before Main.
        Activity s = splash("detail.video", "/video/300001");
        assertEquals("300001", started(s, VideoPlayActivity.class).getStringExtra("docid"));
        started(s, MainActivity.class);
        s = splash("detailpage", "/org/1002");
        assertEquals("1002", started(s, AuthorZoneActivity.class).getStringExtra("uid"));
        started(s, MainActivity.class);
        // A video path with no docid opens only Main; nothing else may follow.
        s = splash("detail.video", "/video");
        started(s, MainActivity.class);
        assertNull(shadowOf(s).getNextStartedActivity());
        // A null path is passed as a null extra; the camera authority still routes to Main.
        Intent camera = started(splash("camera.open", null), MainActivity.class);
        // the PaiKe tab asks a logged-out user to log in
        assertEquals(MainActivity.REQUEST_PAIKE_LOGIN, shadowOf(Host.start(camera)).getNextStartedActivityForResult().requestCode);
    }

    /** The start-up ad's tap targets: detail → video detail → player (a video that is gone → main screen), link → web page, user → author page; cached for a minute; isad=1 asks none. */
    @Test
    public void adTapTargets() {
        // Docid 999999 is absent from the server, so the tap falls back to the main screen.
        ApiServer.setData("startup", "{\"imgurl_short\":\"https://img.media-portal.example/ad/a.jpg\","
                + "\"type\":\"detail\",\"docid\":\"999999\",\"show_seonds\":3}");
        started(tapAd(), MainActivity.class); // a video that is gone opens the main screen
        // After reset, the default startup data's detail target is fetched through Doc/getDetail
        // and opens the player with video 300001.
        ApiServer.reset();
        HomeItem item = (HomeItem) started(tapAd(), VideoPlayActivity.class).getSerializableExtra("HomeItem");
        assertEquals("300001", item.docid);
        assertNotNull(ApiServer.lastCall("Doc/getDetail"));
        ApiServer.setData("startup", "{\"imgurl_short\":\"https://img.media-portal.example/ad/a.jpg\",\"title\":\"专题\","
                + "\"type\":\"link\",\"url\":\"https://www.video.example/topic/1\",\"show_seonds\":3}");
        // For a link ad, the URL and title go to the web page as the extras "url" and "tit".
        Intent web = started(tapAd(), NdWebviewActivity.class);
        assertEquals("https://www.video.example/topic/1", web.getStringExtra("url"));
        assertEquals("专题", web.getStringExtra("tit"));
        ApiServer.setData("startup", "{\"imgurl_short\":\"https://img.media-portal.example/ad/a.jpg\","
                + "\"type\":\"user\",\"uid\":\"1002\",\"show_seonds\":3}");
        assertEquals("1002", started(tapAd(), AuthorZoneActivity.class).getStringExtra("uid"));
        ApiServer.reset();
        // No nextreq reset here, so the ad cached by the last tapAd is still within its minute.
        Activity s = Host.start(new Intent(app, SplashActivity.class));
        View skip = s.findViewById(R.id.iv_activity_splash_skip);
        until(() -> skip.getVisibility() == View.VISIBLE, 3000);
        assertEquals(View.VISIBLE, skip.getVisibility()); // within a minute the cached ad shows without asking
        // Clearing nextreq would force a new request, yet an isad of "1" goes straight to Main and
        // asks nothing.
        sp.edit().putLong("sp_key_ad_nextreq", 0).commit();
        started(Host.start(new Intent(app, SplashActivity.class).putExtra("isad", "1")), MainActivity.class);
        assertNull(ApiServer.lastCall("Init/startup"));
    }

    /** Version check: equal version → no dialog; a forced update has no "later", downloads and installs, and is asked again within 60 s. */
    @Test
    public void versionCheck() {
        // The default server data carries the app's own version, so no update dialog may show.
        mainStart();
        assertNull(update());
        newVersion(1);
        Activity main = mainStart();
        until(() -> update() != null, 5000);
        NewVersionDialog dialog = update();
        // With mustUpdate 1, the dialog hides its cancel button.
        assertEquals(View.GONE, dialog.findViewById(R.id.show_version_btn_cancel).getVisibility());
        dialog.findViewById(R.id.show_version_btn_confirm).performClick();
        // Confirming a forced update leaves the dialog open while the download runs.
        assertTrue(dialog.isShowing());
        // Once storage is granted the download is enqueued, and its id is stored under
        // sp_key_install_id. The -1 default makes the lookup below fail if nothing was stored.
        assertTrue(Host.grantPermissions(main));
        DownloadManager dm = app.getSystemService(DownloadManager.class);
        long id = sp.getLong("sp_key_install_id", -1);
        assertEquals("https://www.video.example/download/video_1.3.0.apk",
                shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());
        // Fakes the system's completion broadcast for that download id.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Host.pump(200);
        // Grants again whatever the completion handler asked for, so the install intent can start.
        Host.grantPermissions(main);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // versionCalls counts requests whose text contains "a=version". Here, the first Main start
        // after the forced update asks once more, and the next start within the minute does not,
        // so the count stays at asked + 1.
        int asked = versionCalls();
        newVersion(0);
        mainStart();
        assertEquals(asked + 1, versionCalls());
        mainStart();
        assertEquals(asked + 1, versionCalls());
    }

    /** Back once shows a toast; after 5 s the count starts again; twice within 5 s closes Main. */
    @Test
    public void backTwiceWithinFiveSeconds() throws Exception {
        // Reflection reaches the private counter; setInt(null, …) works because the field is
        // static.
        Field count = MainActivity.class.getDeclaredField("keyBackDownTimes");
        count.setAccessible(true);
        count.setInt(null, 0); // a new process starts counting at 0
        Activity main = mainStart();
        back(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        // Advances 5.1 s of looper time, past the 5 s window. The next back counts as a first
        // press again: one more toast, and Main stays open.
        idle(5100);
        back(main);
        assertFalse(main.isFinishing());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // Only 4 s after the last press, a second back lies inside the window and finishes Main.
        idle(4000);
        back(main);
        assertTrue(main.isFinishing());
    }

    /** Init/index's privacy popup: declining closes Main; agreeing starts tracking and holds until a newer notice. */
    @Test
    public void privacyPopup() {
        Activity main = mainStart();
        // Declining the privacy popup finishes Main.
        privacy().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.pump(100);
        assertTrue(main.isFinishing());
        // After a decline the next start shows the popup again, and tracking stays off until the
        // user agrees.
        mainStart();
        assertFalse(TrackingConstants.isStartTrace);
        privacy().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.pump(100);
        assertTrue(TrackingConstants.isStartTrace);
        // Agreement is remembered, so a plain restart shows no popup.
        mainStart();
        assertNull(privacy());
        // Init data with a different privacy lasttime makes Main ask again, under the new title.
        ApiServer.setData("init", "{\"privacy\":{\"title\":\"隐私政策更新\",\"info\":\"新\",\"lasttime\":1800000000}}");
        mainStart();
        assertEquals("隐私政策更新", shadowOf(privacy()).getTitle().toString());
    }

    /** Push extras on Main (start or new intent) open the page they name through AppUtils.startPushActivity. */
    @Test
    public void pushExtras() {
        MainActivity main = (MainActivity) Host.start(new Intent(app, MainActivity.class)
                .putExtra("type", "detail").putExtra("docid", "300002").putExtra("nc", true));
        // A push of type "detail" opens the player with the docid, and the nc flag is passed
        // through.
        Intent play = started(main, VideoPlayActivity.class);
        assertEquals("300002", play.getStringExtra("docid"));
        assertTrue(play.getBooleanExtra("nc", false));
        // Called directly, as the system would for an intent arriving at a running Main. For type
        // "user", the docid extra becomes the author page's "uid".
        main.onNewIntent(new Intent().putExtra("type", "user").putExtra("docid", "1003"));
        assertEquals("1003", started(main, AuthorZoneActivity.class).getStringExtra("uid"));
        main.onNewIntent(new Intent().putExtra("type", "link").putExtra("docid", "300003")
                .putExtra("url", "https://www.video.example/video/300003"));
        assertEquals("https://www.video.example/video/300003", started(main, NdWebviewActivity.class).getStringExtra("url"));
    }

    private Activity splash(String authority, String path) {
        return Host.start(new Intent(app, SplashActivity.class).putExtra("authority", authority).putExtra("path", path));
    }

    /** A later launch (permissions asked before, ad shown before for 5 s): the ad shows and the user taps it. */
    private Activity tapAd() {
        // The permission dialog is skipped as already done, and nextreq 0 makes the splash request
        // the ad again instead of using its cache.
        sp.edit().putBoolean("sp_key_first_run_permission", false).putInt("sp_key_ad_id", 5000)
                .putLong("sp_key_ad_nextreq", 0).commit();
        Activity s = Host.start(new Intent(app, SplashActivity.class));
        View skip = s.findViewById(R.id.iv_activity_splash_skip);
        until(() -> skip.getVisibility() == View.VISIBLE, 3000);
        // Tapping the background image is the tap on the ad.
        s.findViewById(R.id.iv_activity_splash_bg).performClick();
        return s;
    }

    /** Starts Main and waits until its Init/index answer has been handled. */
    private Activity mainStart() {
        // Cleared first, so the wait below ends only when this start's Init/index answer arrives,
        // not a leftover from an earlier start.
        MainActivity.initBean = null;
        Activity main = Host.start(new Intent(app, MainActivity.class));
        until(() -> MainActivity.initBean != null, 5000);
        // The extra 300 ms lets dialogs posted after the answer appear.
        Host.pump(300);
        return main;
    }

    /**
     * Waits up to 5 s; if nothing started, this throws a NullPointerException rather than an
     * assertion error.
     */
    private static Intent started(Activity from, Class<?> cls) {
        Intent i = next(from, 5000);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * getShownDialogs keeps dialogs from earlier starts too, so only those still showing count,
     * and the last one wins.
     */
    private static NewVersionDialog update() {
        NewVersionDialog d = null;
        for (Dialog s : ShadowDialog.getShownDialogs()) {
            d = s instanceof NewVersionDialog && s.isShowing() ? (NewVersionDialog) s : d;
        }
        return d;
    }

    /**
     * Any showing AlertDialog counts, subclasses included; the last one in shown order is
     * returned.
     */
    private static AlertDialog privacy() {
        AlertDialog a = null;
        for (Dialog s : ShadowDialog.getShownDialogs()) {
            a = s instanceof AlertDialog && s.isShowing() ? (AlertDialog) s : a;
        }
        return a;
    }

    private static void newVersion(int mustUpdate) {
        ApiServer.setData("version", "{\"android\":{\"version\":\"1.3.0\",\"desc\":\"新\",\"url\":"
                + "\"https://www.video.example/download/video_1.3.0.apk\",\"versionInt\":59,\"mustUpdate\":" + mustUpdate + "}}");
    }

    private static int versionCalls() {
        return (int) ApiServer.requests().stream().filter(r -> r.contains("a=version")).count();
    }

    /**
     * Sends only the key-down event; the double-back rule is driven by it alone.
     */
    private static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Runs main-looper tasks that fall due within ms of Robolectric's clock, without waiting in
     * real time.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
