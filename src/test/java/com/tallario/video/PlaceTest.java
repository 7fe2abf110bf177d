/*
 * Covers submitting an uploaded video from PaiKeUploadActivity, which is reached from the upload
 * list in PaiKeActivity. The title, content and address are sent as Procamera/doSubmit, and
 * ApiServer.lastCall returns the fields of the last such call. setUp grants fine location and
 * simulates a GPS fix, so the address field can fill itself, while closeScreens passes cleanup to
 * UploadTest.closePaike. openSubmit waits for the first row's status and taps its submit button.
 * The local until returns false after 15 s instead of failing, so every caller wraps it in
 * assertTrue.
 */
package com.tallario.video;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.tallario.video.activity.LocationActivity;
import com.tallario.video.bean.LocationBean;
import com.tallario.video.paike.activity.PaiKeActivity;
import com.tallario.video.paike.activity.PaiKeUploadActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Submitting an uploaded video with its title, content and place. */
@RunWith(RobolectricTestRunner.class)
public class PlaceTest {
    /**
     * The application shared by the permission, location and intent calls in every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeScreens() {
        // Runs after each test, so the screens a test opened are handed to UploadTest.closePaike
        // even when the test fails.
        UploadTest.closePaike();
    }

    @Before
    public void setUp() throws Exception {
        ApiServer.reset();
        Host.login();
        // location was granted at first run; the device's last fix is beside Canton Tower
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The provider is enabled before the fix is simulated, and the fix's time is set to now,
        // so it counts as a current last location.
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(23.1070);
        here.setLongitude(113.3240);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);
    }

    @Test
    public void submitWithLocatedPlace() throws Exception {
        // The list is kept from the upload screen because its row is checked again after the
        // submit screen closes.
        Activity paike = UploadTest.paike(new Intent(app, PaiKeActivity.class));
        RecyclerView list = paike.findViewById(R.id.recycler_view);
        Activity up = openSubmit(paike);
        // The VIDEO_ID extra is what the submit must send back as videoId.
        String videoId = up.getIntent().getStringExtra("VIDEO_ID");
        // The pump gives the address time to fill in from the simulated fix.
        Host.pump(300);
        assertEquals("中国广东省广州市海珠区阅江西路222号", text(up, R.id.et_activity_address));
        ((EditText) up.findViewById(R.id.et_activity_title)).setText("广州塔下的黄昏");
        ((EditText) up.findViewById(R.id.etContent)).setText("傍晚的珠江边");
        up.findViewById(R.id.ll_actionbar_right).performClick();
        // The pump lets the submit request finish before its fields are read.
        Host.pump(1000);
        Map<String, String> sent = ApiServer.lastCall("Procamera/doSubmit");
        assertEquals(videoId, sent.get("videoId"));
        assertEquals("广州塔下的黄昏", sent.get("title"));
        assertEquals("傍晚的珠江边", sent.get("summary"));
        assertEquals("中国广东省广州市海珠区阅江西路222号", sent.get("address"));
        assertTrue(ShadowToast.showedToast("提交成功"));
        // A successful submit closes the screen.
        assertTrue(up.isFinishing());
        // the list hears PaiKeEvent and reloads
        assertTrue(until(() -> "已上传，等待审核".equals(text(list, R.id.tv_status))));
        // openSubmit waited for a different status text, so the row now reflects the new submit.
        assertEquals("广州塔下的黄昏", text(list, R.id.tv_title));
        assertEquals("重新提交", text(list, R.id.tv_submit));
    }

    /** The map picker: places around the fix (reverse geocoding), a keyword search, the pick goes with the submit. */
    @Test
    public void pickPlaceOnMap() throws Exception {
        Activity up = openSubmit(UploadTest.paike(new Intent(app, PaiKeActivity.class)));
        up.findViewById(R.id.et_activity_address).performClick();
        // The address tap starts the picker for a result; the intent is kept so that the result
        // can be delivered for the same request.
        Intent pick = shadowOf(up).getNextStartedActivityForResult().intent;
        Activity loc = Host.start(pick);
        Host.pump(500);
        ListView around = loc.findViewById(R.id.lvPoiList);
        // Row 0 of the nearby list is the LocationActivity.NO_VIEW_ADDRESS entry, and the places
        // found around the fix start at row 1.
        assertEquals(LocationActivity.NO_VIEW_ADDRESS, ((PoiInfo) around.getAdapter().getItem(0)).name);
        assertEquals("广州塔", ((PoiInfo) around.getAdapter().getItem(1)).name);
        assertEquals("广州塔", text(loc, R.id.tvShowLocation));
        EditText search = loc.findViewById(R.id.ed_search);
        // Only the text is changed, with no search key pressed, so the search runs as the user
        // types; the pump gives it time.
        search.setText("博物馆");
        Host.pump(300);
        ListView found = loc.findViewById(R.id.lvMLCityPoi);
        assertEquals(View.VISIBLE, found.getVisibility());
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("广东省博物馆", ((LocationBean) found.getAdapter().getItem(0)).getLocName());
        shadowOf(found).performItemClick(0);
        assertTrue(loc.isFinishing());
        // Picking a result finishes the picker with result code 1000 and the street in the addr
        // extra.
        assertEquals(1000, shadowOf(loc).getResultCode());
        assertEquals("珠江东路2号", shadowOf(loc).getResultIntent().getStringExtra("addr"));
        // The picker's result is delivered to the submit screen by hand, with the request intent
        // it was started with.
        shadowOf(up).receiveResult(pick, 1000, shadowOf(loc).getResultIntent());
        // The field shows the place name, not the street from addr, and that name is the address
        // sent below.
        assertEquals("广东省博物馆", text(up, R.id.et_activity_address));
        ((EditText) up.findViewById(R.id.etContent)).setText("周末看展");
        up.findViewById(R.id.ll_actionbar_right).performClick();
        Host.pump(1000);
        assertEquals("广东省博物馆", ApiServer.lastCall("Procamera/doSubmit").get("address"));
    }

    /** Location denied: the address field takes a typed address, and it goes with the submit. */
    @Test
    public void typedAddressWithoutLocation() throws Exception {
        // This overrides the grant made in setUp, for this test only.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity up = openSubmit(UploadTest.paike(new Intent(app, PaiKeActivity.class)));
        // With location denied, opening the screen shows a dialog, which is dismissed before the
        // field is used.
        ShadowDialog.getLatestDialog().dismiss();
        EditText address = up.findViewById(R.id.et_activity_address);
        address.performClick();
        // Tapping the address shows a second dialog; once it is dismissed the field stays
        // focusable, so an address can be typed.
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(address.isFocusable());
        address.setText("天河路385号");
        ((EditText) up.findViewById(R.id.etContent)).setText("路边小景");
        up.findViewById(R.id.ll_actionbar_right).performClick();
        Host.pump(1000);
        assertEquals("天河路385号", ApiServer.lastCall("Procamera/doSubmit").get("address"));
    }

    /** No video id closes the screen; blank content is refused; leaving with text asks first. */
    @Test
    public void submitRules() throws Exception {
        // Without a VIDEO_ID extra the screen finishes as soon as it starts.
        assertTrue(Host.start(new Intent(app, PaiKeUploadActivity.class)).isFinishing());
        Activity up = openSubmit(UploadTest.paike(new Intent(app, PaiKeActivity.class)));
        ((EditText) up.findViewById(R.id.et_activity_title)).setText("只有标题");
        up.findViewById(R.id.ll_actionbar_right).performClick();
        Host.pump(300);
        // A title without content is refused with a toast, and no submit request is made.
        assertEquals(app.getString(R.string.str_content_null), ShadowToast.getTextOfLatestToast());
        assertNull(ApiServer.lastCall("Procamera/doSubmit"));
        // the back key asks too
        up.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        up.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // A back press with text present asks instead of leaving, so the screen is still open.
        assertFalse(up.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();
        up.findViewById(R.id.ll_actionbar_left).performClick();
        // The left bar button shows the same kind of question as an AlertDialog.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(up.isFinishing());
        assertEquals("是否退出本次编辑？", shadowOf(ask).getMessage().toString());
        // Only the positive button confirms leaving; the screen finishes after the pump.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.pump(100);
        assertTrue(up.isFinishing());
    }

    /** In my uploads, the seeded video waiting to be submitted: its submit button opens the submit screen. */
    private static Activity openSubmit(Activity paike) throws Exception {
        RecyclerView list = paike.findViewById(R.id.recycler_view);
        // Waits for the seeded row to reach its waiting-to-submit status before tapping it.
        assertTrue(until(() -> "已上传,等待提交".equals(text(list, R.id.tv_status))));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_submit).performClick();
        // The submit button only starts the screen, so the intent is taken from the list screen
        // and run with Host.start.
        return Host.start(shadowOf(paike).getNextStartedActivity());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(RecyclerView list, int id) {
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(0);
        // Returns "" while row 0 is not laid out, so until keeps polling instead of failing on a
        // missing holder.
        return h == null ? "" : ((TextView) h.itemView.findViewById(id)).getText().toString();
    }

    private static boolean until(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Checks the condition, then pumps 100 ms per round until it holds, giving up after 15 s
        // of wall-clock time.
        for (long end = System.currentTimeMillis() + 15000; !done.call(); Host.pump(100)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
        }
        return true;
    }
}
