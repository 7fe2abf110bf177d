/*
 * Tests the player's share panel under Robolectric against ApiServer. setUp resets the server,
 * opens video 300003 through AppUtils and waits for its share button. share() opens the panel,
 * taps an entry found by resource name and checks that the panel closes. shareCount() waits until
 * the server has seen a given number of getShare reports, then reads shareCount from the video
 * detail, compared against a base of 40. The poster tests open CardShareActivity for existing and
 * unknown docids to check loading, saving and the error path.
 */
package com.tallario.video;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.tallario.video.activity.VideoPlayActivity;
import com.tallario.video.cardshare.CardShareActivity;
import com.tallario.video.utils.AppUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player's share panel, its channels and the poster, on the API stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Page url of video 300003, expected in copied links and shared text.
     */
    static final String PAGE = "https://www.video.example/video/300003";
    VideoPlayActivity player;

    @Before
    public void setUp() {
        // The server is reset first so share counts start from the same base.
        ApiServer.reset();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AppUtils.startVideoActivity(from, "300003", "test");
        player = (VideoPlayActivity) Host.start(shadowOf(from).getNextStartedActivity());
        // Waits for the share button, then pumps a little more before any test taps it.
        PlayerTest.await(() -> player.findViewById(R.id.ll_share) != null);
        Host.pump(300);
    }

    /** Opens the share panel and taps one of its entries; the panel closes. */
    void share(String entry) {
        player.findViewById(R.id.ll_share).performClick();
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        // The entry is looked up by resource name, so callers pass the id as a string.
        panel.getContentView().findViewById(player.getResources().getIdentifier(entry, "id", player.getPackageName())).performClick();
        assertFalse(panel.isShowing());
    }

    /** The share count the server keeps (a share report raises it). */
    static int shareCount(int reports) throws Exception {
        // Waits for exactly the given number of getShare calls; the extra pump lets the last
        // report settle before the detail is read.
        PlayerTest.await(() -> PlayerTest.calls("a=getShare") == reports);
        Host.pump(200);
        return new JSONObject(PlayerTest.get("https://api.video.example/app.php?m=Doc&a=getDetail&docid=300003"))
                .getJSONObject("data").getInt("shareCount");
    }

    @Test
    public void wechatFriendAndCopyLink() throws Exception {
        share("ll_layout_cotent_setting_wechat");
        // the mini-program card goes to the served WeChat SDK, which finds no WeChat app here
        PlayerTest.await(ShareTest::wechatRefused);
        // Exactly one card request goes to the cache endpoint.
        assertEquals(1, PlayerTest.calls("/cache.php?m=Doc&a=getWxAppShare"));
        assertTrue(wechatRefused());

        share("ll_layout_cotent_setting_copylink");
        ClipboardManager clip = (ClipboardManager) player.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(PAGE, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        // Two reports so far, WeChat friend and copy link, so the count is 40 + 2.
        assertEquals(40 + 2, shareCount(2));
    }

    static boolean wechatRefused() {
        // Scans Robolectric's captured log for the WeChat SDK's failed-send message; true on the
        // first match.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.startsWith("MicroMsg.SDK") && item.msg.startsWith("sendReq failed")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eachChannelGoesToItsApp() throws Exception {
        // Registers a QQ activity that accepts plain-text ACTION_SEND in the shadow package
        // manager so the QQ and QZone channels find a target.
        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.ShareActivity");
        shadowOf(player.getPackageManager()).addActivityIfNotPresent(qq);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        shadowOf(player.getPackageManager()).addIntentFilterForActivity(qq, send);

        share("ll_layout_cotent_setting_qq");
        Intent toQq = shadowOf(player).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", toQq.getPackage());
        // The shared text is the video summary, a space, then the page url.
        assertEquals("四十分钟的日落压缩成一分钟。 " + PAGE, toQq.getStringExtra(Intent.EXTRA_TEXT));
        share("ll_layout_cotent_setting_qqzone");
        assertEquals("com.tencent.mobileqq", shadowOf(player).getNextStartedActivity().getPackage());

        // no Weibo app: the share ends at once and the listener says so
        share("ll_layout_cotent_setting_weibo");
        assertEquals(null, shadowOf(player).getNextStartedActivity());
        assertEquals(player.getString(R.string.utils_share_fail), ShadowToast.getTextOfLatestToast());

        // Moments is tapped so its report adds to the count checked below.
        share("ll_layout_cotent_setting_moments");
        share("ll_layout_cotent_setting_more");
        // More opens the system share: ACTION_SEND with no package set.
        Intent system = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, system.getAction());
        assertEquals(null, system.getPackage());
        // QQ, QZone, Weibo and Moments are counted, the system share is not
        assertEquals(40 + 4, shareCount(4));
    }

    @Test
    public void posterShowsAndSaves() throws Exception {
        share("ll_layout_cotent_setting_code_share");
        Intent intent = shadowOf(player).getNextStartedActivity();
        // The poster entry starts CardShareActivity with the video's id.
        assertEquals("300003", intent.getStringExtra(CardShareActivity.PARAM_ID));
        Activity card = Host.start(intent);
        ImageView poster = card.findViewById(R.id.iv_card);
        // The poster is fetched once from docPoster before it is drawn.
        PlayerTest.await(() -> poster.getDrawable() != null);
        assertEquals(1, PlayerTest.calls("a=docPoster"));
        assertNotNull(poster.getDrawable());
        assertEquals(View.VISIBLE, card.findViewById(R.id.ll_sharecard).getVisibility());

        card.findViewById(R.id.ll_save).performClick();
        // Permissions are granted after the tap, so the save goes ahead on the grant.
        Host.grantPermissions(card);
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("图片已保存到"));
        // The toast ends with the saved file's path, which must name a non-empty file.
        assertTrue(new File(toast.substring("图片已保存到".length())).length() > 0);
    }

    /** The poster entry shows only where the server allows a poster for the video. */
    @Test
    public void posterEntryFollowsTheVideo() {
        assertEquals(View.VISIBLE, panelEntry(player, R.id.ll_layout_cotent_setting_code_share));
        // Video 300005 is opened from the current player the same way; its panel must hide the
        // poster entry.
        AppUtils.startVideoActivity(player, "300005", "test");
        VideoPlayActivity other = (VideoPlayActivity) Host.start(shadowOf(player).getNextStartedActivity());
        PlayerTest.await(() -> other.findViewById(R.id.ll_share) != null);
        Host.pump(300);
        assertEquals(View.GONE, panelEntry(other, R.id.ll_layout_cotent_setting_code_share));
    }

    static int panelEntry(VideoPlayActivity on, int id) {
        on.findViewById(R.id.ll_share).performClick();
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Reads the entry's visibility, then dismisses the panel so a later panel is the latest
        // popup.
        int visibility = panel.getContentView().findViewById(id).getVisibility();
        panel.dismiss();
        return visibility;
    }

    @Test
    public void posterOfAMissingVideoCloses() {
        // Docid 999999 has no poster, so the card screen toasts the load error and finishes
        // itself.
        Intent intent = new Intent(player, CardShareActivity.class).putExtra(CardShareActivity.PARAM_ID, "999999");
        Activity card = Host.start(intent);
        PlayerTest.await(card::isFinishing);
        assertEquals(player.getString(R.string.tips_sharecard_load_error), ShadowToast.getTextOfLatestToast());
        assertTrue(card.isFinishing());
    }
}
