/*
 * Job: crash reports. An uncaught exception's log is saved by the app's handler and sent as a
 * bug report at the next start; a failed start is reported as STARTUP_ERROR.
 */
package com.example.chitraiptv;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.PlaybackControllerBase;

import static com.example.chitraiptv.AppTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    /**
     * The crash happens on the live screen, after an earlier main screen (City News) was closed:
     * the live screen's channel is saved, and the report names it, the mobile and the device.
     */
    @Test
    public void crashLogIsSavedAndSentAtTheNextStart() throws Exception {
        online();
        String mobile = newAccount();
        prefs().edit().putString("USER_MOBILE", mobile).commit();
        ActivityController<MainActivity> earlier = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup();
        waitUntil(() -> earlier.get().currentChannel != null, 30000);
        earlier.pause().stop().destroy();
        MainActivity live = start(MainActivity.class, new Intent(app(), MainActivity.class));
        waitUntil(() -> FailoverTest.channel("Metro News 24") != null, 30000);
        PlaybackControllerBase.selectChannel(live, FailoverTest.channel("Metro News 24"));
        String marker = "crash-" + System.nanoTime();
        Thread worker = new Thread(() -> {
            throw new IllegalStateException(marker);
        });
        worker.start();
        worker.join();
        assertTrue(prefs().getString("PENDING_CRASH_LOG", "").contains(marker));
        assertEquals("Metro News 24", prefs().getString("PENDING_CRASH_CHANNEL", ""));

        MainActivity next = start(MainActivity.class, new Intent(app(), MainActivity.class));
        waitUntil(() -> FailoverTest.reports("bug_report").contains(marker), 30000);
        String line = FailoverTest.reports("bug_report").lines().filter(l -> l.contains(marker)).findFirst().get();
        JSONObject report = new JSONObject(line);
        assertEquals("CRASH_REPORT", report.getString("error_type"));
        assertEquals(mobile, report.getString("mobile"));
        assertEquals(next.deviceId, report.getString("device_id"));
        assertFalse(next.deviceId.isEmpty());
        assertEquals("Metro News 24", report.getString("channel_name"));
        assertFalse("sent once", prefs().getString("PENDING_CRASH_LOG", "").contains(marker));
    }

    @Test
    public void failedStartIsReportedAsStartupError() {
        // A value saved under the playlist key by another build cannot be read as text.
        String mobile = newAccount();
        prefs().edit().putString("USER_MOBILE", mobile).putInt("CURRENT_PLAYLIST_URL", 7).commit();
        start(MainActivity.class, new Intent(app(), MainActivity.class));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Startup error: "));
        // reports() keeps the records of the app's mobile only, the saved one.
        assertEquals(mobile, AppData.INSTANCE.getUserMobile());
        waitUntil(() -> FailoverTest.reports("bug_report").contains("STARTUP_ERROR"), 30000);
        assertTrue(FailoverTest.reports("bug_report").contains("ClassCastException"));
    }
}
