/*
 * Drives the push SDK under Robolectric: after pumping the main looper, it checks the stored
 * client id and push source, then feeds transmit payloads through PushManager.deliverTransmit and
 * inspects what they produce. push() builds each JSON payload, delivers it, pumps, and finds the
 * posted notification by its per-docid title. tap() reads the last saved intent of a
 * notification's PendingIntent to name the screen it opens. Both tests share the application
 * context and its NotificationManager, read through Robolectric's shadows.
 */
package com.tallario.video;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.PushManager;
import com.tallario.video.activity.AuthorZoneActivity;
import com.tallario.video.activity.MainActivity;
import com.tallario.video.activity.VideoPlayActivity;
import com.tallario.video.constant.Constants;
import com.tallario.video.webview.jsBridge.activity.NdWebviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push service hands a client id, and transmit messages become notifications or open the app. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Read through its shadow so the tests can list every posted notification; push() and the
     * burst check both use it.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void clientIdIsStoredAndMessagesRouteByTypeAtMostFivePerBurst() {
        // Gives the app 300 ms of pumped time before the client id is read; by then it must be a
        // 32-character string and the source tag must be GETUI.
        Host.pump(300);
        assertEquals(32, Constants.PUSHID.length());
        assertEquals("GETUI", Constants.PUSHSRC);

        // tap() dereferences the notification, so it fails if push() found none titled for docid
        // 300001.
        assertEquals(NdWebviewActivity.class.getName(), tap(push("Information", "link", "300001")));
        // Delivering a message also sends feedback to the push service; only the first record
        // (index 0) is checked.
        assertTrue(PushManager.getInstance().getSentFeedback().get(0).endsWith(":90001"));
        // Two link notifications in a row: the older one's PendingIntent must still carry its own
        // url (…/p/300004) after the newer one is posted.
        Notification older = push("Information", "link", "300004");
        push("Information", "link", "300005");
        Intent[] saved = shadowOf(older.contentIntent).getSavedIntents();
        assertEquals("https://www.video.example/p/300004", saved[saved.length - 1].getStringExtra("url"));
        // The message type picks the target: detail opens the player and user opens the author
        // zone.
        assertEquals(VideoPlayActivity.class.getName(), tap(push("Information", "detail", "300002")));
        assertEquals(AuthorZoneActivity.class.getName(), tap(push("Information", "user", "1001")));

        // The burst builds docids by string concatenation, "30000" + 3..7, giving 300003 to
        // 300007; afterwards at most five notifications may remain posted.
        for (int i = 0; i < 5; i++) {
            push("Information", "detail", "30000" + (3 + i));
        }
        assertTrue(shadowOf(notifications).getAllNotifications().size() <= 5);
    }

    @Test
    public void notificationMessageOpensMain() {
        Host.pump(300);
        // Clears activities started during startup so the next one read is the one this message
        // launches.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // A Notification-kind message raises nothing to tap; it starts MainActivity directly with
        // the docid as an extra.
        push("Notification", "detail", "300001");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("300001", started.getStringExtra("docid"));
    }

    /** Sends a transmit message as the push server would; the notification it raised, if any. */
    private Notification push(String push, String type, String docid) {
        // The push field picks notification or direct launch and type picks the screen; the title
        // is unique per docid so the lookup below can find the matching notification.
        String payload = "{\"push\":\"" + push + "\",\"type\":\"" + type + "\",\"docid\":\"" + docid
                + "\",\"title\":\"标题" + docid + "\",\"content\":\"内容\",\"url\":\"https://www.video.example/p/" + docid + "\"}";
        // deliverTransmit must accept the bytes; the pump then lets the app post its notification.
        assertTrue(PushManager.getInstance().deliverTransmit(app, payload.getBytes()));
        Host.pump(200);
        // Matches on EXTRA_TITLE; null comes back when no posted notification has the title, as
        // for Notification-kind messages.
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            if (("标题" + docid).equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return n;
            }
        }
        return null;
    }

    /** The screen a notification's tap opens. */
    private static String tap(Notification notification) {
        // A PendingIntent may wrap several intents; the last one is taken as the screen shown on
        // tap.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        return intents[intents.length - 1].getComponent().getClassName();
    }
}
