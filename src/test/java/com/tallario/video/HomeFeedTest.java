/*
 * Robolectric tests drive the Home tab, channel screens and feed lists through the real
 * activities. Host starts activities and pumps the main looper, and ApiServer answers and records
 * the app's requests. Private helpers find shown views by text, tap the nearest clickable ancestor
 * and wait on conditions by pumping. Each check reads the next started Intent from Robolectric's
 * shadow to see where a tap led. Paging and refresh are exercised by sending made-up drag gestures
 * to the SmartRefreshLayout around the list.
 */
package com.tallario.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.tallario.video.activity.AuthorZoneActivity;
import com.tallario.video.activity.ChannelActivity;
import com.tallario.video.activity.LoginActivity;
import com.tallario.video.activity.MainActivity;
import com.tallario.video.activity.NanDuApplication;
import com.tallario.video.activity.VideoPlayActivity;
import com.tallario.video.bean.HomeBean;
import com.tallario.video.bean.HomeItem;
import com.tallario.video.constant.Constants;
import com.tallario.video.search.activity.SearchActivity;
import com.tallario.video.webview.jsBridge.activity.NdWebviewActivity;
import com.tencent.liteav.demo.play.SuperPlayerGlobalConfig;
import com.tencent.liteav.demo.play.SuperPlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Home tab's channels and feeds, what a tap on an item opens, follow, autoplay. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {
    /**
     * Base of the feed URL. Appending a channel name gives the api extra a channel screen
     * receives, for example API + "funny" for the 搞笑精选 channel that Home's 更多 opens.
     */
    private static final String API = "https://api.video.example/app.php?m=Doc&a=getList&channel=";

    /**
     * Running both before and after each test keeps server data, followed ids and the Wi-Fi tip
     * flag from carrying over into the next test, whatever order JUnit picks.
     */
    @Before
    @After
    public void seed() {
        ApiServer.reset();
        Constants.followMaps.clear();
        // Reset so each test starts with the Wi-Fi tip not yet marked as shown.
        SuperPlayerGlobalConfig.WIFI_TIP_DIALOG_SHOWED = false;
    }

    @Test
    public void homeListsChannelsAndOpensWhatIsTapped() {
        // Starts from the launcher activity and follows each screen it starts, answering dialogs,
        // granting permissions and finishing played videos. It stops at the first screen that
        // starts nothing for 6 s, and that screen is taken as the Home tab.
        Activity main = Host.follow(Host.launch(null), 6000);
        View root = main.getWindow().getDecorView();
        // Waits for a shown feed list with rows, so the channel tabs and first page are loaded
        // before any text lookup.
        list(main);
        for (String tab : new String[]{"推荐", "关注", "城事", "美食", "搞笑"}) {
            assertNotNull(tab, find(root, tab));
        }
        assertNotNull(find(root, "推荐作者"));
        tap(find(root, "城事"));
        // The city rows arrive only after the channel's request returns, hence the poll. If they
        // never come, the next assert fails.
        until(() -> find(root, "广州") != null);
        assertNotNull(find(root, "深圳"));
        tap(find(root, "推荐"));

        // opened taps the view and asserts the class of the next started activity, so each such
        // line checks both where a tap leads and the extras it carries.
        assertEquals("searchVideo", opened(main, find(root, "搜索"), SearchActivity.class).getStringExtra("src"));
        Intent more = opened(main, find(root, "更多"), ChannelActivity.class);
        assertEquals("搞笑精选", more.getStringExtra("name"));
        assertEquals(API + "funny", more.getStringExtra("api"));

        // the channel lists its feed; off Wi-Fi a video opens after the user confirms
        Activity channel = Host.start(more);
        list(channel);
        assertNotNull(find(channel.findViewById(R.id.actionbar), "搞笑精选"));
        tap(find(channel.getWindow().getDecorView(), "猫主子第一次见到黄瓜"));
        // answerDialog clicks the positive button of a showing alert and returns false when none
        // shows, so this asserts that a confirm dialog appeared before the video screen could
        // start.
        assertTrue(Host.answerDialog());
        Intent video = next(channel, VideoPlayActivity.class);
        assertEquals("300004", ((HomeItem) video.getSerializableExtra("HomeItem")).docid);
        assertEquals(API + "funny", video.getStringExtra("morDataUrl"));
        // The loaded feed goes along with the video as parentBean, hence more than one item.
        assertTrue(((HomeBean) video.getSerializableExtra("parentBean")).data.size() > 1);
        assertEquals("1004", opened(channel, channel.findViewById(R.id.ll_head_top), AuthorZoneActivity.class).getStringExtra("uid"));
    }

    @Test
    public void pagingStopsAtTheLastPageAndRefreshStartsOver() {
        Activity main = Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        RecyclerView list = list(main);
        // first is the row count after page 1. The later asserts compare against it and against
        // second to tell which pages are loaded.
        int first = list.getAdapter().getItemCount();
        // toEnd pulls up past the last row and waits until the refresh layout is back in
        // RefreshState.None, so the count read next includes page 2.
        toEnd(main, list);
        int second = list.getAdapter().getItemCount();
        assertTrue(second > first);
        // page 3 is empty: the footer says so and pulling again asks for nothing
        toEnd(main, list);
        assertEquals(second, list.getAdapter().getItemCount());
        assertNotNull(find(list.getRootView(), "没有更多了"));
        // asked counts the recommend feed requests so far. An unchanged count after one more pull
        // shows that the last-page state stops further loads.
        int asked = feedRequests("recommend");
        toEnd(main, list);
        assertEquals(asked, feedRequests("recommend"));

        // Scrolling to the top and letting the list settle makes the downward drag a
        // pull-to-refresh rather than a scroll.
        list.scrollToPosition(0);
        Host.pump(300);
        drag(main, list, false);
        until(() -> list.getAdapter().getItemCount() == first);
        assertEquals(first, list.getAdapter().getItemCount());
        // Page 2 loads again after the refresh, which shows the refresh also cleared the no-more
        // state.
        toEnd(main, list);
        assertEquals(second, list.getAdapter().getItemCount());
        // tapping Home again reloads the first page
        tap(main.findViewById(R.id.main_home));
        until(() -> list.getAdapter().getItemCount() == first);
        assertEquals(first, list.getAdapter().getItemCount());
    }

    @Test
    public void tapRoutesByItemType() {
        // Every row in the channel below points at this link or at API, so each routing assert
        // compares against a known value.
        String link = "https://www.video.example/p/demo/index.html";
        String items = "[{'flag':'microCard','type':'link','title':'专题','url':'" + link + "'},"
                + "{'flag':'microCard','type':'user','userUid':'1002'},"
                + "{'flag':'microCard','type':'detail','moreType':'channel','title':'搞笑精选','url':'" + API + "funny'},"
                + "{'flag':'microCard','type':'detail','docid':'300004'},"
                + "{'flag':'microCard','type':'webapp','docid':'gh_1','url':'pages/index'},"
                + "{'flag':'poll','title':'不认识的条目'},{'flag':'headline','title':'今日头条'},"
                + "{'flag':'coupleVideoCard','list':[{'type':'detail','docid':'300001','title':'双一'},{'type':'detail','docid':'300003','title':'双二'}]},"
                + "{'flag':'slide','list':[{'type':'link','title':'轮播一','url':'" + link + "'},{'type':'link','title':'轮播二','url':'" + link + "'}]},"
                + "{'flag':'topminicard','list':[{'list':[{'type':'link','title':'头条新闻','url':'" + link + "'}]}]}]";
        // Seeds ApiServer's channels with a single food channel whose items are the list above.
        // The replace turns the single quotes into the double quotes JSON needs.
        ApiServer.setData("channels", ("[{'title':'美食','name':'food','items':" + items + "}]").replace('\'', '"'));
        Activity a = Host.start(new Intent(RuntimeEnvironment.getApplication(), ChannelActivity.class)
                .putExtra("name", "美食").putExtra("api", API + "food"));
        // Rows are looked up by adapter position. The poll item is left out, so headline is row 5
        // rather than item 6, and the couple, slide and top cards become rows 6, 7 and 8.
        RecyclerView list = list(a);

        assertEquals(link, opened(a, row(list, 0), NdWebviewActivity.class).getStringExtra("url"));
        assertEquals("1002", opened(a, row(list, 1), AuthorZoneActivity.class).getStringExtra("uid"));
        assertEquals(API + "funny", opened(a, row(list, 2), ChannelActivity.class).getStringExtra("api"));
        // A detail item without moreType opens the video player with its docid. Row 2 has moreType
        // channel and opens a channel screen instead.
        assertEquals("300004", opened(a, row(list, 3), VideoPlayActivity.class).getStringExtra("docid"));
        // The webapp item starts nothing here and toasts the wechat_client_inavailable string
        // instead.
        tap(row(list, 4));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(a.getString(R.string.wechat_client_inavailable), ShadowToast.getTextOfLatestToast());

        // an unknown kind is left out; each known kind shows in its own row
        assertNull(find(list, "不认识的条目"));
        assertNotNull(find(row(list, 5), "今日头条"));
        // Each video in a couple card is tapped on its own. The parentBean it carries holds just
        // the card's two videos, not the whole feed.
        Intent couple = opened(a, find(row(list, 6), "双二"), VideoPlayActivity.class);
        assertEquals("300003", couple.getStringExtra("docid"));
        assertEquals(2, ((HomeBean) couple.getSerializableExtra("parentBean")).data.size());
        assertEquals(link, opened(a, find(row(list, 7), "轮播一"), NdWebviewActivity.class).getStringExtra("url"));
        // find compares the whole text exactly, so the leading space must be there as the top card
        // shows it.
        assertEquals(link, opened(a, find(row(list, 8), " 头条新闻"), NdWebviewActivity.class).getStringExtra("url"));
    }

    @Test
    public void followFromTheFeedNeedsLogin() throws Exception {
        Activity main = Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        list(main);
        // The follow button is the tv_follow view inside the parent of the 深圳小鲜 name text.
        TextView follow = ((View) find(main.getWindow().getDecorView(), "深圳小鲜").getParent()).findViewById(R.id.tv_follow);
        // While logged out, the tap opens the login screen and sends no subscribe request.
        opened(main, follow, LoginActivity.class);
        assertEquals(0, requests("m=Zone&a=subscribe"));

        // Host.login logs user 1001 in over HTTP and stores the token as the login screen would,
        // so the same button now follows.
        Host.login();
        tap(follow);
        // The background drawable shows the follow state: nv_followed after subscribe, nv_follow
        // after unsubscribe. The wait covers the request's round trip.
        until(() -> shadowOf(follow.getBackground()).getCreatedFromResId() == R.drawable.nv_followed);
        assertEquals(1, requests("m=Zone&a=subscribe"));
        assertEquals(R.drawable.nv_followed, shadowOf(follow.getBackground()).getCreatedFromResId());
        tap(follow);
        until(() -> shadowOf(follow.getBackground()).getCreatedFromResId() == R.drawable.nv_follow);
        assertEquals(1, requests("m=Zone&a=unsubscribe"));
        assertEquals(R.drawable.nv_follow, shadowOf(follow.getBackground()).getCreatedFromResId());
    }

    @Test
    public void autoplayFollowsTheSettingAndOffWifiAVideoWaitsForConfirm() {
        // setting 0 stays still on Wi-Fi, 1 plays on Wi-Fi but not on mobile, and 2 plays even on
        // mobile.
        assertFalse(firstPlays(0, true));
        assertFalse(firstPlays(1, false));
        assertTrue(firstPlays(1, true));
        assertTrue(firstPlays(2, false));

        // off Wi-Fi a tap on a video asks first, and cancelling opens nothing; on Wi-Fi it opens at once
        Activity a = channel("food", false);
        // The tap on mobile shows the confirm dialog. Its negative button is clicked next, after
        // which nothing may have started.
        tap(row(list(a), 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        // A new channel screen on Wi-Fi opens the video straight away, with no dialog to answer.
        a = channel("food", true);
        opened(a, row(list(a), 0), VideoPlayActivity.class);
    }

    /** Whether the first video of a channel starts by itself with this autoplay setting. */
    private static boolean firstPlays(int setting, boolean wifi) {
        ((NanDuApplication) RuntimeEnvironment.getApplication()).setAutoWifiStatus(setting);
        Activity a = channel("food", wifi);
        list(a);
        boolean playing = ((SuperPlayerView) a.findViewById(R.id.custom_videoplayer_standard)).getPlayState() == 1;
        // Each call starts its own channel screen, so this one is finished before the result is
        // returned.
        a.finish();
        return playing;
    }

    private static Activity channel(String name, boolean wifi) {
        Context app = RuntimeEnvironment.getApplication();
        // The shadow ConnectivityManager reports a connected Wi-Fi or mobile network before the
        // channel screen is created.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, wifi ? ConnectivityManager.TYPE_WIFI
                        : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        return Host.start(new Intent(app, ChannelActivity.class).putExtra("name", name).putExtra("api", API + name));
    }

    /**
     * Counts recorded requests whose text contains part, each match counted separately: two
     * subscribe calls give 2.
     */
    private static int requests(String part) {
        int n = 0;
        for (String r : ApiServer.requests()) {
            n += r.contains(part) ? 1 : 0;
        }
        return n;
    }

    private static int feedRequests(String channel) {
        return requests("a=getList&channel=" + channel);
    }

    /** Taps v and returns the screen it started, which must be of class c. */
    private static Intent opened(Activity from, View v, Class<?> c) {
        tap(v);
        return next(from, c);
    }

    /**
     * getNextStartedActivity pops the intent off the shadow's queue, so each started screen is
     * checked once. This fails if none started or if the class is not c.
     */
    private static Intent next(Activity from, Class<?> c) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + c.getSimpleName(), i);
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /** A finger's tap: the nearest view at or above v that takes clicks gets it. */
    private static void tap(View v) {
        // Climbs parents until one has a click listener, so a tap on a text inside a clickable row
        // reaches the row.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // The pump lets the click's posted work and any request it starts run before the caller
        // checks.
        Host.pump(300);
    }

    /** The shown view under root whose text is t, or null. */
    private static View find(View root, String t) {
        // isShown also checks ancestors, so text in hidden tabs or pages is never matched.
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && t.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // Depth first in child order; the first match wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), t);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** The shown feed list of a screen, once it has rows (waiting up to 5 s). */
    private static RecyclerView list(Activity a) {
        RecyclerView list = null;
        // 50 polls of 100 ms give about 5 s. The method returns null if no list ever gets rows.
        for (int t = 0; list == null && t < 50; t++) {
            Host.pump(100);
            list = list(a.getWindow().getDecorView());
        }
        return list;
    }

    private static RecyclerView list(View root) {
        // Only a shown recycler_view whose adapter has a row counts, so a list still loading is
        // passed over.
        if (root instanceof RecyclerView && root.getId() == R.id.recycler_view && root.isShown()
                && ((RecyclerView) root).getAdapter().getItemCount() > 0) {
            return (RecyclerView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            RecyclerView r = list(((ViewGroup) root).getChildAt(i));
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    /** The row at an adapter position, scrolled onto the screen. */
    private static View row(RecyclerView list, int pos) {
        // findViewHolderForAdapterPosition finds only laid-out rows, hence the scroll and pump
        // first.
        list.scrollToPosition(pos);
        Host.pump(200);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Scrolls to the last row and pulls up past it, as a user reaching the end does. */
    private static void toEnd(Activity a, RecyclerView list) {
        // Starting at the bottom edge makes the upward drag a load-more pull rather than a scroll.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Host.pump(300);
        drag(a, list, true);
        // Waits on the list's parent, the SmartRefreshLayout, until it is back in
        // RefreshState.None, meaning loading has ended.
        until(() -> ((SmartRefreshLayout) list.getParent()).getState() == RefreshState.None);
        Host.pump(200);
    }

    /** Lets the app run until the condition holds (at most 5 s). */
    private static void until(BooleanSupplier done) {
        // A timeout here does not fail the test; the caller's next assert reports it.
        for (int t = 0; t < 50 && !done.getAsBoolean(); t++) {
            Host.pump(100);
        }
    }

    /** A finger drag over most of the view's height, upwards or downwards. */
    private static void drag(Activity a, View v, boolean up) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The drag starts at 95% of the height going up, or at 5% going down, and moves 90%, so
        // the finger stays inside the view. For a 1000 px list, an up drag runs from y+950 to
        // y+50.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() * (up ? 0.95f : 0.05f);
        float dy = (up ? -0.9f : 0.9f) * v.getHeight();
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 16 ms apart, each a tenth of dy, give the refresh layout a steady gesture to
        // follow.
        for (int i = 1; i <= 10; i++) {
            Host.pump(16);
            a.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        // ACTION_UP at the full distance releases the pull, which starts the refresh or the load.
        a.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
