/*
 * Robolectric tests that drive the bridge-based web screen (NdWebviewActivity) and the older
 * WebActivity through their views, the shadows of the inner WebView, and the request log kept by
 * ApiServer. The helpers start a screen through Host.start with intent extras and play the
 * engine's part by calling the client callbacks directly: progress, page finished, link clicks,
 * long presses and the file chooser. Bridge methods are called through DWebView.dispatchCall.
 * Waiting is done by pumping Host until a condition holds, or until a path has been requested a
 * given number of times. Order matters: a page must call config before any namespaced method
 * exists, and menu() waits for the expected number of link checks before it taps.
 */
package com.tallario.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.provider.DocumentsContract;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tallario.video.activity.AuthorZoneActivity;
import com.tallario.video.activity.LoginActivity;
import com.tallario.video.activity.MainActivity;
import com.tallario.video.activity.NanDuApplication;
import com.tallario.video.activity.PhotoLargeActivity;
import com.tallario.video.activity.VideoPlayActivity;
import com.tallario.video.activity.WebActivity;
import com.tallario.video.constant.Constants;
import com.tallario.video.webview.jsBridge.activity.NdWebviewActivity;
import com.tallario.video.webview.jsBridge.constants.JsCallbackConstant;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import standin.ApiServer;
import wendu.dsbridge.DWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web page with the JS bridge (X5 falls back to the system WebView here, so the page's
 * engine is Robolectric's) and the older web page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    /**
     * An address on the app's own domain. The tests show such pages get no link check (menu(own,
     * 0)) and still show the share and font-size rows.
     */
    static final String OWN = "https://m.newsvideo.example/a";

    @Before
    public void setUp() {
        ApiServer.start();
        // Tests assert exact request counts through count(), which reads ApiServer.requests(), so
        // each test relies on starting from this reset log.
        ApiServer.reset();
    }

    /** Starts the page as a feed link, push or ad does; extras in pairs, Integer values as ints. */
    static NdWebviewActivity open(Object... kv) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NdWebviewActivity.class);
        // kv is read as key, value pairs, so an odd-length list throws at kv[k + 1]. For example,
        // open("docid", "300001") adds one String extra.
        for (int k = 0; k < kv.length; k += 2) {
            // Integers are unboxed so the screen can read them with getIntExtra. Any other
            // non-String value fails the String cast with a ClassCastException.
            if (kv[k + 1] instanceof Integer) {
                i.putExtra((String) kv[k], (int) (Integer) kv[k + 1]);
            } else {
                i.putExtra((String) kv[k], (String) kv[k + 1]);
            }
        }
        return (NdWebviewActivity) Host.start(i);
    }

    static DWebView web(Activity a) {
        return a.findViewById(R.id.webview);
    }

    /** The system WebView inside X5's. */
    static WebView sys(Activity a) {
        // The shadow helpers (shadowOf) need a real WebView, so the inner view returned by getView
        // is cast to one.
        return (WebView) web(a).getView();
    }

    /** The engine finishes loading the page. */
    static void loaded(Activity a) {
        WebView w = sys(a);
        // Progress reaches 100 before onPageFinished, as the engine reports them. The finished URL
        // is the last one loaded, so the page sees the address it asked for. Tests check
        // afterwards that the loading view is hidden and the bottom bar is shown.
        shadowOf(w).getWebChromeClient().onProgressChanged(w, 100);
        shadowOf(w).getWebViewClient().onPageFinished(w, shadowOf(w).getLastLoadedUrl());
    }

    /** The page calls "namespace.method"; the answer (a sync one under "sync"), or null. */
    static JSONObject call(Activity a, String method, String arg) throws Exception {
        // A one-element array lets the lambda store the async answer, because locals captured by a
        // lambda must be effectively final.
        Object[] out = new Object[1];
        // A null arg is passed as null, not as an empty JSON object. dispatchCall returns a
        // non-null value only for methods that answer synchronously.
        Object sync = web(a).dispatchCall(method, arg == null ? null : new JSONObject(arg), v -> out[0] = v);
        // Gives async handlers time to call back before out[0] is read.
        Host.pump(50);
        // A sync result is wrapped under "sync": isLoginedSync returning 0 gives {"sync":0}.
        // Otherwise the async answer is returned, or null if none arrived within the pump.
        return sync != null ? new JSONObject().put("sync", sync) : (JSONObject) out[0];
    }

    static void unknown(Activity a, String method) throws Exception {
        try {
            // The callback fails the test if it is ever invoked. If dispatchCall returns normally,
            // fail(method) names the method that was unexpectedly registered. Only
            // NoSuchMethodException counts as "not registered".
            web(a).dispatchCall(method, new JSONObject(), v -> fail());
            fail(method);
        } catch (NoSuchMethodException expected) {
            // not registered
        }
    }

    /** The view with this id in the topmost shown window that has one (dialogs, popups). */
    static View find(int id) {
        List<View> views = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        // The window list is walked from last to first, so the most recently added window (a
        // dialog or popup over the activity) wins. A window that holds the id but isn't shown is
        // skipped, and the search goes on downward.
        for (int i = views.size() - 1; i >= 0; i--) {
            View v = views.get(i).findViewById(id);
            if (v != null && views.get(i).isShown()) {
                return v;
            }
        }
        return null;
    }

    static boolean shown(int id) {
        View v = find(id);
        // find() only checks that the window is shown. This also requires the view itself to be
        // visible, so a hidden row inside a shown popup counts as not shown.
        return v != null && v.isShown();
    }

    static int count(String path) {
        // This is a prefix match. "/app.php?m=Doc&a=info" counts every logged request starting
        // with it, whatever query follows. The long count is narrowed to int.
        return (int) ApiServer.requests().stream().filter(r -> r.startsWith(path)).count();
    }

    /** Lets the app run until the condition holds (at most 5 s). */
    static void until(BooleanSupplier c) {
        // At most 50 rounds of 100 ms (5 s). If the condition never holds, it returns quietly, and
        // the caller's next assertion reports the failure.
        for (int t = 0; t < 50 && !c.getAsBoolean(); t++) {
            Host.pump(100);
        }
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Intent next(Activity a) {
        // Pumping first lets activities started from posted work be recorded.
        // getNextStartedActivity consumes the intent, so successive calls see successive starts,
        // and null once none are left.
        Host.pump(50);
        return shadowOf(a).getNextStartedActivity();
    }

    static String started(Activity a) {
        // Throws NullPointerException when no activity was started, which fails the test.
        return next(a).getComponent().getClassName();
    }

    static void reply(String text) {
        // Opens the reply box, then waits for its window to appear before filling in the text and
        // tapping publish. find() searches dialogs, so the input and button are found in the
        // popup.
        find(R.id.ll_activity_news_pager_reply).performClick();
        Host.pump(200);
        ((EditText) find(R.id.ed_talk)).setText(text);
        find(R.id.tv_published).performClick();
    }

    /** Opens the menu once the link check (if any) is answered. */
    static void menu(Activity a, int checks) {
        // checks is the running total of linkvalidate requests since setUp, not a per-page count.
        // The link-routing test passes 0, 1 and 2 across its three pages. The extra 200 ms lets
        // the menu's rows settle before the tap.
        until(() -> count("/friends.php?m=App&a=linkvalidate") == checks);
        Host.pump(200);
        a.findViewById(R.id.ll_actionbar_right).performClick();
        Host.pump(100);
    }

    @Test
    public void docPageLoadsItsUrlAndPostsAReply() throws Exception {
        // Logging in first makes the reply post directly. The blocked-reply test shows that
        // without a login, a login screen is opened instead.
        Host.login();
        NdWebviewActivity a = open("docid", "300001");
        // The page address comes from the Doc info answer, so nothing is loaded until that request
        // is served.
        until(() -> shadowOf(sys(a)).getLastLoadedUrl() != null);
        assertEquals(1, count("/app.php?m=Doc&a=info"));
        assertEquals("https://www.video.example/video/300001", shadowOf(sys(a)).getLastLoadedUrl());
        // The title shown in the action bar comes from the Doc info answer for this docid.
        assertEquals("广州美食地图", ((TextView) a.findViewById(R.id.tv_actionbar_title)).getText().toString());
        loaded(a);
        assertFalse(a.findViewById(R.id.rl_loading).isShown());
        assertTrue(a.findViewById(R.id.bottomLayout).isShown());

        reply("看饿了");
        until(() -> "评论成功".equals(toast()));
        assertEquals(1, count("/app.php?m=Comment&a=addComment"));
    }

    @Test
    public void onlyUrlsOutsideTheAppAreCheckedAndLinksAreRouted() throws Exception {
        // the app's own domain: no check; the menu shares (the link's share data) and sizes fonts
        NdWebviewActivity own = open("url", OWN, "param_share_title", "T");
        menu(own, 0);
        assertTrue(shown(R.id.rl_layout_content_setting_third_party) && shown(R.id.ll_layout_cotent_setting_fontsize));
        own.finish();
        // an outside page the server vouches for, given without a scheme
        NdWebviewActivity known = open("outUrl", "www.partner-forum.example/t/1");
        assertEquals("http://www.partner-forum.example/t/1", shadowOf(sys(known)).getLastLoadedUrl());
        menu(known, 1);
        // the check carries the user's token, so it goes over https
        assertEquals("https", ApiServer.lastCall("App/linkvalidate").get("Scheme"));
        assertTrue(shown(R.id.rl_layout_content_setting_third_party) && shown(R.id.ll_layout_cotent_setting_fontsize));
        known.finish();
        // an unknown outside page: no share, no font size, still refresh
        NdWebviewActivity other = open("url", "https://example.org/x");
        menu(other, 2);
        assertFalse(shown(R.id.rl_layout_content_setting_third_party) || shown(R.id.ll_layout_cotent_setting_fontsize));
        find(R.id.ll_layout_cotent_setting_refresh).performClick();
        // The refresh row reloads the inner WebView exactly once.
        assertEquals(1, shadowOf(sys(other)).getReloadInvocations());
        // Pages opened by url or outUrl never fetch Doc info; only a docid does.
        assertEquals(0, count("/app.php?m=Doc&a=info"));

        // links in the page: http stays, tel: and mailto: go to their apps, other schemes stop
        WebView w = sys(other);
        WebViewClient client = shadowOf(w).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(w, "https://example.org/y"));
        assertTrue(client.shouldOverrideUrlLoading(w, "tel:02012345678"));
        Intent dial = next(other);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02012345678", dial.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(w, "mailto:news@video.example"));
        assertEquals(Intent.ACTION_SENDTO, next(other).getAction());
        // An unknown scheme is still claimed (true), but no activity is started for it, as the
        // null from next() shows.
        assertTrue(client.shouldOverrideUrlLoading(w, "weixin://dl/business/x"));
        assertNull(next(other));
    }

    @Test
    public void bridgeDispatchesByNamespaceOnlyAfterConfig() throws Exception {
        NdWebviewActivity a = open("url", OWN);
        // Before config, no namespace is registered, so even getInfo throws NoSuchMethodException.
        unknown(a, "nvappNative.userBase.getInfo");
        JSONObject r = call(a, "config", "{\"jsApiList\":[\"nvappNative.userBase\",\"nvappNative.deviceInfo\",\"nvappNative.radio\"]}");
        assertEquals(JsCallbackConstant.SUCCESS, r.getInt("errCode"));
        assertEquals("config:ok", r.getString("errMsg"));
        // "nvappNative.radio" was asked for but is missing from apiList, so only the namespaces
        // the screen supports are echoed back, in request order.
        assertEquals("[\"nvappNative.userBase\",\"nvappNative.deviceInfo\"]", r.getJSONObject("data").getJSONArray("apiList").toString());

        // Not logged in: the async getInfo answers NOT_LOGINED, and the sync isLoginedSync returns
        // 0.
        assertEquals(JsCallbackConstant.NOT_LOGINED, call(a, "nvappNative.userBase.getInfo", null).getInt("errCode"));
        assertEquals(0, call(a, "nvappNative.userBase.isLoginedSync", null).getInt("sync"));
        r = call(a, "nvappNative.deviceInfo.getSystemInfo", null);
        assertEquals("getSystemInfo:ok", r.getString("errMsg"));
        assertEquals(Constants.ANDROID_ID, r.getJSONObject("data").getString("openud"));
        // menu was not in this page's jsApiList, so its methods stay unregistered.
        unknown(a, "nvappNative.menu.showAllMenuItem");

        // following a link drops what the old page configured; the new page configures again
        WebView w = sys(a);
        // Returning false lets the WebView follow the link itself. This navigation also clears the
        // registered namespaces, which the next line checks.
        assertFalse(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, OWN + "/b"));
        unknown(a, "nvappNative.userBase.getInfo");
        // "nvappNative.base.config" behaves as the plain "config" name does.
        r = call(a, "nvappNative.base.config", "{\"jsApiList\":[\"nvappNative.menu\"]}");
        assertEquals("[\"nvappNative.menu\"]", r.getJSONObject("data").getJSONArray("apiList").toString());
        assertEquals("showAllMenuItem:ok", call(a, "nvappNative.menu.showAllMenuItem", null).getString("errMsg"));
    }

    @Test
    public void bridgeLoginAnswersAfterTheLoginScreen() throws Exception {
        NdWebviewActivity a = open("url", OWN);
        call(a, "config", "{\"jsApiList\":[\"nvappNative.userBase\",\"nvappNative.userSensitiveInfo\"]}");
        ShadowActivity sa = shadowOf(a);
        // The two arrays run in parallel: a cancelled login answers CANCEL, LOGIN_FAIL_RESULT_CODE
        // answers LOGIN_FAIL, and RESULT_OK answers SUCCESS.
        int[] results = {Activity.RESULT_CANCELED, LoginActivity.LOGIN_FAIL_RESULT_CODE, Activity.RESULT_OK};
        int[] answers = {JsCallbackConstant.CANCEL, JsCallbackConstant.LOGIN_FAIL, JsCallbackConstant.SUCCESS};
        for (int k = 0; k < results.length; k++) {
            Object[] out = new Object[1];
            web(a).dispatchCall("nvappNative.userBase.login", new JSONObject(), v -> out[0] = v);
            ShadowActivity.IntentForResult login = sa.getNextStartedActivityForResult();
            assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
            assertEquals(NdWebviewActivity.REQUEST_ACTIVITY_LOGIN_WEB, login.requestCode);
            // The bridge answer is held back until the login screen returns its result.
            assertNull(out[0]);
            if (results[k] == Activity.RESULT_OK) {
                // The user is logged in before RESULT_OK is delivered, so the screen finds a
                // logged-in user when it handles the result.
                Host.login();
            }
            sa.receiveResult(login.intent, results[k], null);
            assertEquals(answers[k], ((JSONObject) out[0]).getInt("errCode"));
        }
        JSONObject r = call(a, "nvappNative.userSensitiveInfo.getInfo", null);
        assertEquals(((NanDuApplication) a.getApplication()).getUserToken(), r.getJSONObject("data").getString("token"));
        assertEquals("login:ok", call(a, "nvappNative.userBase.login", "{}").getString("errMsg"));
        assertNull(sa.getNextStartedActivityForResult());
    }

    @Test
    public void bridgeNamespacesOpenTheirScreens() throws Exception {
        NdWebviewActivity a = open("docid", "300001");
        until(() -> shadowOf(sys(a)).getLastLoadedUrl() != null);
        loaded(a);
        call(a, "config", "{\"jsApiList\":[\"nvappNative.navigation\",\"nvappNative.video\",\"nvappNative.uper\","
                + "\"nvappNative.photo\",\"nvappNative.share\",\"nvappNative.menu\",\"nvappNative.channel\",\"nvappNative.camera\"]}");
        assertEquals(JsCallbackConstant.SUCCESS, call(a, "nvappNative.navigation.open", "{\"url\":\"https://example.org/y\"}").getInt("errCode"));
        Intent i = next(a);
        assertEquals(NdWebviewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("https://example.org/y", i.getStringExtra("outUrl"));
        // Without a url field, navigation.open answers FAIL and starts nothing.
        assertEquals(JsCallbackConstant.FAIL, call(a, "nvappNative.navigation.open", "{}").getInt("errCode"));
        call(a, "nvappNative.video.navToVideo", "{\"id\":\"300002\"}");
        assertEquals(VideoPlayActivity.class.getName(), started(a));
        call(a, "nvappNative.uper.navToUperSpace", "{\"id\":\"1002\"}");
        assertEquals(AuthorZoneActivity.class.getName(), started(a));
        call(a, "nvappNative.photo.previewImage", "{\"index\":1,\"urls\":[\"https://img.media-portal.example/a.jpg\",\"b.jpg\"]}");
        i = next(a);
        assertEquals(PhotoLargeActivity.class.getName(), i.getComponent().getClassName());
        // The index and every url are passed on, including the relative "b.jpg", so the list
        // length is 2.
        assertEquals(1, i.getIntExtra("idx", -1));
        assertEquals(2, i.getStringArrayExtra("list").length);

        // The "card" scene answers FAIL. The share button stays visible until
        // hideAllNonBaseMenuItem hides it.
        assertEquals(JsCallbackConstant.FAIL, call(a, "nvappNative.share.shareScene", "{\"scene\":\"card\",\"shareData\":{\"title\":\"T\",\"link\":\"L\"}}").getInt("errCode"));
        assertTrue(a.findViewById(R.id.fl_activity_news_pager_share).isShown());
        call(a, "nvappNative.menu.hideAllNonBaseMenuItem", null);
        assertFalse(a.findViewById(R.id.fl_activity_news_pager_share).isShown());
        assertEquals(JsCallbackConstant.SUCCESS, call(a, "nvappNative.camera.navToCamera", null).getInt("errCode"));
        // The user is not logged in here, and the camera opens a screen for result under
        // REQUEST_PAIKE_LOGIN.
        assertEquals(NdWebviewActivity.REQUEST_PAIKE_LOGIN, shadowOf(a).getNextStartedActivityForResult().requestCode);
        call(a, "nvappNative.channel.navToChannel", "{\"ename\":\"food\"}");
        assertEquals(MainActivity.class.getName(), started(a));
        // Navigating to a channel starts MainActivity and also finishes this page.
        assertTrue(a.isFinishing());
    }

    @Test
    public void fontSizeStepsAreKept() {
        NdWebviewActivity a = open("url", OWN, "param_share_title", "T");
        assertEquals(100, sys(a).getSettings().getTextZoom());
        menu(a, 0);
        find(R.id.ll_layout_cotent_setting_fontsize).performClick();
        Host.pump(100);
        SeekBar bar = (SeekBar) find(R.id.seekbar_size);
        // The three arrays run in parallel. Progress 0 gives zoom 80 and stays at 0. Progress 170
        // gives zoom 130 and snaps to 200. Progress 260 gives zoom 160 and snaps to 300. The size
        // is applied only when tracking stops, hence the explicit onStopTrackingTouch.
        int[] progress = {0, 170, 260};
        int[] zoom = {80, 130, 160};
        int[] snapped = {0, 200, 300};
        for (int k = 0; k < progress.length; k++) {
            bar.setProgress(progress[k]);
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            assertEquals(zoom[k], sys(a).getSettings().getTextZoom());
            assertEquals(snapped[k], bar.getProgress());
        }
        a.finish();
        // the next page starts at the chosen size
        assertEquals(160, sys(open("url", OWN)).getSettings().getTextZoom());
    }

    @Test
    public void replyIsBlockedWhenClosedAndWaitsForLogin() throws Exception {
        // the server closes replies on this video
        NdWebviewActivity closed = open("docid", "300006");
        // The reply button's behaviour depends on the Doc info answer, so the tap waits for that
        // request to be served.
        until(() -> count("/app.php?m=Doc&a=info") == 1);
        Host.pump(200);
        find(R.id.ll_activity_news_pager_reply).performClick();
        Host.pump(100);
        assertEquals("该内容已关闭评论", toast());
        // A closed video shows a toast and opens no input box.
        assertNull(find(R.id.ed_talk));
        closed.finish();

        NdWebviewActivity a = open("docid", "300002");
        // The Doc info count is cumulative, so it is 2 for the second page.
        until(() -> count("/app.php?m=Doc&a=info") == 2);
        reply("");
        reply("早起的菜市场");
        // Across the empty reply and the real one, only one login screen is started, under
        // REQUEST_ACTIVITY_LOGIN_COMMENT.
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(NdWebviewActivity.REQUEST_ACTIVITY_LOGIN_COMMENT, login.requestCode);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        Host.login();
        // After login and RESULT_OK, the pending comment is posted without being typed again.
        shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, null);
        until(() -> "评论成功".equals(toast()));
        assertEquals(1, count("/app.php?m=Comment&a=addComment"));
    }

    static String qrImage(String text) throws Exception {
        // Encodes the text as a 240×240 QR matrix.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        // Walks pixels in row-major order: p = 481 gives x = 1, y = 2. Set modules become black
        // (0) and the rest white.
        for (int p = 0; p < 240 * 240; p++) {
            img.setRGB(p % 240, p / 240, m.get(p % 240, p / 240) ? 0 : 0xffffff);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        // A data URL means the image needs no request to ApiServer. For this reason longPress
        // waits for the identify button, not a request count.
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** The engine hands a long press on an image to the view's listener. */
    static void longPress(Activity a, String img, boolean qr) {
        // The hit test reports an image at this address, as the engine would for a long press on
        // an <img>.
        shadowOf(sys(a)).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, img));
        // The listener must claim the long press (return true).
        assertTrue(shadowOf(sys(a)).getOnLongClickListener().onLongClick(sys(a)));
        if (qr) {
            until(() -> shown(R.id.btn_identify));
        } else {
            // A network image is fetched from ApiServer. The wait is for exactly one request to
            // its path, then a further pump lets the chooser dialog appear.
            until(() -> count(Uri.parse(img).getPath()) == 1);
            Host.pump(300);
        }
    }

    @Test
    public void longPressedImageIsSavedSharedOrItsQrCodeOpened() throws Exception {
        NdWebviewActivity a = open("url", OWN);
        String img = qrImage("https://www.video.example/p/qr");
        longPress(a, img, true);
        find(R.id.btn_identify).performClick();
        Intent i = next(a);
        assertEquals(NdWebviewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("https://www.video.example/p/qr", i.getStringExtra("outUrl"));

        // saving asks for the storage permission first
        File gallery = new File(Constants.galleryPath);
        // The gallery may already hold files from earlier runs, so the count before saving is the
        // baseline.
        int before = gallery.exists() ? gallery.list().length : 0;
        longPress(a, img, true);
        find(R.id.btn_save).performClick();
        // The file is written only after the permission request is granted.
        assertTrue(Host.grantPermissions(a));
        assertEquals(before + 1, gallery.list().length);
        assertTrue(toast().startsWith("图片已保存到" + Constants.galleryPath));

        // a picture without a code offers no identify row
        longPress(a, "https://img.media-portal.example/p/plain.jpg", false);
        assertFalse(shown(R.id.btn_identify));
        find(R.id.btn_share).performClick();
        Host.pump(100);
        // The share row opens the share panel; its wechat row being shown is the check.
        assertTrue(shown(R.id.ll_layout_cotent_setting_wechat));
    }

    @Test
    public void fileChooserHandsThePickedFileToThePage() throws Exception {
        NdWebviewActivity a = open("url", OWN);
        WebView w = sys(a);
        WebChromeClient chrome = shadowOf(w).getWebChromeClient();
        List<Uri[]> got = new ArrayList<>();
        ValueCallback<Uri[]> cb = got::add;
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        // Returning true tells the WebView the screen handles the chooser and will answer through
        // cb.
        assertTrue(chrome.onShowFileChooser(w, cb, params));
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(NdWebviewActivity.FILECHOOSER_RESULTCODE, pick.requestCode);
        // The started intent is a chooser that wraps a GET_CONTENT intent typed from the page's
        // accept types.
        Intent inner = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, inner.getAction());
        assertEquals("image/*", inner.getType());
        File f = new File(a.getCacheDir(), "pick.jpg");
        f.createNewFile();
        // Storage permission is granted before the result arrives, so the picked file's URI is
        // handed on as is.
        shadowOf(a.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        assertEquals(Uri.fromFile(f), got.get(0)[0]);

        chrome.onShowFileChooser(w, cb, params);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick still answers the page, with null, so the page isn't left waiting.
        assertNull(got.get(1));

        // a file from Downloads on a newer system has an id such as "msf:24": no path, so the page gets none
        ResolveInfo downloads = new ResolveInfo();
        downloads.providerInfo = new ProviderInfo();
        downloads.providerInfo.authority = "com.android.providers.downloads.documents";
        // Registers a documents provider for the downloads authority, so the picked URI resolves
        // as a downloads document.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), downloads);
        chrome.onShowFileChooser(w, cb, params);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildDocumentUri(downloads.providerInfo.authority, "msf:24")));
        // An id such as "msf:24" maps to no file path, so the page receives null.
        assertNull(got.get(2));
    }

    // ---------------------------------------------------------------- the older web page

    static WebActivity older(String url) {
        // menushare is put as an int extra (1), unlike the String extras of open().
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", url).putExtra("tit", "页面").putExtra("menushare", 1);
        return (WebActivity) Host.start(i);
    }

    @Test
    public void olderPageSetsCookiesAndListensToTheNewsObject() throws Exception {
        Host.login();
        WebActivity a = older("app.media-portal.example/news/1");
        WebView w = a.findViewById(R.id.weview);
        assertEquals("http://app.media-portal.example/news/1", shadowOf(w).getLastLoadedUrl());
        String token = ((NanDuApplication) a.getApplication()).getUserToken();
        String portal = CookieManager.getInstance().getCookie("https://app.media-portal.example/");
        // The portal domain gets the user's token and the login and app flags. The whole cookie
        // string is the assertion message, to make failures readable.
        assertTrue(portal, portal.contains("mmp_token=" + token) && portal.contains("is_logined=1") && portal.contains("isndapp=1"));
        // the token cookie is secure: plain http pages of the portal don't get it
        assertFalse(CookieManager.getInstance().getCookie("http://app.media-portal.example/").contains("mmp_token"));
        String forum = CookieManager.getInstance().getCookie("http://www.partner-forum.example/");
        // The forum domain gets the device and app version cookies.
        assertTrue(forum, forum.contains("device=android") && forum.contains("version=4.0.0"));

        // the page tells its address and title through the JS object "news"
        Object news = shadowOf(w).getJavascriptInterface("news");
        for (String[] m : new String[][]{{"setPage", "https://app.media-portal.example/news/2"}, {"setTitle", "第二页"}}) {
            Method method = news.getClass().getMethod(m[0], String.class);
            // The bridge object's class need not be public, so the method is made accessible
            // before invoke.
            method.setAccessible(true);
            method.invoke(news, m[1]);
        }
        // setPage and setTitle write straight into the screen's fields.
        assertEquals("https://app.media-portal.example/news/2", a.mainpageCurrentUrl);
        assertEquals("第二页", a.mainPagetitle);
    }

    @Test
    public void olderPageHandsAppLinksOnAndAsksOnCertificateErrors() {
        // An empty url closes the screen at once.
        assertTrue(older("").isFinishing()); // no address: the screen closes
        WebActivity a = older("https://app.media-portal.example/news/1");
        WebView w = a.findViewById(R.id.weview);
        WebViewClient client = shadowOf(w).getWebViewClient();
        // An app scheme link is claimed and handed to the system as ACTION_VIEW with the same
        // data.
        assertTrue(client.shouldOverrideUrlLoading(w, "weixin://wap/pay?prepayid=1"));
        Intent i = next(a);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("weixin://wap/pay?prepayid=1", i.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(w, "tel:02012345678"));
        assertEquals(Intent.ACTION_DIAL, next(a).getAction());
        // An https link stays in the WebView, and currentUrl follows it.
        assertFalse(client.shouldOverrideUrlLoading(w, "https://app.media-portal.example/news/3"));
        assertEquals("https://app.media-portal.example/news/3", a.currentUrl);

        SslErrorHandler[] handlers = {Shadow.newInstanceOf(SslErrorHandler.class), Shadow.newInstanceOf(SslErrorHandler.class)};
        // The same dialog appears for each error. Round 0 taps positive (proceed); round 1 taps
        // negative (cancel). Each handler records only its own choice.
        for (int k = 0; k < 2; k++) {
            client.onReceivedSslError(w, handlers[k], new SslError(SslError.SSL_UNTRUSTED,
                    new SslCertificate("a", "b", "c", "d"), "https://app.media-portal.example/"));
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("SSL证书错误", shadowOf(d).getTitle().toString());
            d.getButton(k == 0 ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
            Host.pump(50);
        }
        assertTrue(shadowOf(handlers[0]).wasProceedCalled());
        assertTrue(shadowOf(handlers[1]).wasCancelCalled());

        // Another app scheme is also handed on as ACTION_VIEW, after which the screen is
        // finishing.
        assertTrue(client.shouldOverrideUrlLoading(w, "mqq://im/chat?uin=1"));
        assertEquals(Intent.ACTION_VIEW, next(a).getAction());
        assertTrue(a.isFinishing());
    }
}
