/*
 * Drives the Me tab, the message screens and the income screens under Robolectric against
 * ApiServer, after Host.login has signed the test user in. Tests add data by calling the server as
 * a second client through api and newUser, then open screens with Host.start, wait with until and
 * read views with text or Host.tree. Each tap goes through open, which clicks, pumps the looper
 * for 200 ms and hands the started intent to next, which checks its target class. openMe has to
 * run before me, because me looks for UserSpaceFragment among the fragments that exist only after
 * the Me tab is tapped.
 */
package com.tallario.video;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tallario.video.activity.IncomeActivity;
import com.tallario.video.activity.IncomeListActivity;
import com.tallario.video.activity.MainActivity;
import com.tallario.video.activity.MyMessageActivity;
import com.tallario.video.activity.SettingActivity;
import com.tallario.video.activity.VideoPlayActivity;
import com.tallario.video.activity.FansFollowActivity;
import com.tallario.video.fragment.FansFollowFragment;
import com.tallario.video.fragment.UserSpaceFragment;
import com.tallario.video.paike.activity.PaiKeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Me tab, messages, income. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        // The reset runs for every test, so users, likes and comments added by an earlier test do
        // not change the counts asserted here.
        ApiServer.reset();
        // Login comes before any screen opens, so the Me tab and the message screens load the
        // signed-in user's data.
        Host.login();
    }

    @Test
    public void meTabShowsTheUserAndOpensEachEntry() throws Exception {
        // The one like from a second account is what gives the message badge its count of 1 below.
        String fan = newUser("13900000011", "小明");
        api("Praise/setVideoLike", "token=" + fan + "&docid=300002");
        Activity main = openMe();
        View me = me(main);
        assertEquals("城市猎人阿明", text(me, R.id.tv_name));
        assertEquals("UID:1001", text(me, R.id.tv_uid));
        // The follow and fan counts end in a trailing space, so the exact string with the space is
        // expected.
        assertEquals("1 ", text(me, R.id.tv_subscribe));
        assertEquals("1 ", text(me, R.id.tv_fans));
        assertEquals("40.80", text(me, R.id.tv_money));
        assertTrue(Host.tree(me).contains("\"作品 4\""));
        assertEquals("1", text(me, R.id.iv_msg_count));
        // The badge is read before the tap; opening the system messages is what hides it, so
        // swapping this line and the next one would break the GONE check.
        assertEquals(MyMessageActivity.TYPE_FLAG_SYTEM, open(main, me, R.id.ll_actionbar_msg, MyMessageActivity.class).getIntExtra("type", 0));
        assertEquals(View.GONE, me.findViewById(R.id.iv_msg_count).getVisibility());
        Intent follow = open(main, me, R.id.ll_subscribe, FansFollowActivity.class);
        assertEquals(FansFollowFragment.TYPE_FOLLOW, follow.getIntExtra("type", 0));
        // The follow and fan screens are the same activity: only the type extra and the list URL
        // differ.
        assertTrue(follow.getStringExtra("url").endsWith("a=getSubscribeList"));
        assertEquals(FansFollowFragment.TYPE_FANS, open(main, me, R.id.ll_fans, FansFollowActivity.class).getIntExtra("type", 0));
        open(main, me, R.id.ll_income, IncomeActivity.class);
        open(main, me, R.id.ll_paike, PaiKeActivity.class);
        open(main, me, R.id.ll_actionbar_right, SettingActivity.class);
    }

    @Test
    public void messagesListWhatOthersDidByType() throws Exception {
        // Both the like and the comment come from this new account, so each message list has
        // exactly one entry to find.
        String fan = newUser("13900000012", "小红");
        api("Praise/setVideoLike", "token=" + fan + "&docid=300002");
        // The comment is URL-encoded because api posts the form string as given and the text is
        // not ASCII.
        api("Comment/addComment", "token=" + fan + "&docid=300002&content=" + URLEncoder.encode("拍得真好", "UTF-8"));
        Activity sys = Host.start(new Intent(RuntimeEnvironment.getApplication(), MyMessageActivity.class).putExtra("type", MyMessageActivity.TYPE_FLAG_SYTEM));
        View root = sys.getWindow().getDecorView();
        // The counts arrive from the server after the screen starts, so the test waits for the
        // like count before reading either number.
        until(() -> text(root, R.id.tv_like).length() > 0);
        assertEquals("1", text(root, R.id.tv_like));
        assertEquals("1", text(root, R.id.tv_commend_num));
        // Tapping the like row starts another MyMessageActivity; open returns only its intent, and
        // Host.start runs it as a separate screen.
        Activity likes = Host.start(open(sys, root, R.id.ll_like, MyMessageActivity.class));
        until(() -> Host.tree(likes.getWindow().getDecorView()).contains("\"小红\""));
        String tree = Host.tree(likes.getWindow().getDecorView());
        // The like list must show the liker and the video title but not the comment text, which
        // shows that entries are filtered by type.
        assertTrue(tree, tree.contains("\"小红\"") && tree.contains("\"凌晨四点的江南西菜市场\"") && !tree.contains("拍得真好"));
        ((RecyclerView) likes.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        // Tapping the first row opens the player on the video that was liked.
        assertEquals("300002", next(likes, VideoPlayActivity.class).getStringExtra("docid"));
        // The system screen is still live, so open reads the next intent that screen starts.
        Activity comments = Host.start(open(sys, root, R.id.ll_comment, MyMessageActivity.class));
        until(() -> Host.tree(comments.getWindow().getDecorView()).contains("\"小红\""));
        tree = Host.tree(comments.getWindow().getDecorView());
        // The comment list shows the comment text and not the like message, the reverse of the
        // check on the like list.
        assertTrue(tree, tree.contains("\"拍得真好\"") && !tree.contains("赞了你的视频"));
    }

    @Test
    public void incomeTotalRecordsAndPages() {
        Activity main = openMe();
        Activity income = Host.start(open(main, me(main), R.id.ll_income, IncomeActivity.class));
        View root = income.getWindow().getDecorView();
        // The certification message arrives with the income data, so once it is set the total is
        // set as well.
        until(() -> text(root, R.id.tv_certification_message).length() > 0);
        assertTrue(text(root, R.id.tv_income).contains("40.80"));
        assertEquals("已实名", text(root, R.id.tv_certification_message));
        // Passing null skips the class check; only the page URL carried in the url extra is
        // asserted.
        assertTrue(open(income, root, R.id.ll_actionbar_right, null).getStringExtra("url").endsWith("/corp/income-explain.html"));
        assertTrue(open(income, root, R.id.ll_certification, null).getStringExtra("url").endsWith("/corp/realname.html"));
        Activity list = Host.start(open(income, root, R.id.ll_recorder, IncomeListActivity.class));
        until(() -> Host.tree(list.getWindow().getDecorView()).contains("凌晨四点"));
        String tree = Host.tree(list.getWindow().getDecorView());
        // The record with the first title must come before the other one in the rendered tree,
        // which checks the list order.
        assertTrue(tree, tree.indexOf("珠江夜游") < tree.indexOf("凌晨四点") && tree.contains("\"20.30\""));
        // The empty-list text must not appear once the records have loaded.
        assertFalse(tree.contains("暂无内容"));
    }

    /** Starts the main screen and taps its Me tab. */
    static Activity openMe() {
        Activity main = Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The pump lets the main screen set up its tabs before the Me tab is tapped.
        Host.pump(500);
        main.findViewById(R.id.main_user).performClick();
        // The name is filled only when the user data has loaded, so it marks the tab as ready.
        until(() -> text(me(main), R.id.tv_name).length() > 0);
        return main;
    }

    /** Lets the app run until the condition holds (at most 10 s). */
    static void until(BooleanSupplier done) {
        // Pumps up to 100 rounds of 100 ms and stops early once the condition holds; if it holds
        // after three rounds, the wait lasts 300 ms.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Host.pump(100);
        }
        // The condition is checked once more, so a condition that never came true fails the test
        // here and does not pass silently.
        assertTrue(done.getAsBoolean());
    }

    /** The Me tab's view. */
    static View me(Activity main) {
        // The Me tab's fragment is found by its type, not by a tag or a position.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof UserSpaceFragment) {
                return f.getView();
            }
        }
        // Reached when the Me tab has not been opened, for example when openMe was not called
        // first.
        throw new AssertionError("no Me tab");
    }

    static String text(View root, int id) {
        // Assumes the id belongs to a TextView inside root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps a view and returns the screen it starts, checking its class (when given). */
    static Intent open(Activity a, View root, int id, Class<?> screen) {
        root.findViewById(id).performClick();
        // The 200 ms pump lets the click handler finish and start its screen before the intent is
        // read.
        Host.pump(200);
        return next(a, screen);
    }

    static Intent next(Activity a, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be read
        // only once.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertTrue("nothing started", i != null);
        if (screen != null) {
            // Compares class names because the intent names its target only through its component.
            assertEquals(screen.getName(), i.getComponent().getClassName());
        }
        return i;
    }

    /** A call to the API stand-in server as another client would make it. */
    static JSONObject api(String call, String form) throws Exception {
        // A call such as "Praise/setVideoLike" becomes m=Praise and a=setVideoLike in the query.
        String[] parts = call.split("/");
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.video.example/app.php?m=" + parts[0] + "&a=" + parts[1]).openConnection();
        // setDoOutput makes the request a POST whose body is the form string; callers must encode
        // any values themselves.
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        // The "\\A" delimiter makes the Scanner return the whole response body as one token, which
        // is then parsed as JSON.
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** Signs a new user up by SMS; returns its token. */
    static String newUser(String mobile, String name) throws Exception {
        // The code has to be requested before the login, so that ApiServer.lastSmsCode has a code
        // for this mobile number.
        api("Public/getVerifyCode", "mobile=" + mobile + "&action=login");
        JSONObject r = api("User/smsLogin", "mobile=" + mobile + "&code=" + ApiServer.lastSmsCode(mobile)
                + "&username=" + URLEncoder.encode(name, "UTF-8"));
        // The token sits two levels deep, at data.token.token, in the login reply.
        return r.getJSONObject("data").getJSONObject("token").getString("token");
    }
}
