/*
 * Robolectric tests for an author's page and the fans and following lists, run against ApiServer
 * with a logged-in user. They tap follow buttons, list rows and share actions, wait for
 * asynchronous results with until or Host.pump, and then read the server's state back. Follow
 * state is checked both through the requests ApiServer recorded and through isFollow, which asks
 * the server again. The last test adds 21 fans and pages the fans list until the server has no
 * more rows.
 */
package com.tallario.video;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.tallario.video.activity.AuthorZoneActivity;
import com.tallario.video.activity.FansFollowActivity;
import com.tallario.video.activity.NanDuApplication;
import com.tallario.video.fragment.FansFollowFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

import static com.tallario.video.MeTabTest.api;
import static com.tallario.video.MeTabTest.open;
import static com.tallario.video.MeTabTest.text;
import static com.tallario.video.MeTabTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Author page, fans and following lists. */
@RunWith(RobolectricTestRunner.class)
public class AuthorZoneTest {

    private final NanDuApplication app = (NanDuApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The server is started before reset so that reset clears a running server's state before
        // login.
        ApiServer.start();
        ApiServer.reset();
        Host.login();
    }

    @Test
    public void authorPageUnfollowsOnlyAfterConfirmFollowsAtOnceAndShares() throws Exception {
        Activity a = Host.start(new Intent(app, AuthorZoneActivity.class).putExtra("uid", "1002"));
        View root = a.getWindow().getDecorView();
        // Waits for one of the author's works to appear in the view tree, which shows the page has
        // loaded.
        until(() -> Host.tree(root).contains("老西关的早茶，一盅两件慢慢叹"));
        assertEquals("广州美食地图", text(root, R.id.tv_name));
        assertEquals("广州美食地图官方账号", text(root, R.id.tv_author_id));
        assertEquals("2", text(root, R.id.tv_fans));
        // The user already follows this author, so tapping follow opens a confirmation popup
        // rather than unfollowing at once.
        PopupWindow confirm = tapFollow(a);
        assertEquals("确定不再关注广州美食地图吗？", text(confirm.getContentView(), R.id.cancel_attention_title));
        confirm.getContentView().findViewById(R.id.cancel).performClick();
        Host.pump(300);
        assertFalse(confirm.isShowing());
        // Cancelling must close the popup without any unsubscribe request.
        assertNull(ApiServer.lastCall("Zone/unsubscribe"));
        tapFollow(a).getContentView().findViewById(R.id.cancel_attention).performClick();
        until(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1002", ApiServer.lastCall("Zone/unsubscribe").get("uid"));
        assertEquals(0, isFollow("1002"));
        // Once unfollowed, a tap follows at once, with no popup showing.
        assertFalse(tapFollow(a).isShowing());
        until(() -> ApiServer.lastCall("Zone/subscribe") != null);
        assertEquals(1, isFollow("1002"));
        Intent fans = open(a, root, R.id.ll_fans, FansFollowActivity.class);
        assertEquals(FansFollowFragment.TYPE_FANS, fans.getIntExtra("type", 0));
        assertEquals("1002", fans.getStringExtra("uid"));
        assertEquals(FansFollowFragment.TYPE_FOLLOW, open(a, root, R.id.ll_subscribe, FansFollowActivity.class).getIntExtra("type", 0));
        root.findViewById(R.id.ll_actionbar_right).performClick();
        Host.pump(200);
        PopupWindow share = shadowOf(app).getLatestPopupWindow();
        share.getContentView().findViewById(R.id.ll_layout_cotent_setting_copylink).performClick();
        Host.pump(200);
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy-link must put the author's page address, containing uid 1002, on the clipboard.
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().contains("https://www.video.example/org/1002"));
    }

    @Test
    public void listRowOpensAuthorAndFollowsFromTheRow() throws Exception {
        // user 1005's following list, as its author page opens it
        Activity f = Host.start(new Intent(app, FansFollowActivity.class).putExtra("type", FansFollowFragment.TYPE_FOLLOW).putExtra("uid", "1005")
                .putExtra("url", "https://api.video.example/app.php?m=Zone&a=getSubscribeList").putExtra("title", R.string.activity_ta_follow));
        until(() -> Host.tree(f.getWindow().getDecorView()).contains("广州美食地图"));
        // Rows are found by the author's name shown in them, not by position.
        View row = row(f, "广州美食地图");
        row.performClick();
        assertEquals("1002", MeTabTest.next(f, AuthorZoneActivity.class).getStringExtra("uid"));
        // The follow button in a row toggles at once, with no confirmation popup.
        row.findViewById(R.id.tv_follow).performClick();
        until(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, isFollow("1002"));
        // The row is looked up again by name instead of reusing the earlier view.
        row(f, "广州美食地图").findViewById(R.id.tv_follow).performClick();
        until(() -> ApiServer.lastCall("Zone/subscribe") != null);
        assertEquals("1002", ApiServer.lastCall("Zone/subscribe").get("uid"));
        assertEquals(1, isFollow("1002"));
    }

    @Test
    public void fansListPagesToItsEndAndMemberRowsOpenNothing() throws Exception {
        // Each pass creates a new user and subscribes it to 1001; the mobiles run from 13900000110
        // to 13900000130.
        for (int i = 0; i < 21; i++) {
            api("Zone/subscribe", "uid=1001&token=" + MeTabTest.newUser("139000001" + (10 + i), "粉丝" + i));
        }
        Activity f = Host.start(new Intent(app, FansFollowActivity.class).putExtra("type", FansFollowFragment.TYPE_FANS)
                .putExtra("url", "https://api.video.example/app.php?m=Zone&a=getFansList").putExtra("title", R.string.activity_fans));
        RecyclerView list = f.findViewById(R.id.recycler_view);
        until(() -> list.getAdapter().getItemCount() > 0);
        // The first page holds 20 rows.
        assertEquals(20, list.getAdapter().getItemCount());
        SmartRefreshLayout more = f.findViewById(R.id.refreshLayout);
        // Each poll calls autoLoadMore for its side effect only; "&& false" discards its result,
        // so polling ends once page 3 has been requested.
        until(() -> more.autoLoadMore() && false || "3".equals(ApiServer.lastCall("Zone/getFansList").get("page")));
        // Waits until loading has settled, so the next load attempt starts from an idle layout.
        until(() -> more.getState() == RefreshState.None);
        // A load attempt after the end must not reach the server: the list stays at 22 rows, one
        // more than the 21 added above, and exactly three list requests are recorded.
        more.autoLoadMore();
        Host.pump(500);
        assertEquals(22, list.getAdapter().getItemCount());
        long calls = ApiServer.requests().stream().filter(r -> r.contains("a=getFansList")).count();
        assertEquals(3, calls);
        View member = list.getChildAt(0);
        // The first row hides its follow button, and clicking it starts no activity.
        assertEquals(View.GONE, member.findViewById(R.id.tv_follow).getVisibility());
        member.performClick();
        assertNull(shadowOf(f).getNextStartedActivity());
    }

    /**
     * Returns the latest popup, which callers check with isShowing because a tap that follows at
     * once opens none.
     */
    private PopupWindow tapFollow(Activity a) {
        a.findViewById(R.id.tv_follow).performClick();
        Host.pump(200);
        return shadowOf(app).getLatestPopupWindow();
    }

    /** The user's follow state of an author, as the server keeps it. */
    private int isFollow(String uid) throws Exception {
        // Reads data.author.isFollow from the author's works page, using the user's token: 1 while
        // following and 0 otherwise.
        return api("Zone/getWorksSpace", "uid=" + uid + "&token=" + app.getUserToken()).getJSONObject("data").getJSONObject("author").getInt("isFollow");
    }

    private static View row(Activity a, String name) {
        RecyclerView list = a.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The name is matched only as a whole quoted string in the row's tree text; if no
            // visible row matches, an AssertionError is thrown.
            if (Host.tree(list.getChildAt(i)).contains("\"" + name + "\"")) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not listed");
    }
}
