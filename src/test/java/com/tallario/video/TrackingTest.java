/*
 * Checks that page events for AboutActivity reach ApiServer's hit list only while the Init/index
 * data turns tracking on. Each test first follows the launch chain through Host.follow, so the app
 * has its init answer and privacy state. pageHitsOfAboutScreen then opens and closes AboutActivity
 * and collects the event ids of hits recorded after it started. The second test switches
 * moduleSwitch.isTrack to 0 in the init section of the server's data file, then restores it in a
 * finally block.
 */
package com.tallario.video;

import android.app.Activity;

import com.tallario.video.activity.AboutActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Woven page events reach the tracker only while Init/index turns tracking on and privacy is agreed. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @Test
    public void openingAndLeavingAScreenSendsHits() {
        Host.follow(Host.launch(null), 3000);
        // Two hits are expected: one for opening the screen and one for closing it.
        assertEquals(2, pageHitsOfAboutScreen().size());
    }

    @Test
    public void noHitsWhileTrackingIsOff() throws Exception {
        // Reads data.json from the directory named by the standin.dir system property and keeps
        // only its init object.
        JSONObject init = new JSONObject(new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get(System.getProperty("standin.dir"), "data.json")), "UTF-8")).getJSONObject("init");
        ApiServer.start();
        try {
            init.getJSONObject("moduleSwitch").put("isTrack", 0);
            ApiServer.setData("init", init.toString());
            Host.follow(Host.launch(null), 3000);
            assertTrue(pageHitsOfAboutScreen().isEmpty());
        } finally {
            // Puts isTrack back to 1 even when the assertion fails, so later tests see tracking
            // on.
            init.getJSONObject("moduleSwitch").put("isTrack", 1);
            ApiServer.setData("init", init.toString());
        }
    }

    /** Opens and closes AboutActivity; the hits it caused (107001 open, 107002 close). */
    private static List<String> pageHitsOfAboutScreen() {
        // Only hits recorded after this index are counted, which leaves out those from the launch
        // chain.
        int before = ApiServer.hits().size();
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        Host.pump(500);
        // Pausing, stopping and destroying is what produces the closing event; the 1.5 s pump
        // gives it time to be sent.
        about.pause().stop().destroy();
        Host.pump(1500);
        List<String> events = new ArrayList<>();
        List<Map<String, String>> hits = ApiServer.hits();
        for (Map<String, String> hit : hits.subList(before, hits.size())) {
            if ("AboutActivity".equals(hit.get("pageId"))) {
                events.add(hit.get("eventId"));
            }
        }
        return events;
    }
}
