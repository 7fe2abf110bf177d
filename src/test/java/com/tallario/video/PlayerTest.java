/*
 * Tests VideoPlayActivity, whose pages sit in a vertical RecyclerView, with its likes, comment
 * sheet, reply dialog, recommendation sheet and its limit on open screens. Each screen is started
 * the way the app starts it, through AppUtils.startVideoActivity from a plain Activity built in
 * setUp. started() then runs the intent and waits for the detail request and the first page.
 * Server traffic is checked by counting entries in ApiServer.requests with calls, and get reads a
 * feed or a document straight from the server. await gives up silently after 4 s, so each wait is
 * followed by its own assertion.
 */
package com.tallario.video;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.tallario.video.activity.LoginActivity;
import com.tallario.video.activity.NanDuApplication;
import com.tallario.video.activity.VideoPlayActivity;
import com.tallario.video.bean.HomeBean;
import com.tallario.video.utils.AppUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video player, its likes, comments, replies and recommendations, on the API stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * The channel name is appended to this URL.
     */
    static final String FEED = "https://api.video.example/app.php?m=Doc&a=getList&channel=";
    Activity from;

    @Before
    public void setUp() {
        ApiServer.reset();
        // A plain activity to launch from; the player intents it starts are read back with
        // shadowOf(from).
        from = Robolectric.buildActivity(Activity.class).setup().get();
    }

    static String get(String url) throws Exception {
        // The "\\A" delimiter reads the whole response as one string.
        return new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    static int calls(String part) {
        // Counts every recorded request that contains the fragment; the reset in setUp makes each
        // test start from zero.
        int n = 0;
        for (String r : ApiServer.requests()) {
            n += r.contains(part) ? 1 : 0;
        }
        return n;
    }

    /** A tap on the first video of a channel's feed, as the feed does it. */
    VideoPlayActivity openFromFeed(String channel) throws Exception {
        HomeBean feed = HomeBean.getBean(get(FEED + channel));
        int i = 0;
        // Skips feed items with an empty videoUrl: if the first two are empty, the third item, at
        // index 2, is the one played.
        while (feed.data.get(i).videoUrl.isEmpty()) {
            i++;
        }
        // The feed and its URL are passed along, so the player can page through it and load the
        // feed's next page.
        AppUtils.startVideoActivity(from, feed.data.get(i), null, feed, FEED + channel, "test");
        return started();
    }

    VideoPlayActivity started() {
        VideoPlayActivity a = (VideoPlayActivity) Host.start(shadowOf(from).getNextStartedActivity());
        // Waits both for the detail request and for a laid-out page, since the assertions that
        // follow need both.
        await(() -> calls("a=getDetail") > 0 && a.recyclerView.getChildCount() > 0);
        Host.pump(300);
        return a;
    }

    static View current(VideoPlayActivity a) {
        LinearLayoutManager lm = (LinearLayoutManager) a.recyclerView.getLayoutManager();
        // The current page is the first one that is fully visible, which can be null while a
        // scroll is still moving.
        return lm.findViewByPosition(lm.findFirstCompletelyVisibleItemPosition());
    }

    /** Lets the app run until the condition holds (at most 4 s). */
    static void await(BooleanSupplier done) {
        // Up to 40 rounds of 100 ms, ending early once the condition holds; it never fails by
        // itself.
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            Host.pump(100);
        }
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static ShadowVideoView video(View page) {
        return shadowOf((VideoView) page.findViewById(R.id.superplayer_video_view));
    }

    static void swipe(VideoPlayActivity a) {
        // Scrolling by one full view height moves exactly one page; the pump lets the scroll
        // settle.
        a.recyclerView.smoothScrollBy(0, a.recyclerView.getHeight());
        Host.pump(700);
    }

    @Test
    public void playsTheFeedItemSwipesOnAndLoadsMore() throws Exception {
        VideoPlayActivity a = openFromFeed("recommend");
        View page = current(a);
        assertEquals("老西关的早茶，一盅两件慢慢叹", text(page, R.id.superplayer_tv_title));
        assertEquals("@广州美食地图", text(page, R.id.superplayer_tv_author));
        assertEquals("128", text(page, R.id.tv_like));
        assertEquals("2", text(page, R.id.tv_commend_num));
        assertEquals("12", text(page, R.id.tv_share_num));
        // The first page starts playing at once, and only one detail request has been made.
        assertEquals(ShadowVideoView.START, video(page).getCurrentVideoState());
        assertEquals("https://vimg.newsvideo.example/video/300001_hd.mp4", video(page).getVideoURIString());
        assertEquals(1, calls("a=getDetail"));

        swipe(a);
        View next = current(a);
        assertEquals("凌晨四点的江南西菜市场", text(next, R.id.superplayer_tv_title));
        assertEquals(ShadowVideoView.START, video(next).getCurrentVideoState());
        // Moving to the next page stops the previous page's video.
        assertEquals(ShadowVideoView.STOP, video(page).getCurrentVideoState());
        // Each page fetches its own detail, so a second request follows the swipe.
        await(() -> calls("a=getDetail") == 2);
        assertEquals(2, calls("a=getDetail"));

        // near the end of the 10 videos of page 1, page 2 of the feed brings the other 6
        assertEquals(10, a.recyclerView.getAdapter().getItemCount());
        // Position 7 is close enough to the end of the first ten to set off loading more, and the
        // swipes below cover the case where one scroll is not enough.
        a.recyclerView.smoothScrollToPosition(7);
        Host.pump(1000);
        // Stops swiping once the second feed request shows up, after at most three swipes.
        for (int i = 0; i < 3 && calls("channel=recommend") == 1; i++) {
            swipe(a);
        }
        // 16 is the 10 items of page 1 plus the 6 of page 2.
        await(() -> a.recyclerView.getAdapter().getItemCount() == 16);
        assertEquals(16, a.recyclerView.getAdapter().getItemCount());
        assertEquals(2, calls("channel=recommend"));
    }

    @Test
    public void loadingMoreStopsAfterAShortPage() throws Exception {
        VideoPlayActivity a = openFromFeed("funny");
        swipe(a);
        swipe(a);
        // The second request for this channel is the next-page fetch that the two swipes set off.
        await(() -> calls("channel=funny") == 2);
        Host.pump(500);
        swipe(a); // the page had 4 videos: no more are asked for
        assertEquals(2, calls("channel=funny"));
        // A page with fewer items ends the paging, so the adapter keeps its 4 videos.
        assertEquals(4, a.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void likeAndReplyNeedLoginAndLikeToggles() throws Exception {
        // Started by docid alone, with no feed, so the player has only this one video.
        AppUtils.startVideoActivity(from, "300004", "test");
        VideoPlayActivity a = started();
        View like = a.findViewById(R.id.ll_like);
        like.performClick();
        // Each getNextStartedActivity call removes the intent it reads, so the second check sees
        // the intent from the reply tap.
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.ll_activity_news_pager_reply).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // No like request is sent while logged out.
        assertEquals(0, calls("a=setVideoLike"));

        Host.login();
        like.performClick();
        like.performClick(); // within 200 ms: ignored
        // The count and the icon change right away, before the server answers; the like takes the
        // count from 999 to 1000.
        assertEquals("1000", text(like, R.id.tv_like));
        assertEquals(R.drawable.nv70_like_on, shadowOf(((ImageView) like.findViewById(R.id.iv_like)).getDrawable()).getCreatedFromResId());
        await(() -> calls("a=setVideoLike") == 1);
        Host.pump(200);
        // The server now records the like for the signed-in user.
        assertEquals(1, serverDoc("300004").getInt("isPraise"));
        like.performClick();
        // A second like after the ignored window removes the like, taking the count back down by
        // one.
        assertEquals("999", text(like, R.id.tv_like));
        assertEquals(R.drawable.nv70_like, shadowOf(((ImageView) like.findViewById(R.id.iv_like)).getDrawable()).getCreatedFromResId());
        await(() -> calls("a=setVideoLike") == 2);
        Host.pump(200);
        // The unlike is recorded on the server, so its count returns to 999.
        assertEquals(999, serverDoc("300004").getInt("praiseCount"));
    }

    static JSONObject serverDoc(String docid) throws Exception {
        // The app's token is sent, so the server answers isPraise for the signed-in user.
        String token = ((NanDuApplication) RuntimeEnvironment.getApplication()).getUserToken();
        return new JSONObject(get("https://api.video.example/app.php?m=Doc&a=getDetail&docid=" + docid + "&token=" + token)).getJSONObject("data");
    }

    @Test
    public void commentsPageLikeAndReplyChecks() throws Exception {
        Host.login();
        AppUtils.startVideoActivity(from, "300004", "test");
        VideoPlayActivity a = started();
        a.findViewById(R.id.ll_comment).performClick();
        // Opening the comment sheet sends the comment list request once.
        await(() -> calls("a=getCommentList") == 1);
        RecyclerView list = a.findViewById(R.id.fragment).findViewById(R.id.recycler_view);
        await(() -> list.getChildCount() > 0);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, a.behavior.getState());
        // The first page holds 20 comments; row 0 shows the text seeded for it.
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("最后一条评论", text(list.getChildAt(0), R.id.tv_title));

        a.findViewById(R.id.bottomLayout).performClick();
        Host.pump(300);
        // The reply box is a DialogFragment found by the tag "NewsFragment".
        DialogFragment reply = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("NewsFragment");
        EditText box = reply.getDialog().findViewById(R.id.ed_talk);
        View publish = reply.getDialog().findViewById(R.id.tv_published);
        // Blank text is refused with no request sent.
        box.setText("  ");
        publish.performClick();
        // Builds 101 copies of one character, one more than the 100 allowed, which brings up the
        // too-long toast.
        box.setText(new String(new char[101]).replace('\0', '好'));
        publish.performClick();
        assertEquals(a.getString(R.string.str_reply_max), ShadowToast.getTextOfLatestToast());
        Host.pump(300);
        // Neither the blank nor the too-long text sent addComment.
        assertEquals(0, calls("a=addComment"));
        box.setText("一百个字以内的评论");
        publish.performClick();
        // A successful comment appears at the top of the list.
        await(() -> text(list.getChildAt(0), R.id.tv_title).equals("一百个字以内的评论"));
        assertEquals(1, calls("a=addComment"));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // The reply dialog is removed after a successful comment.
        assertFalse(reply.isAdded());
        View first = list.getChildAt(0);
        assertEquals("一百个字以内的评论", text(first, R.id.tv_title));
        assertEquals("城市猎人阿明", text(first, R.id.tv_name));

        // 21 comments now: scrolling to the end of page 1 brings page 2
        list.smoothScrollToPosition(19);
        // Scrolling to the end of page 1 fetches page 2, which holds the one comment pushed out of
        // the first 20.
        await(() -> list.getAdapter().getItemCount() == 21);
        assertEquals(21, list.getAdapter().getItemCount());

        list.scrollToPosition(0);
        Host.pump(300);
        // Row 1 is looked up again after scrolling back to the top, because the earlier view may
        // have been recycled.
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        second.findViewById(R.id.comment_ll_ding).performClick();
        await(() -> calls("a=setCommentLike") == 1);
        Host.pump(300);
        // The holder is fetched again after the like, since the row may have been rebound with new
        // data.
        second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("1", text(second, R.id.tv_praise));
        assertEquals(R.drawable.nv40_zan_on, shadowOf(((ImageView) second.findViewById(R.id.comment_iv_ding)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void recommendationsSheetOpensTheRelatedVideo() throws Exception {
        AppUtils.startVideoActivity(from, "300003", "test");
        VideoPlayActivity a = started();
        a.behavior.setState(BottomSheetBehavior.STATE_EXPANDED); // dragged open
        // Expanding the sheet is what sends the recommendations request.
        await(() -> calls("a=recommendList") == 1);
        RecyclerView list = a.findViewById(R.id.fragment).findViewById(R.id.recycler_view);
        await(() -> list.getChildCount() > 1);
        // Row 0 is checked through tv_name, while the related videos from row 1 on show tv_title.
        assertEquals("四十分钟的日落压缩成一分钟。", text(list.getChildAt(0), R.id.tv_name));
        View related = list.getChildAt(1);
        assertEquals("华强北一日游：淘到宝了吗", text(related, R.id.tv_title));
        related.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        // Tapping a related video starts another player on that video's docid.
        assertEquals("300008", next.getStringExtra("docid"));
    }

    @Test
    public void atMostFourPlayerScreens() {
        VideoPlayActivity[] screens = new VideoPlayActivity[5];
        for (int i = 0; i < 5; i++) {
            // Opens five players in turn, on docids 300001 to 300005.
            AppUtils.startVideoActivity(from, "30000" + (i + 1), "test");
            screens[i] = (VideoPlayActivity) Host.start(shadowOf(from).getNextStartedActivity());
        }
        // Starting the fifth player finishes the first, so at most four stay open.
        assertTrue(screens[0].isFinishing());
        for (int i = 1; i < 5; i++) {
            assertFalse(screens[i].isFinishing());
        }
    }
}
