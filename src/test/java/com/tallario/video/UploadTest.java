/*
 * Exercises the uploader flows against ApiServer: registering as an uploader, picking videos or
 * recording one, the upload list with delete, and chunked upload with pause, failure and retry.
 * Test videos come from video(). It writes a file on external storage, adds a row to the Media
 * provider that stands in for MediaStore, and registers a frame and a duration with
 * ShadowMediaMetadataRetriever. PaiKeActivity screens opened through paike() go into a static list
 * and are destroyed after each test. Server-side results are read back by posting straight to the
 * list API with the stored token (mine), and chunk checks are counted from ApiServer's recorded
 * requests. Most waits use until, which polls for up to 15 s and returns the final result for the
 * caller to assert.
 */
package com.tallario.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tallario.video.activity.GalleryActivity;
import com.tallario.video.activity.MainActivity;
import com.tallario.video.activity.NanDuApplication;
import com.tallario.video.fragment.ILoginWithOther;
import com.tallario.video.paike.activity.PaiKeActivity;
import com.tallario.video.paike.activity.PaiKeSelectorActivity;
import com.tallario.video.paike.activity.RegisterPaiKeActivity;
import com.tallario.video.paike.upload.upload.UploadManager;
import com.tallario.video.utils.SharedPreferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.Callable;

import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The uploader's jobs: become an uploader, pick or record, my uploads and chunked upload. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Static and shared by every test in the class; closePaike empties it after each one.
     */
    private static final List<ActivityController<PaiKeActivity>> opened = new ArrayList<>();

    /** Starts my uploads (PaiKeActivity); closed after the test, as its list listens on the EventBus. */
    static Activity paike(Intent intent) {
        // setup() runs the activity through create, start and resume before it is recorded for
        // closing.
        ActivityController<PaiKeActivity> c = Robolectric.buildActivity(PaiKeActivity.class, intent).setup();
        opened.add(c);
        return c.get();
    }

    @After
    public void closeScreens() {
        // Runs after every test, failed ones included.
        closePaike();
    }

    static void closePaike() {
        for (ActivityController<PaiKeActivity> c : opened) {
            c.pause().stop().destroy();
        }
        // Cleared so that controllers already destroyed are not driven again after the next test.
        opened.clear();
    }

    /** The device's MediaStore video table, newest first. */
    public static class Media extends ContentProvider {
        /**
         * Static, so a test's rows stay until setUp clears them. They come back in the order they
         * were added.
         */
        static final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Ignores the uri, selection, arguments and sort order. Each row returns only the
            // projected columns, and a column the row lacks comes back as null. A null projection
            // would throw.
            MatrixCursor c = new MatrixCursor(projection);
            for (ContentValues r : rows) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = r.get(projection[i]);
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports the same video type; inserts, deletes and updates below change
            // nothing.
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        ApiServer.reset();
        Media.rows.clear();
        // Registered under MediaStore's authority, so the app's media queries through the content
        // resolver reach Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    // ------------------------------------------------------------------ become an uploader

    @Test
    public void becomeUploader() throws Exception {
        // A newly signed-up user is not an uploader yet, so the PaiKe tab leads to registration.
        signUp("13900000020");
        Activity main = Host.start(new Intent(app, MainActivity.class));
        main.findViewById(R.id.main_paike).performClick();
        Activity reg = Host.start(next(main, RegisterPaiKeActivity.class));
        Button go = reg.findViewById(R.id.btn_activity_register_finish);
        // The finish button stays disabled until the agreement box is checked.
        assertFalse(go.isEnabled());
        reg.findViewById(R.id.checkBox2).performClick();
        assertTrue(go.isEnabled());
        go.performClick();
        Host.pump(1000);
        // The registration request must carry the stored user token.
        assertEquals(((NanDuApplication) app).getUserToken(), ApiServer.lastCall("User/setProcamera").get("token"));
        // After registering, the picker opens and the registration screen finishes.
        next(reg, PaiKeSelectorActivity.class);
        assertTrue(reg.isFinishing());
        // the flag is stored: the tab opens the picker from now on
        main.findViewById(R.id.main_paike).performClick();
        next(main, PaiKeSelectorActivity.class);
    }

    @Test
    public void registerWithoutMobileSendsNothing() throws Exception {
        // Logged in, but with an empty stored mobile number: the finish tap must send no request
        // and leave the screen open.
        Host.login();
        SharedPreferencesUtils.saveString(app, "sp_key_user_mobile", "");
        Activity reg = Host.start(new Intent(app, RegisterPaiKeActivity.class));
        ((CheckBox) reg.findViewById(R.id.checkBox2)).setChecked(true);
        reg.findViewById(R.id.btn_activity_register_finish).performClick();
        Host.pump(500);
        assertNull(ApiServer.lastCall("User/setProcamera"));
        assertFalse(reg.isFinishing());
    }

    // ------------------------------------------------------------------ pick or record

    @Test
    public void pickVideosByFolder() throws Exception {
        Host.login();
        // Two videos go in the camera folder and one in Movies, each with a different size.
        File a = video("DCIM/Camera", "a.mp4", 1000);
        video("DCIM/Camera", "b.mp4", 2000);
        File c = video("Movies", "c.mp4", 3000);
        Activity sel = openPicker();
        RecyclerView grid = sel.findViewById(R.id.image_recycerview);
        assertEquals(4, grid.getAdapter().getItemCount()); // camera tile + 3 videos
        // Position 1 is the first video after the camera tile. The 12000 ms duration that video()
        // stores shows as twelve seconds.
        assertEquals("00:12", text(grid, 1, R.id.image_time));
        // folders: all videos, Camera, Movies
        TextView folderButton = sel.findViewById(R.id.selector_image_folder_button);
        folderButton.performClick();
        Host.pump(300);
        RecyclerView folders = sel.findViewById(R.id.folder_recyclerview);
        assertEquals(3, folders.getAdapter().getItemCount());
        // Position 2 in the folder list is Movies, after all videos and Camera.
        folders.findViewHolderForAdapterPosition(2).itemView.performClick();
        Host.pump(500);
        assertEquals("Movies", folderButton.getText().toString());
        // Inside a folder the grid has no camera tile, just Movies' single video, which is then
        // ticked at position 0.
        assertEquals(1, grid.getAdapter().getItemCount());
        tick(grid, 0);
        folderButton.performClick();
        Host.pump(300);
        // Back to all videos, where position 1 is a; the selection keeps tick order, so the result
        // lists c before a.
        folders.findViewHolderForAdapterPosition(0).itemView.performClick();
        Host.pump(500);
        tick(grid, 1);
        Button done = sel.findViewById(R.id.bt_actionbar_right);
        // The button shows the chosen count against the limit of 5.
        assertEquals("完成(2/5)", done.getText().toString());
        // preview the two, then come back
        sel.findViewById(R.id.selector_image_preview_button).performClick();
        Intent preview = next(sel, GalleryActivity.class);
        Activity gallery = Host.start(preview);
        assertEquals(2, ((ViewPager) gallery.findViewById(R.id.gallery01)).getAdapter().getCount());
        assertEquals("完成(2/5)", ((Button) gallery.findViewById(R.id.bt_actionbar_right)).getText().toString());
        // The left action-bar button leaves the gallery without confirming. receiveResult then
        // feeds that result back to the picker, as returning to it would.
        gallery.findViewById(R.id.ll_actionbar_left).performClick();
        shadowOf(sel).receiveResult(preview, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        // previewed again, the restored two are confirmed there and go on to the uploader
        sel.findViewById(R.id.selector_image_preview_button).performClick();
        preview = next(sel, GalleryActivity.class);
        gallery = Host.start(preview);
        // Confirming in the gallery makes the picker start the uploader and finish.
        gallery.findViewById(R.id.bt_actionbar_right).performClick();
        shadowOf(sel).receiveResult(preview, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        Intent upload = next(sel, PaiKeActivity.class);
        assertEquals("PaikeViewList", upload.getStringExtra("src"));
        assertEquals(list(c.getPath(), a.getPath()), upload.getStringArrayListExtra("selector_results"));
        assertTrue(sel.isFinishing());
    }

    /** At most 5 videos, with a toast at the limit; confirm in the grid hands the five to the uploader. */
    @Test
    public void pickerLimit() throws Exception {
        Host.login();
        for (int i = 1; i <= 6; i++) {
            // Six videos of 100 to 600 bytes, one more than the limit.
            video("DCIM/Camera", "v" + i + ".mp4", 100 * i);
        }
        Activity sel = openPicker();
        RecyclerView grid = sel.findViewById(R.id.image_recycerview);
        for (int i = 1; i <= 6; i++) {
            // Ticks positions 1 through 6. The sixth tick is refused with the limit toast, leaving
            // five selected.
            tick(grid, i);
        }
        assertEquals("可选视频数量已达上限", ShadowToast.getTextOfLatestToast());
        Button done = sel.findViewById(R.id.bt_actionbar_right);
        assertEquals("完成(5/5)", done.getText().toString());
        done.performClick();
        Intent upload = next(sel, PaiKeActivity.class);
        assertEquals("PaikeViewList", upload.getStringExtra("src"));
        assertEquals(5, upload.getStringArrayListExtra("selector_results").size());
    }

    /** The camera tile records up to 60 s; the clip goes on to the uploader, which sends it in chunks. */
    @Test
    public void recordedClipIsUploaded() throws Exception {
        Host.login();
        video("DCIM/Camera", "older.mp4", 100);
        Activity sel = openPicker();
        // Registers a camera activity for the capture action so that the capture intent resolves
        // to something.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.VideoCamera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
        ((RecyclerView) sel.findViewById(R.id.image_recycerview)).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(Host.grantPermissions(sel));
        Intent capture = shadowOf(sel).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        assertEquals(60, capture.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output uri comes from the app's FileProvider authority.
        assertEquals("com.tallario.video.fileprovider", out.getAuthority());
        // the camera app writes the clip through the uri it was given
        byte[] clip = new byte[2 * 1048576 + 7];
        new Random(7).nextBytes(clip);
        try (OutputStream o = app.getContentResolver().openOutputStream(out)) {
            o.write(clip);
        }
        // The capture returns RESULT_OK with an empty intent; the app uses the output uri it chose
        // itself.
        shadowOf(sel).receiveResult(capture, Activity.RESULT_OK, new Intent());
        Intent upload = next(sel, PaiKeActivity.class);
        assertEquals("PaikeViewList", upload.getStringExtra("src"));
        ArrayList<String> recorded = upload.getStringArrayListExtra("selector_results");
        assertEquals(1, recorded.size());
        File f = new File(recorded.get(0));
        assertTrue(f.getPath().endsWith(out.getLastPathSegment()));
        // The recorded file did not come from video(), so its frame is registered here for the
        // cover.
        ShadowMediaMetadataRetriever.addFrame(f.getPath(), 1, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        RecyclerView list = paike(upload).findViewById(R.id.recycler_view);
        assertTrue(until(() -> f.getName().equals(text(list, 0, R.id.tv_title)) && "已上传,等待提交".equals(text(list, 0, R.id.tv_status))));
        assertEquals("3", ApiServer.lastCall("Procamera/doUpload").get("chunks"));
        // The server's MD5 of the merged upload must match the local file's.
        assertEquals(md5(f), mine().getJSONObject(0).getString("fileMd5"));
    }

    // ------------------------------------------------------------------ my uploads, chunked upload

    @Test
    public void uploadListAndDelete() throws Exception {
        Host.login();
        File f = video("DCIM/Camera", "clip.mp4", 5000);
        // picked() skips the picker and starts the uploader with the file directly.
        Activity paike = paike(picked(f));
        RecyclerView list = paike.findViewById(R.id.recycler_view);
        assertTrue(until(() -> "已上传,等待提交".equals(text(list, 0, R.id.tv_status))));
        assertEquals("clip.mp4", text(list, 0, R.id.tv_title));
        JSONObject mine = mine().getJSONObject(0);
        // A freshly uploaded video is listed with status 0.
        assertEquals(0, mine.getInt("status"));
        assertEquals(md5(f), mine.getString("fileMd5"));
        // The create request sends the size in bytes as a string.
        assertEquals("5000", ApiServer.lastCall("Procamera/doCreate").get("size"));
        // the cover is a frame of the video, sent with the new record
        assertEquals("clip.jpg", ApiServer.lastCall("Procamera/doCreate").get("cover"));
        assertTrue(mine.getString("cover").endsWith(".jpg"));
        // the seeded videos: waiting to submit, rejected and adopted (no delete, no submit)
        assertEquals("已上传,等待提交", text(list, 1, R.id.tv_status));
        // Scrolling binds the lower rows. text() returns an empty string for a row with no bound
        // holder.
        list.scrollToPosition(3);
        Host.pump(200);
        assertEquals("未采纳", text(list, 2, R.id.tv_status));
        assertEquals("已采纳", text(list, 3, R.id.tv_status));
        // The adopted video has no delete button.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.delete).getVisibility());
        // delete asks first
        list.scrollToPosition(0);
        Host.pump(200);
        // Delete opens a confirmation alert first; only its positive button sends the delete.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否确定删除视频？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list goes from four items to three.
        assertTrue(until(() -> list.getAdapter().getItemCount() == 3));
        // The deleted id must be the new upload's, read before deleting.
        assertEquals(mine.getString("videoId"), ApiServer.lastCall("Procamera/doDelete").get("videoId"));
        assertEquals(3, mine().length());
    }

    /**
     * 1 MiB chunks, at most six in flight: pausing stops sending more; resuming with the file gone fails;
     * a retry checks every chunk with the server and sends the rest; the merged file passes the MD5 check.
     */
    @Test
    public void chunkedUploadPausesFailsAndRetries() throws Exception {
        Host.login();
        // 7 MiB + 10 bytes is seven full 1 MiB chunks plus one of 10 bytes. It is above 16 MiB, so
        // video() only sets the length.
        File f = video("DCIM/Camera", "long.mp4", 7 * 1048576 + 10); // 8 chunks
        Activity paike = paike(picked(f));
        // run the main thread a task at a time until the upload task exists; its answers wait on it
        UploadManager manager = UploadManager.getInstance();
        long end = System.currentTimeMillis() + 10000;
        // mine() posts a list request on every round. The newest upload's videoId names the task
        // being waited for.
        while (manager.getUploadTask(mine().getJSONObject(0).getString("videoId")) == null && System.currentTimeMillis() < end) {
            // Runs one main-thread task at a time. When the looper is idle, it advances the clock
            // 10 ms and sleeps 10 ms of real time so background work can progress.
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else {
                ShadowSystemClock.advanceBy(Duration.ofMillis(10));
                Thread.sleep(10);
            }
        }
        // six chunk checks go out before the task waits for answers
        assertTrue(until(() -> chunkChecks() == 6, false));
        RecyclerView list = paike.findViewById(R.id.recycler_view);
        View start = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_start);
        // Tapping the start icon of a running upload pauses it.
        start.performClick();
        assertEquals("已暂停", text(list, 0, R.id.tv_status));
        Host.pump(1500);
        assertEquals("上传暂停..", ShadowToast.getTextOfLatestToast());
        // No further chunk checks go out while paused, and the server lists the video with status
        // 2.
        assertEquals(6, chunkChecks());
        assertEquals(2, mine().getJSONObject(0).getInt("status"));
        // the video is moved away meanwhile: resuming fails
        File away = new File(f.getPath() + ".away");
        assertTrue(f.renameTo(away));
        // With the file renamed away, resuming fails. No chunk check is sent, and the row shows
        // the error state string.
        start.performClick();
        assertTrue(until(() -> ShadowToast.showedToast("上传失败,请重新上传：0")));
        assertTrue(until(() -> app.getString(R.string.str_upload_state_error).equals(text(list, 0, R.id.tv_status))));
        assertEquals(6, chunkChecks());
        // back in place, a tap retries
        assertTrue(away.renameTo(f));
        start.performClick();
        assertTrue(until(() -> "已上传,等待提交".equals(text(list, 0, R.id.tv_status))));
        // The retry checks all eight chunks again: six earlier plus eight gives fourteen.
        assertEquals(6 + 8, chunkChecks());
        // Chunk indexes start at 0, so index 7 is the eighth and last chunk.
        assertTrue(ApiServer.requests().toString().contains("chunkIndex=7"));
        assertEquals("8", ApiServer.lastCall("Procamera/doUpload").get("chunks"));
        assertEquals(md5(f), mine().getJSONObject(0).getString("fileMd5"));
        // A merged upload has a non-empty video_url.
        assertFalse(mine().getJSONObject(0).getString("video_url").isEmpty());
        // the next test's server starts its ids over: drop the finished task kept under this id
        manager.cancel(mine().getJSONObject(0).getString("videoId"));
    }

    /** A new uploader: a video over 1 GiB is refused with a toast, and the empty list offers to go record. */
    @Test
    public void tooLargeAndEmptyList() throws Exception {
        signUp("13900000021");
        // (1L << 30) + 1 is 1073741825 bytes, one byte over 1 GiB.
        File big = video("DCIM/Camera", "big.mp4", (1L << 30) + 1);
        Activity paike = paike(picked(big));
        Host.pump(500);
        // An oversized file gets the size toast, and no record is created on the server.
        assertEquals("视频文件不能超过1G", ShadowToast.getTextOfLatestToast());
        assertNull(ApiServer.lastCall("Procamera/doCreate"));
        // The empty list shows the record prompt. Its button leads to registration, since this new
        // user is not an uploader.
        assertTrue(until(() -> paike.findViewById(R.id.gotofollow).getVisibility() == View.VISIBLE));
        paike.findViewById(R.id.follow).performClick();
        next(paike, RegisterPaiKeActivity.class);
    }

    // ------------------------------------------------------------------ helpers

    /** From the main screen's PaiKe tab to the picker, storage read granted as the system would. */
    private Activity openPicker() {
        Activity main = Host.start(new Intent(app, MainActivity.class));
        main.findViewById(R.id.main_paike).performClick();
        Activity sel = Host.start(next(main, PaiKeSelectorActivity.class));
        // The picker asks for storage read on start; the grant lets it query Media.
        assertTrue(Host.grantPermissions(sel));
        Host.pump(500);
        return sel;
    }

    /** What the picker's confirm starts for these files. */
    private Intent picked(File f) {
        // The same src and selector_results extras the picker's confirm sends, checked in the
        // picking tests.
        return new Intent(app, PaiKeActivity.class).putExtra("src", "PaikeViewList")
                .putStringArrayListExtra("selector_results", list(f.getPath()));
    }

    /** A video on the device: the file, its MediaStore row and what the decoder reads from it (12 s, a frame). */
    static File video(String dir, String name, long size) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), dir + "/" + name);
        f.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
            // Files under 16 MiB (1 << 24) get random bytes seeded by their size, so equal sizes
            // mean equal contents. Larger files only get their length set, so no memory is filled
            // with that many bytes.
            if (size < (1 << 24)) {
                byte[] b = new byte[(int) size];
                new Random(size).nextBytes(b);
                out.write(b);
            } else {
                out.setLength(size);
            }
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.VideoColumns.DATA, f.getPath());
        row.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, name);
        // 12000 ms, the same duration the metadata retriever reports below.
        row.put(MediaStore.Video.VideoColumns.DURATION, 12000);
        row.put(MediaStore.Video.VideoColumns.SIZE, size);
        Media.rows.add(row);
        // A frame at time 1 gives the app a cover bitmap for this path.
        ShadowMediaMetadataRetriever.addFrame(f.getPath(), 1, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
        return f;
    }

    private static void tick(RecyclerView grid, int pos) {
        // Clicks the item's check box, not the item, which selects without opening a preview.
        grid.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.image_checked).performClick();
    }

    private static String text(RecyclerView list, int pos, int id) {
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(pos);
        // Returns an empty string when the row is not bound (off-screen or not yet laid out), so
        // polling continues instead of throwing.
        return h == null ? "" : ((TextView) h.itemView.findViewById(id)).getText().toString();
    }

    /**
     * Unlike StartChainTest.next this does not wait: the activity must already have been started.
     */
    private static Intent next(Activity from, Class<?> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    private static ArrayList<String> list(String... s) {
        // Returns a mutable ArrayList, the type that putStringArrayListExtra and the extras
        // comparisons use.
        return new ArrayList<>(java.util.Arrays.asList(s));
    }

    private static boolean until(Callable<Boolean> done) throws Exception {
        return until(done, true);
    }

    /** Waits up to 15 s for the condition, letting the main looper run or not. */
    private static boolean until(Callable<Boolean> done, boolean pump) throws Exception {
        // A 15 s wall-clock deadline. One last check after it means a condition that turns true
        // during the final pump still counts.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            if (done.call()) {
                return true;
            }
            if (pump) {
                Host.pump(100);
            } else {
                Thread.sleep(20);
            }
        }
        return done.call();
    }

    private static int chunkChecks() {
        int n = 0;
        for (String r : ApiServer.requests()) {
            // Counts every recorded request whose text contains the chunkCheck action, across the
            // whole test.
            n += r.contains("action=chunkCheck") ? 1 : 0;
        }
        return n;
    }

    /**
     * Reads the file in 64 KiB blocks until read returns -1. The %032x format keeps leading zeros,
     * so a digest beginning with byte 0x0a still gives 32 hex digits.
     */
    private static String md5(File f) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] b = new byte[1 << 16];
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            for (int n; (n = in.read(b)) > 0; ) {
                md.update(b, 0, n);
            }
        }
        return String.format("%032x", new java.math.BigInteger(1, md.digest()));
    }

    /** The stored user's uploads as the server lists them, newest first. */
    private JSONArray mine() throws Exception {
        // Asks for page 1 with 20 rows, using the stored token, and returns the data array.
        return api("https://video-api.example/app.php?m=Procamera&a=getList",
                "token=" + ((NanDuApplication) app).getUserToken() + "&page=1&row=20").getJSONArray("data");
    }

    /**
     * Posts the form as UTF-8. The \A delimiter makes Scanner return the whole response body as
     * one token, which is parsed as JSON.
     */
    private static JSONObject api(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** A new user signs up by SMS; the answer is stored as LoginActivity stores it. */
    private void signUp(String mobile) throws Exception {
        // Asks for a code first; ApiServer.lastSmsCode gives back the code it issued for that
        // mobile number, which the SMS login then uses.
        api("https://api.video.example/app.php?m=Public&a=getVerifyCode", "action=login&mobile=" + mobile);
        JSONObject d = api("https://api.video.example/app.php?m=User&a=smsLogin", "deviceid=test&mobile=" + mobile
                + "&code=" + ApiServer.lastSmsCode(mobile) + "&username=" + URLEncoder.encode("新拍客", "UTF-8")).getJSONObject("data");
        JSONObject user = d.getJSONObject("user");
        NanDuApplication nd = (NanDuApplication) app;
        // Stores the token and uid, then the user fields, then the login state, as LoginActivity
        // does, so later screens see a logged-in new user.
        nd.saveLoginData(d.getJSONObject("token").getString("token"), d.getJSONObject("token").getString("uid"));
        nd.saveUserData(user.optString("userName"), user.optString("mobile"), user.optString("userAvatar"),
                user.optInt("isMobileBind"), user.optInt("isWechatBind"), user.optInt("isCertification"),
                user.optString("wechatName"), user.optInt("isProcamera"));
        nd.saveUserLoginState(ILoginWithOther.MINE);
    }
}
