/*
 * Tests PhotoLargeActivity and PhotoSimpleActivity in two modes. In album mode a docid makes the
 * screen fetch the album detail from ApiServer. In list mode the picture URLs, a start index and a
 * note arrive as intent extras and no album request is made. open starts a screen by docid and
 * waits until the page counter is set, and swipeTo moves the ViewPager without animation. Each
 * save test works out the target file from a Constants path plus the URL's hashCode, deletes it
 * first, taps download and then polls the file.
 */
package com.tallario.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.tallario.video.activity.PhotoLargeActivity;
import com.tallario.video.activity.PhotoSimpleActivity;
import com.tallario.video.constant.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo viewers (an album from the server or a page's pictures), paging and saving. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    @Before
    public void setUp() {
        ApiServer.start();
        ApiServer.reset();
        // the device's storage is there
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    static Activity open(Class<?> cls, String docid) {
        Activity a = Host.start(new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("docid", docid));
        // The counter is set only after the pictures have arrived, so it serves as the signal that
        // the screen is ready.
        WebPageTest.until(() -> text(a, R.id.PhotoCount).length() > 0);
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void swipeTo(Activity a, int page) {
        ((ViewPager) a.findViewById(R.id.horizontal_pager)).setCurrentItem(page, false);
        // The pump lets the page-change handling update the counter and the note for the new page.
        Host.pump(200);
    }

    @Test
    public void albumShowsItsPicturesWithNotesAndSavesOneToTheGallery() {
        Activity a = open(PhotoLargeActivity.class, "500001");
        // The album request is checked by its exact path and query.
        assertTrue(ApiServer.requests().contains("/app.php?m=album&a=detail&id=500001"));
        assertEquals(View.GONE, a.findViewById(R.id.ll_loading).getVisibility());
        // The counter is 1-based, as "current / total": the first of three pictures gives "1 / 3".
        assertEquals("1 / 3", text(a, R.id.PhotoCount));
        assertEquals("西关大屋", text(a, R.id.PhotoContent));
        assertEquals("0评论", text(a, R.id.commentCount));
        swipeTo(a, 1);
        assertEquals("2 / 3", text(a, R.id.PhotoCount));
        assertEquals("骑楼街", text(a, R.id.PhotoContent));

        String url = "https://img.media-portal.example/album/500001/2.jpg";
        // The file name is galleryPath plus the URL's hashCode plus ".jpg"; deleting it first
        // keeps a file from an earlier run from passing the test.
        File saved = new File(Constants.galleryPath + url.hashCode() + ".jpg");
        saved.delete();
        a.findViewById(R.id.iv_activity_pic_download).performClick();
        // Before storage permission is granted, the first tap writes nothing.
        assertFalse(saved.exists());
        // Host.grantPermissions must report true here, and the wait that follows expects the
        // pending save to go ahead once permission is granted.
        assertTrue(Host.grantPermissions(a));
        // Both the file content and the toast are waited for, because the toast naming the path
        // comes after the write.
        WebPageTest.until(() -> saved.length() > 0 && ShadowToast.getTextOfLatestToast() != null);
        assertTrue(saved.length() > 0);
        assertEquals("图片已保存到" + saved.getPath(), ShadowToast.getTextOfLatestToast());
        // the same picture again is not downloaded twice
        a.findViewById(R.id.iv_activity_pic_download).performClick();
        assertEquals("图片已保存过", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagePicturesOpenAtTheTappedOneWithTheirNote() {
        // With src "news" and a list of URLs, the screen shows those pictures instead of loading
        // an album.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PhotoLargeActivity.class).putExtra("src", "news")
                .putExtra("list", new String[]{"https://img.media-portal.example/p/a.jpg", "https://img.media-portal.example/p/b.jpg"})
                .putExtra("idx", 1).putExtra("info", "图说");
        Activity a = Host.start(i);
        Host.pump(500);
        // idx 1 selects the second of the two pictures, so the counter reads "2 / 2".
        assertEquals("2 / 2", text(a, R.id.PhotoCount));
        assertEquals("图说", text(a, R.id.PhotoContent));
        // List mode shows no comment count and sends no album request.
        assertFalse(a.findViewById(R.id.commentCount).isShown());
        assertFalse(ApiServer.requests().stream().anyMatch(r -> r.contains("m=album")));
        // a tap on the picture hides the bars, another brings them back
        View photo = a.findViewById(R.id.misc_photo);
        photo.performClick();
        assertFalse(a.findViewById(R.id.PhotoLayoutFoot).isShown());
        photo.performClick();
        assertTrue(a.findViewById(R.id.PhotoLayoutFoot).isShown());
        // without a start index the first picture shows
        i.removeExtra("idx");
        // The same intent is reused with only idx removed, so every other extra stays the same.
        Activity first = Host.start(i);
        Host.pump(500);
        assertEquals("1 / 2", text(first, R.id.PhotoCount));
    }

    @Test
    public void unknownAlbumOffersRetry() {
        // No album exists for this docid.
        Activity a = Host.start(new Intent(RuntimeEnvironment.getApplication(), PhotoLargeActivity.class).putExtra("docid", "599999"));
        // Waits until either the spinner or the loading layout is hidden, whichever comes first.
        WebPageTest.until(() -> a.findViewById(R.id.pb_loading).getVisibility() == View.GONE
                || a.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
        // The loading layout must still be showing after the failure, which is how the retry stays
        // on screen.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_loading).getVisibility());
    }

    @Test
    public void simpleViewerLoadsTheAlbumAndSavesToDownloads() {
        Activity a = open(PhotoSimpleActivity.class, "500002");
        assertTrue(ApiServer.requests().contains("/app.php?m=album&a=detail&id=500002"));
        // This album has four pictures, so swiping to index 3 reaches the last one.
        assertEquals("1 / 4", text(a, R.id.PhotoCount));
        swipeTo(a, 3);
        assertEquals("4 / 4", text(a, R.id.PhotoCount));
        String url = "https://img.media-portal.example/album/500002/4.jpg";
        // This viewer saves under DOWNLOAD_PATH and not under galleryPath; the name is built the
        // same way from the URL's hashCode.
        File saved = new File(Constants.DOWNLOAD_PATH + url.hashCode() + ".jpg");
        saved.delete();
        a.findViewById(R.id.iv_activity_pic_download).performClick();
        // No permission step comes before this wait.
        WebPageTest.until(() -> saved.length() > 0);
        assertTrue(saved.length() > 0);
        a.findViewById(R.id.misc_photo_large).performClick();
        // Tapping the large picture closes the simple viewer.
        assertTrue(a.isFinishing());
    }
}
