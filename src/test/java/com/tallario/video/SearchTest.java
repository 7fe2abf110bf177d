/*
 * Exercises the search screen end to end under Robolectric against ApiServer. open() can fetch the
 * Init/nav response and install it as the home bean, which supplies the hint and the hot list,
 * then starts the search activity the way the app does. search() types into the box and fires the
 * IME search action. results() and until() poll, pumping 100 ms at a time, until a tab's list
 * shows rows, and rows() reads one text view from each attached row. The last test works on
 * DBManager's search_history table directly, starting from a version-1 database left on disk.
 */
package com.tallario.video;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tallario.video.activity.AuthorZoneActivity;
import com.tallario.video.activity.NanDuApplication;
import com.tallario.video.activity.VideoPlayActivity;
import com.tallario.video.bean.HomeNavigationBean;
import com.tallario.video.db.DBManager;
import com.tallario.video.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search and its history, through SearchActivity on the API stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** Opens the search screen as the search icons do, after the home tab got Init/nav when withNav. */
    private static Activity open(boolean withNav) throws Exception {
        // Started on every open so both the nav fetch and the activity's own requests reach the
        // server.
        ApiServer.start();
        if (withNav) {
            // The \A delimiter makes next() return the whole response body as one string.
            String nav = new Scanner(new URL("https://api.video.example/app.php?m=Init&a=nav").openStream(), "UTF-8")
                    .useDelimiter("\\A").next();
            // Without this bean the screen has no hot keywords or default hint, which
            // emptyBoxWithNoKeywordsOnlyToasts relies on.
            NanDuApplication.application.setHomeBeanNow(HomeNavigationBean.getBean(nav));
        }
        // Launches from a plain activity through AppUtils so the intent carries the same extras as
        // the app's search icons; the captured intent is then started with Host.start.
        Activity from = Robolectric.setupActivity(Activity.class);
        AppUtils.startSearchActivity(from, "searchVideo");
        return Host.start(shadowOf(from).getNextStartedActivity());
    }

    private static void search(Activity a, String text) {
        EditText ed = a.findViewById(R.id.ed_search);
        ed.setText(text);
        // Fires the keyboard's search action rather than a button click.
        ed.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The result list of tab i, once it shows rows. */
    private static RecyclerView results(Activity a, int tab) throws Exception {
        ViewGroup pager = a.findViewById(R.id.view_pager);
        // Waits until the pager has a page for this tab and its list has laid out at least one
        // row; until() gives up without failing, so a missing page surfaces on the next line.
        until(() -> pager.getChildCount() > tab && ((RecyclerView) pager.getChildAt(tab).findViewById(R.id.recycler_view)).getChildCount() > 0);
        return pager.getChildAt(tab).findViewById(R.id.recycler_view);
    }

    private static void until(Callable<Boolean> done) throws Exception {
        // At most 100 rounds of 100 ms pumping, about 10 s of pumped time; it returns quietly if
        // the condition never holds and leaves it to later assertions to catch that.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Host.pump(100);
        }
    }

    /** Each row's text with the given id. */
    private static List<String> rows(View list, int id) {
        List<String> out = new ArrayList<>();
        ViewGroup g = (ViewGroup) list;
        // Only attached children are read, so off-screen rows of a long list are left out; each
        // row must contain a TextView with the id.
        for (int i = 0; i < g.getChildCount(); i++) {
            out.add(((TextView) g.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    @Test
    public void searchListsVideosAndAccountsAndOpensThem() throws Exception {
        Activity a = open(true);
        // The hint and hot list come from the nav response loaded in open().
        assertEquals("早茶", ((EditText) a.findViewById(R.id.ed_search)).getHint().toString());
        assertEquals(Arrays.asList("早茶", "深圳湾", "猫"), rows(a.findViewById(R.id.rv_hotlist), R.id.tv_name));

        search(a, "深圳");
        RecyclerView videos = results(a, 0);
        // The adapter holds four results, while rows() sees only the laid-out children.
        assertEquals(4, videos.getAdapter().getItemCount());
        assertEquals("深圳湾日落延时摄影", rows(videos, R.id.tv_title).get(0));
        // Once results show, the scroller holding history and hot words is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.scrollerListView).getVisibility());
        videos.getChildAt(0).performClick();
        Host.answerDialog();
        Intent player = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("300003", player.getStringExtra("docid"));

        ViewGroup strip = a.findViewById(R.id.category_strip);
        ((ViewGroup) strip.getChildAt(0)).getChildAt(1).performClick();
        RecyclerView users = results(a, 1);
        assertEquals(Arrays.asList("深圳小鲜"), rows(users, R.id.tv_name));
        users.getChildAt(0).performClick();
        Intent author = shadowOf(a).getNextStartedActivity();
        assertEquals(AuthorZoneActivity.class.getName(), author.getComponent().getClassName());
        // Tapping an account opens its author page keyed by uid 1003.
        assertEquals("1003", author.getStringExtra("uid"));
    }

    @Test
    public void historyIsShownSearchedAgainAndCleared() throws Exception {
        Activity a = open(true);
        // With no stored searches the history block stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.ll_search_history).getVisibility());
        search(a, "猫");
        results(a, 0);
        // The second search is only pumped, not awaited; the right action-bar button then finishes
        // the screen, so the next open() reads the saved history afresh.
        search(a, "早茶");
        Host.pump(300);
        a.findViewById(R.id.ll_actionbar_right).performClick();
        assertTrue(a.isFinishing());

        a = open(true);
        View history = a.findViewById(R.id.rv_listview);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_search_history).getVisibility());
        // Newest first: 早茶 was searched after 猫.
        assertEquals(Arrays.asList("早茶", "猫"), rows(history, R.id.tvMLIPoiName));
        ((ViewGroup) history).getChildAt(1).performClick();
        // Tapping history row 1 (猫) fills the box and searches it again.
        assertEquals("猫", ((EditText) a.findViewById(R.id.ed_search)).getText().toString());
        assertEquals("猫主子第一次见到黄瓜", rows(results(a, 0), R.id.tv_title).get(0));
        // The delete icon clears the stored history and hides the block; the reopen below checks
        // that the list is empty too.
        a.findViewById(R.id.iv_history_delete).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.ll_search_history).getVisibility());

        a = open(true);
        assertEquals(View.GONE, a.findViewById(R.id.ll_search_history).getVisibility());
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.rv_listview)).getChildCount());
    }

    @Test
    public void pagingPastTheLastPageAddsNoRows() throws Exception {
        Activity a = open(true);
        search(a, "的");
        RecyclerView videos = results(a, 0);
        // The query 的 yields 11 results on the first page.
        assertEquals(11, videos.getAdapter().getItemCount());
        // Request count before loading more, so only requests made after it are searched for the
        // paging call.
        int asked = ApiServer.requests().size();
        ((SmartRefreshLayout) ((View) videos.getParent()).findViewById(R.id.refreshLayout)).autoLoadMore();
        until(() -> ApiServer.requests().subList(asked, ApiServer.requests().size()).contains("/app.php?m=Doc&a=search&type=video"));
        // Extra pumping lets the response be applied before the count is checked again; an empty
        // page must leave it at 11.
        Host.pump(500);
        assertEquals(11, videos.getAdapter().getItemCount());
    }

    @Test
    public void emptyBoxSearchesTheDefaultKeyword() throws Exception {
        Activity a = open(true);
        // A whitespace-only query falls back to the default keyword from the nav bean, which is
        // written into the box and saved as the only history entry.
        search(a, "  ");
        assertEquals("老西关的早茶，一盅两件慢慢叹", rows(results(a, 0), R.id.tv_title).get(0));
        assertEquals("早茶", ((EditText) a.findViewById(R.id.ed_search)).getText().toString());
        assertEquals(Arrays.asList("早茶"), new DBManager(a).getSearchList(1, 50));
    }

    @Test
    public void emptyBoxWithNoKeywordsOnlyToasts() throws Exception {
        // Without the nav bean there is no default keyword, so an empty query only toasts, keeps
        // the history scroller shown and saves nothing.
        Activity a = open(false);
        assertEquals(View.GONE, a.findViewById(R.id.tv_hot_title).getVisibility());
        search(a, "");
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.view_pager).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.scrollerListView).getVisibility());
        assertTrue(new DBManager(a).getSearchList(1, 50).isEmpty());
    }

    @Test
    public void historyKeepsTheNewest50AndAnUpgradeStartsItEmpty() throws Exception {
        NanDuApplication app = NanDuApplication.application;
        // Builds a version-1 database with an old search_history table holding one row; opening
        // DBManager must then show no rows.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("com.tallario.video.db"), null);
        old.execSQL("create table search_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg VARCHAR, ptime VARCHAR)");
        old.execSQL("insert into search_history (msg) values ('旧')");
        old.setVersion(1);
        old.close();
        DBManager db = new DBManager(app);
        assertTrue(db.getSearchList(1, 50).isEmpty());
        // Traced: k0..k54 are saved, then k10 again, which moves to the top instead of
        // duplicating. Newest 50 are k10, then k54..k11 (44) and k9..k5 (5), so index 49 is k5.
        for (int i = 0; i < 55; i++) {
            db.saveSearch("k" + i);
        }
        db.saveSearch("k10");
        List<String> list = db.getSearchList(1, 50);
        assertEquals(50, list.size());
        assertEquals(Arrays.asList("k10", "k54", "k53"), list.subList(0, 3));
        assertEquals("k5", list.get(49));
        assertFalse(list.subList(1, 50).contains("k10"));
    }
}
