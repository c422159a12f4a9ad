/*
 * Jobs: failover and channel health (issue 11). A new account opens the main screen against the
 * backend stand-in, whose "Delta TV" and first "River TV" streams answer 404 and have working
 * copies: River's second entry in the same playlist, Delta's on the Backup Server. Each test starts
 * from the screen's own entry points (list rows, the drawer, the player's own error callbacks) and
 * checks what the app plays, shows, saves and reports.
 */
package com.example.chitraiptv;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.media3.common.Player;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.PlaybackControllerBase;
import unnamed.PlayerEventListener;

import static com.example.chitraiptv.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test under Robolectric. The static controller and silentHost outlive a single call, so
 * the static helpers that HealthRulesTest imports can open and stall the same screen and host that
 * close later tears down.
 */
@RunWith(RobolectricTestRunner.class)
public class FailoverTest {
    /**
     * Each channel has a copy on streams.example with a "-b" suffix. The tests compare these
     * strings with equals against currentSource, fastestMirrors and getUrl, so they must match the
     * playlist entries character for character.
     */
    static final String DELTA = "https://stream-host.example/live/delta/index.m3u8";
    static final String DELTA_B = "https://streams.example/live/delta-b/index.m3u8";
    static final String RIVER = "https://stream-host.example/live/river/index.m3u8";
    static final String RIVER_B = "https://streams.example/live/river-b/index.m3u8";
    static final String SPORTS = "https://stream-host.example/live/sportsone/index.m3u8";
    static final String SPORTS_B = "https://streams.example/live/sportsone-b/index.m3u8";
    /**
     * Created on the first stall and reused by later calls, so at most one silent port is open per
     * test JVM.
     */
    static ServerSocket silentHost;

    /**
     * Set by open and cleared by close; it is null whenever no screen is open, so close has
     * nothing to tear down then.
     */
    static ActivityController<MainActivity> controller;

    /** AppData outlives each test's screen: the lists of earlier tests go, so a start loads anew. */
    @Before
    public void reset() {
        // AppData is a process-wide singleton. Its channel, category, edit, delete, playlist and
        // online lists are emptied so each test's screen loads the list again.
        AppData data = AppData.INSTANCE;
        data.getAllChannels().clear();
        data.getCategoryMap().clear();
        data.setCurrentTabList(new ArrayList<>());
        data.getEditedChannelNames().clear();
        data.getDeletedChannelUrls().clear();
        data.getCustomPlaylists().clear();
        data.getOnlineChannelUrls().clear();
        // Clears the static retry memory and resolved-host cache, so a retry window or a host
        // lookup from an earlier test cannot change this test's failover path.
        PlaybackControllerBase.lastRetryUrl = "";
        PlaybackControllerBase.lastRetryTime = 0;
        PlaybackControllerBase.hostLastResolved.clear();
    }

    @After
    public void close() {
        // Puts the default ProxySelector back to DIRECT from AppTestSupport, undoing any stall
        // before the next test connects.
        ProxySelector.setDefault(DIRECT);
        if (controller != null) {
            // Pauses, stops and destroys the activity in lifecycle order so its player is released
            // before the next test builds a new screen.
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /**
     * Opens the main screen for a new account and waits until a channel plays. With
     * {@code decoding}, the device's part of a working stream is played (see decodes).
     */
    static MainActivity open(boolean decoding) {
        online();
        // A returning account: its package is known, so the first sync does not reload the list.
        prefs().edit().putString("USER_MOBILE", newAccount()).putString("USER_PACKAGE_NAME", "Free Trial").commit();
        // Only create runs here, so decodes can add its listener to the player before start and
        // resume begin playback and reach the first STATE_READY.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).create();
        MainActivity main = controller.get();
        if (decoding) {
            decodes(main);
        }
        controller.start().postCreate(null).resume().visible();
        // Returns only once a channel is selected and the channel list is loaded, with a limit of
        // 60000.
        waitUntil(() -> main.currentChannel != null && !AppData.INSTANCE.getAllChannels().isEmpty(), 60000);
        return main;
    }

    /** Waits until the channels of every server are indexed by name (the other servers' copies). */
    static void indexed(MainActivity main) {
        // The key is the lower-cased name without spaces. Sports One counts as indexed only once
        // its copy on the other server, SPORTS_B, is listed under it.
        waitUntil(() -> main.streamUrlsByName.containsKey("sportsone") && main.streamUrlsByName.get("sportsone").contains(SPORTS_B), 60000);
    }

    /**
     * Host: on a device a ready stream draws its first frame and its tracks decode. Robolectric
     * draws nothing and the stand-in's segments carry no audio, so the first-frame callback is
     * made here and the broken-track check is stopped, as a decoding stream would pass it.
     */
    static void decodes(MainActivity main) {
        main.getExoPlayer().addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // Ready states are left alone while isAutoTuning is set. Otherwise every ready
                // stream cancels the pending track check and reports a first frame.
                if (state == Player.STATE_READY && !main.isAutoTuning) {
                    if (main.trackCheckJob != null) {
                        main.trackCheckJob.cancel(null);
                    }
                    new PlayerEventListener(main).onRenderedFirstFrame();
                }
            }
        });
    }

    /** Host: requests for URLs containing one of the parts reach a host that never answers. */
    static void stall(String... parts) {
        try {
            if (silentHost == null) {
                // Port 0 lets the system choose a free local port, which the proxy below reads
                // back with getLocalPort.
                silentHost = new ServerSocket(0);
                Thread accept = new Thread(() -> {
                    // Accepted sockets are kept in this list and never read or answered, so a
                    // client connected through the proxy waits until its own timeout. The loop
                    // ends only when accept throws.
                    List<Socket> held = new ArrayList<>();
                    while (true) {
                        try {
                            held.add(silentHost.accept());
                        } catch (IOException e) {
                            return;
                        }
                    }
                });
                // A daemon thread, so its endless accept loop does not keep the test JVM alive.
                accept.setDaemon(true);
                accept.start();
            }
        } catch (IOException e) {
            // A failure to open the port fails the test at once instead of leaving streams
            // unstalled.
            throw new AssertionError(e);
        }
        Proxy silent = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", silentHost.getLocalPort()));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Matching is a plain substring test on the whole URI. For example,
                // stall("/live/sportsone/") catches SPORTS but not SPORTS_B, because
                // "/live/sportsone-b/" does not contain "/live/sportsone/".
                for (String part : parts) {
                    if (uri.toString().contains(part)) {
                        return Collections.singletonList(silent);
                    }
                }
                // Every other URL connects directly. This only affects connections that consult
                // the default ProxySelector.
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    /** Taps the channel's row in the grid. */
    static void tap(MainActivity main, String name) {
        int position = -1;
        List<Channel> tab = AppData.INSTANCE.getCurrentTabList();
        // Scans from the end and keeps overwriting position, so it ends on the lowest matching
        // index. If River TV sits at rows 2 and 5, position ends at 2, the first entry.
        for (int i = tab.size() - 1; i >= 0; i--) {
            if (tab.get(i).getName().equals(name)) {
                position = i;
            }
        }
        RecyclerView list = main.getRecyclerView();
        // RecyclerView binds only rows near the screen, so the row is scrolled into view and the
        // test waits until its view holder exists before clicking it.
        list.scrollToPosition(position);
        // An effectively final copy of position for the lambda.
        int at = position;
        waitUntil(() -> list.findViewHolderForAdapterPosition(at) != null, 15000);
        list.findViewHolderForAdapterPosition(at).itemView.performClick();
    }

    static Channel channel(String name) {
        // Iterates over a copy, so background threads that change the channel list cannot break
        // the loop. Returns the first channel with that exact name, or null.
        for (Channel channel : new ArrayList<>(AppData.INSTANCE.getAllChannels())) {
            if (channel.getName().equals(name)) {
                return channel;
            }
        }
        return null;
    }

    static boolean streamOffline(MainActivity main) {
        // True only when the notice is visible and reads exactly "Stream offline"; other notices
        // such as a lost connection do not count.
        return main.getPlayerErrorNotice().getVisibility() == View.VISIBLE
                && main.getPlayerErrorNotice().getText().toString().equals("Stream offline");
    }

    /** The stand-in's stored records of this account, one a line. */
    static String reports(String kind) {
        try {
            // Keeps only items whose mobile field equals the current account's, so records from
            // other tests' accounts are ignored.
            JSONArray items = new JSONObject(backend(kind)).getJSONArray("items");
            StringBuilder mine = new StringBuilder();
            for (int i = 0; i < items.length(); i++) {
                if (AppData.INSTANCE.getUserMobile().equals(items.getJSONObject(i).optString("mobile"))) {
                    mine.append(items.getJSONObject(i)).append('\n');
                }
            }
            // Android's org.json writes / as \/. Undoing that lets the tests search for plain URLs
            // such as DELTA.
            return mine.toString().replace("\\/", "/");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void deadStreamFailsOverToItsBackup() {
        MainActivity main = open(true);
        // RIVER answers 404, so the app moves to RIVER_B. The extra 3000 check that it stays there
        // and shows no error notice.
        tap(main, "River TV");
        waitUntil(() -> RIVER_B.equals(main.currentSource), 30000);
        assertEquals("River TV", main.currentChannel.getName());
        assertTrue(main.triedUrls.contains(RIVER));
        runFor(3000);
        assertEquals(RIVER_B, main.currentSource);
        assertNotEquals(View.VISIBLE, main.getPlayerErrorNotice().getVisibility());
    }

    @Test
    public void stalledStreamsFailOverThenShowStreamOffline() {
        MainActivity main = open(true);
        indexed(main);
        // Both copies of Sports One hang instead of failing. The app still moves from SPORTS to
        // SPORTS_B, then gives up with the player idle. indexed runs first so the backup is known
        // before the tap.
        stall("/live/sportsone/", "/live/sportsone-b/");
        tap(main, "Sports One");
        waitUntil(() -> SPORTS_B.equals(main.currentSource), 30000);
        assertTrue(main.triedUrls.contains(SPORTS));
        waitUntil(() -> streamOffline(main) && main.getExoPlayer().getPlaybackState() == Player.STATE_IDLE, 60000);
    }

    @Test
    public void channelWithNoBackupLeftIsReportedDead() {
        // DELTA_B is marked dead in advance, leaving Delta TV no copy to try. The 404 on DELTA
        // must therefore end in "Stream offline" and a dead-channel report whose reason names the
        // HTTP status error.
        prefs().edit().putString("DEAD_CHANNELS", "[\"" + DELTA_B + "\"]").commit();
        MainActivity main = open(true);
        tap(main, "Delta TV");
        waitUntil(() -> streamOffline(main), 30000);
        assertEquals(DELTA, main.currentSource);
        assertEquals(Player.STATE_IDLE, main.getExoPlayer().getPlaybackState());
        waitUntil(() -> reports("dead_channel_report").contains("Delta TV"), 15000);
        String report = reports("dead_channel_report");
        assertTrue(report, report.contains("\"reason\":\"ERROR_CODE_IO_BAD_HTTP_STATUS\"") && report.contains(DELTA));
    }

    @Test
    public void neighboursOfThePlayingChannelArePrefetched() {
        MainActivity main = open(true);
        tap(main, "Metro News 24");
        // Playing Metro News 24 should probe nearby channels, with River TV among them. RIVER
        // fails, so its fastest mirror resolves to RIVER_B, and the primary host's lookup time is
        // cached.
        waitUntil(() -> RIVER_B.equals(main.fastestMirrors.get(RIVER)), 30000);
        assertTrue(PlaybackControllerBase.hostLastResolved.containsKey("stream-host.example"));
    }

    @Test
    public void healthCheckKeepsOnlineFlagsAndHealsDeadChannels() {
        // Stalled before the screen opens, so Metro News 24's check never answers and its online
        // flag stays false.
        stall("/live/metro24/");
        MainActivity main = open(true);
        // With the device reported as not interactive, the test waits for Delta TV's URL to become
        // DELTA_B. The old URL must then move into its backup list and be saved under the key
        // deltatv, both locally and as a save_healed_channel record.
        shadowOf((PowerManager) main.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        waitUntil(() -> channel("Delta TV") != null && DELTA_B.equals(channel("Delta TV").getUrl()), 150000);
        Channel delta = channel("Delta TV");
        assertTrue(delta.isOnline());
        assertTrue(delta.getBackupUrls().contains(DELTA));
        assertFalse(channel("Metro News 24").isOnline());
        assertEquals(DELTA_B, main.autoTunedUrls.get("deltatv"));
        waitUntil(() -> prefs().getString("AUTO_TUNED_CHANNEL_MAP", "").contains("delta-b"), 5000);
        waitUntil(() -> reports("save_healed_channel").contains("Delta TV"), 15000);
        assertTrue(reports("save_healed_channel").contains("\"working_url\":\"" + DELTA_B + "\""));
    }

    @Test
    public void smartAutoTuneKeepsTheFirstUrlThatPlays() {
        MainActivity main = open(true);
        indexed(main);
        // Menu item 1 asks for confirmation; the positive button starts Smart Auto Tune, which
        // isAutoTuning then reflects.
        main.getNavView().getMenu().performIdentifierAction(1, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(main.isAutoTuning);
        waitUntil(() -> !main.isAutoTuning, 180000);
        assertEquals("Auto Tune completed! All working streams updated.", ShadowToast.getTextOfLatestToast());
        Channel delta = channel("Delta TV");
        assertEquals(DELTA_B, delta.getUrl());
        // The backup list holds exactly the old URL, once, so healing does not duplicate entries.
        // The volume check after it expects full volume once the run ends.
        assertEquals(Collections.singletonList(DELTA), delta.getBackupUrls());
        assertEquals(RIVER_B, channel("River TV").getUrl());
        assertTrue(delta.isOnline());
        assertTrue(main.deadUrls.contains(DELTA) && main.deadUrls.contains(RIVER));
        waitUntil(() -> prefs().getString("DEAD_CHANNELS", "").contains("live/delta/"), 5000);
        assertEquals(1.0f, main.getExoPlayer().getVolume(), 0f);
    }
}
