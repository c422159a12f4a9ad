/*
 * Job: crash reports. An uncaught exception's log is saved by the app's handler and sent as a
 * bug report at the next start; a failed start is reported as STARTUP_ERROR.
 */
package com.example.chitraiptv;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.example.chitraiptv.AppTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    @Test
    public void crashLogIsSavedAndSentAtTheNextStart() throws InterruptedException {
        online();
        String mobile = newAccount();
        prefs().edit().putString("USER_MOBILE", mobile).commit();
        start(MainActivity.class, new Intent(app(), MainActivity.class));
        String marker = "crash-" + System.nanoTime();
        Thread worker = new Thread(() -> {
            throw new IllegalStateException(marker);
        });
        worker.start();
        worker.join();
        assertTrue(prefs().getString("PENDING_CRASH_LOG", "").contains(marker));

        start(MainActivity.class, new Intent(app(), MainActivity.class));
        waitUntil(() -> backend("bug_report").contains(marker), 30000);
        String report = backend("bug_report");
        assertTrue(report.substring(report.lastIndexOf("CRASH_REPORT", report.indexOf(marker))).contains(marker));
        assertFalse("sent once", prefs().getString("PENDING_CRASH_LOG", "").contains(marker));
    }

    @Test
    public void failedStartIsReportedAsStartupError() {
        int before = count(backend("bug_report"), "STARTUP_ERROR");
        // A value saved under the playlist key by another build cannot be read as text.
        prefs().edit().putString("USER_MOBILE", newAccount()).putInt("CURRENT_PLAYLIST_URL", 7).commit();
        start(MainActivity.class, new Intent(app(), MainActivity.class));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Startup error: "));
        waitUntil(() -> count(backend("bug_report"), "STARTUP_ERROR") > before, 30000);
        String report = backend("bug_report");
        assertTrue(report.substring(report.lastIndexOf("STARTUP_ERROR")).contains("ClassCastException"));
    }

    private static int count(String text, String word) {
        return text.split(word, -1).length - 1;
    }
}
