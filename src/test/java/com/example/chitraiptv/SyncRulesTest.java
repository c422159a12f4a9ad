/*
 * Rules and error paths under the account sync and the channel list: the M3U parsing rules, the
 * empty-playlist fallback, the sync's retry, blocked and resume branches, the heartbeat's blocked
 * branch and twelfth-pass reload, and the remote's category cycling bounds.
 */
package com.example.chitraiptv;

import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import unnamed.HeartbeatPoller;

import static com.example.chitraiptv.AppTestSupport.*;
import static com.example.chitraiptv.SyncChannelsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts from data cleared by SyncChannelsTest's setup and closes its screens
 * afterwards, so no test sees another's channels, toasts or saved preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {
    static final String DEAD_PLAYLIST = "https://streambox.example/missing.m3u";
    /**
     * dialogsSaying compares the whole message text, so this has to match the app's dialog text
     * character for character.
     */
    static final String BLOCKED = "Your account has been blocked. Contact support.";
    /**
     * This instance is used only for its setup and teardown; startSignedIn, started, settled,
     * tabNames and row come from the static import.
     */
    final SyncChannelsTest jobs = new SyncChannelsTest();

    @Before
    public void clearSharedData() {
        jobs.clearSharedData();
    }

    @After
    public void closeScreens() {
        jobs.closeScreens();
    }

    /**
     * Gives the active network an empty capability set, so the network object still exists but
     * reports no capabilities.
     */
    static void offline() {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
    }

    /**
     * The temp file is UTF-8 so non-ASCII names such as the lock sign survive, and it is deleted
     * when the JVM exits. Turning the checked exception into an AssertionError lets callers build
     * the URL inside a preferences chain without a throws clause.
     */
    static String playlistFile(String text) {
        try {
            File file = File.createTempFile("playlist", ".m3u");
            file.deleteOnExit();
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
            return "file://" + file.getAbsolutePath();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** How many shown toasts said the text (-1 while a background thread is adding one). */
    static long toasts(String text) {
        // The shadow keeps each toast's text in a private field, read here by reflection. The list
        // is copied first; if another thread adds a toast during the copy, -1 is returned, and no
        // expected count equals -1, so waitUntil simply polls again.
        try {
            Field field = ShadowToast.class.getDeclaredField("text");
            field.setAccessible(true);
            long count = 0;
            for (Toast toast : new ArrayList<>(shadowOf(app()).getShownToasts())) {
                if (text.equals(field.get(Shadow.extract(toast)))) {
                    count++;
                }
            }
            return count;
        } catch (ConcurrentModificationException e) {
            return -1;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Dialogs without a standard message view, such as list dialogs, are skipped. The count covers
     * every dialog recorded as shown, so a dismissed one still counts.
     */
    static long dialogsSaying(String text) {
        long count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null && text.contentEquals(message.getText())) {
                count++;
            }
        }
        return count;
    }

    /**
     * The 100 ms looper run lets work posted by the key handler finish before the caller asserts.
     */
    static void press(MainActivity main, int keyCode) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        runFor(100);
    }

    @Test
    public void m3uAttributesLockMarkersDrmAndHeaderLines() {
        offline();
        prefs().edit().putString("CURRENT_PLAYLIST_URL", playlistFile("#EXTM3U\n"
                + "#EXTINF:-1 tvg-id=\"a\" tvg-logo=\"https://portal.example/logo/a.png\" group-title=\"News, Local\",Alpha TV\n"
                + "https://streams.example/live/alpha/index.m3u8\n"
                + "#EXTINF:-1 group-title=\"Sports\",\ud83d\udd12 Beta Sports\n"
                + "https://streams.example/live/beta/index.m3u8\n"
                + "#EXTINF:-1 group-title=\"Sports\",Gamma PPV\n"
                + "https://stream-host.example/live/locked.m3u8\n"
                + "#KODIPROP:inputstream.adaptive.license_type=com.widevine.alpha\n"
                + "#KODIPROP:inputstream.adaptive.license_key=https://license.example/wv\n"
                + "#EXTINF:-1 group-title=\"Movies\",Delta DRM\n"
                + "https://streams.example/vod/delta/manifest.mpd\n"
                + "#EXTVLCOPT:http-user-agent=TestAgent/1.0\n"
                + "#EXTINF:-1,Echo Headers\n"
                + "https://streams.example/live/echo/index.m3u8|Referer=https://ref.example/\n"
                + "#EXTINF:-1 group-title=\"News, Local\",alpha tv\n"
                + "https://streams.example/live/alpha-b/index.m3u8\n")).commit();
        MainActivity main = startSignedIn(newMobile());
        // The file has six entries but five channels are expected, because the lower-case "alpha
        // tv" merges into Alpha TV.
        waitUntil(() -> AppData.INSTANCE.getAllChannels().size() == 5, 60000);
        List<Channel> all = new ArrayList<>(AppData.INSTANCE.getAllChannels());
        // Categories keep the order they first appear in. Echo Headers has no group-title and
        // lands in "Others".
        assertEquals(List.of("News, Local", "Sports", "Movies", "Others"), new ArrayList<>(AppData.INSTANCE.getCategoryMap().keySet()));
        assertEquals("Alpha TV", all.get(0).getName());
        assertEquals("https://portal.example/logo/a.png", all.get(0).getLogo());
        // The merged duplicate's stream becomes Alpha TV's only backup URL rather than a channel
        // of its own.
        assertEquals(List.of("https://streams.example/live/alpha-b/index.m3u8"), all.get(0).getBackupUrls());
        assertFalse(all.get(0).isLocked());
        assertTrue(all.get(1).isLocked());
        // Gamma PPV is locked although its name has no lock sign.
        assertTrue(all.get(2).isLocked());
        // The two KODIPROP lines come before Delta's EXTINF and apply to it; license type
        // com.widevine.alpha is stored as "widevine".
        assertEquals("widevine", all.get(3).getDrmScheme());
        assertEquals("https://license.example/wv", all.get(3).getDrmLicenseUrl());
        // The DRM settings also travel in the URL. The license URL is percent-encoded, so ":"
        // becomes %3A and "/" becomes %2F.
        assertEquals("https://streams.example/vod/delta/manifest.mpd?drmScheme=widevine&drmLicense=https%3A%2F%2Flicense.example%2Fwv", all.get(3).getUrl());
        assertNull(all.get(4).getDrmScheme());
        // The EXTVLCOPT user agent and the Referer after "|" both become app_header_ query
        // parameters, and the "|" suffix is removed from the path.
        assertEquals("https://streams.example/live/echo/index.m3u8?app_header_User-Agent=TestAgent%2F1.0&app_header_Referer=https%3A%2F%2Fref.example%2F", all.get(4).getUrl());
        assertEquals("Alpha TV", main.currentChannel.getName());
    }

    /**
     * A playlist with only the #EXTM3U header yields no channels and a toast. A refresh then
     * switches to the nine-channel playlist and saves its name as "Main Server".
     */
    @Test
    public void emptyPlaylistFallsBackToTheMainServerOnRefresh() {
        offline();
        prefs().edit().putString("CURRENT_PLAYLIST_URL", playlistFile("#EXTM3U\n")).putString("CURRENT_PLAYLIST_NAME", "Empty").commit();
        MainActivity main = startSignedIn(newMobile());
        waitUntil(() -> ShadowToast.showedToast("No valid channels found in this playlist!"), 60000);
        assertTrue(AppData.INSTANCE.getAllChannels().isEmpty());
        main.findViewById(R.id.btnRefresh).performClick();
        waitUntil(() -> AppData.INSTANCE.getAllChannels().size() == 9, 60000);
        assertEquals("https://playlist.example/playing.m3u", main.playlistUrl);
        assertEquals("Main Server", prefs().getString("CURRENT_PLAYLIST_NAME", null));
    }

    /**
     * With a mobile that has no account, four "User not found" toasts are expected: the first
     * attempt plus three retries. After that, one give-up toast appears and syncRetryCount stops
     * at 3.
     */
    @Test
    public void failingSyncRetriesThreeTimesThenGivesUp() {
        prefs().edit().putString("CURRENT_PLAYLIST_URL", DEAD_PLAYLIST).commit();
        MainActivity main = startSignedIn(newMobile());
        String notFound = "User not found. Please register first.";
        String givenUp = "Couldn't sync with the server. Please check internet and try again.";
        waitUntil(() -> toasts(givenUp) == 1, 90000);
        // Twelve more seconds show that no fourth retry and no second give-up toast follow.
        runFor(12000);
        assertEquals(4, toasts(notFound));
        assertEquals(1, toasts(givenUp));
        assertEquals(3, main.syncRetryCount);
    }

    @Test
    public void blockedReplyStopsSyncRetriesAndHeartbeat() {
        // The reply for this mobile is the blocked one.
        MainActivity main = startSignedIn("01700000003");
        waitUntil(() -> dialogsSaying(BLOCKED) == 2, 60000);
        // Two blocked dialogs are expected, and the count must still be two after twelve more
        // seconds. No retry is counted, and the nine channels already loaded stay.
        runFor(12000);
        assertEquals(0, main.syncRetryCount);
        assertEquals(2, dialogsSaying(BLOCKED));
        assertEquals(0, AppData.INSTANCE.getTotalUsersCount());
        assertEquals(9, AppData.INSTANCE.getAllChannels().size());
    }

    @Test
    public void resumeSyncsAgainOnlyAfterThirtySeconds() {
        prefs().edit().putString("CURRENT_PLAYLIST_URL", DEAD_PLAYLIST).commit();
        MainActivity main = startSignedIn(newAccount());
        waitUntil(SyncChannelsTest::synced, 60000);
        long firstSync = main.lastSyncTime;
        assertTrue(firstSync > 0);
        // A pause and resume right after the first sync must not sync again.
        started.get(0).pause().resume();
        assertEquals(firstSync, main.lastSyncTime);
        // Setting the last sync 31 s back, just past the 30 s limit, makes the next resume sync.
        // The check is >= because the clock may not have moved.
        main.lastSyncTime = firstSync - 31000;
        started.get(0).pause().resume();
        assertTrue(main.lastSyncTime >= firstSync);
    }

    @Test
    public void everyTwelfthHeartbeatReloadsThePlaylist() {
        MainActivity main = startSignedIn(newAccount());
        waitUntil(() -> settled(main), 60000);
        runFor(2000);
        // Dropping one of the nine channels makes a playlist reload visible as the count returning
        // to nine.
        AppData.INSTANCE.getAllChannels().remove(8);
        Ref.IntRef passes = new Ref.IntRef();
        // Starting the shared counter at 11 makes the poller's next pass the twelfth. After the
        // reload the counter is expected back at 0.
        passes.element = 11;
        HeartbeatPoller poller = new HeartbeatPoller(main, passes);
        // The poller is run as a suspend block on the IO dispatcher in the activity's lifecycle
        // scope. It is cancelled at the end so the loop does not outlive the test.
        Job loop = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(main), Dispatchers.getIO(), CoroutineStart.DEFAULT,
                (scope, continuation) -> poller.invoke(scope, continuation));
        waitUntil(() -> AppData.INSTANCE.getAllChannels().size() == 9, 60000);
        assertEquals(0, passes.element);
        loop.cancel(null);
    }

    @Test
    public void remoteCyclesCategoriesAndWrapsAtBothEnds() {
        // 4 is Configuration.UI_MODE_TYPE_TELEVISION, which puts the screen in remote-control
        // mode.
        shadowOf((UiModeManager) app().getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(4);
        MainActivity main = startSignedIn(newAccount());
        waitUntil(() -> settled(main) && tabNames(main).contains("Event"), 60000);
        runFor(1000);
        RecyclerView overlay = main.getPlayerView().findViewById(R.id.overlayRecyclerView);
        assertEquals(0, main.selectedCategoryIndex);
        for (int i = 0; i < 3; i++) {
            press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        // Three right presses from 0 reach index 3, a tab of four channels starting with City
        // News.
        assertEquals(3, main.selectedCategoryIndex);
        assertEquals(4, AppData.INSTANCE.getCurrentTabList().size());
        assertTrue(row(overlay, 0).startsWith("1. City News"));
        for (int i = 0; i < 4; i++) {
            press(main, KeyEvent.KEYCODE_DPAD_LEFT);
        }
        // Four left presses go 3 to 2, 1, 0, then wrap to 7, the last category. That category
        // opens a dialog listing "Live Events" and leaves all nine channels in the tab list.
        assertEquals(7, main.selectedCategoryIndex);
        androidx.appcompat.app.AlertDialog events = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Live Events", events.getListView().getAdapter().getItem(0));
        assertEquals(9, AppData.INSTANCE.getCurrentTabList().size());
        // One right press from the last index wraps back to 0, and the overlay list shows all nine
        // channels.
        press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(0, main.selectedCategoryIndex);
        assertEquals(9, AppData.INSTANCE.getCurrentTabList().size());
        assertEquals(9, overlay.getAdapter().getItemCount());
    }
}
