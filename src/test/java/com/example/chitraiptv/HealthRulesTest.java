/*
 * Rules of failover (issue 11): the order in which PlayerEventListener handles player errors, the
 * broken-track check, the TV buffer monitor, stopping Smart Auto Tune and whom a latency probe
 * names the user to. Uses FailoverTest's screen opening and host helpers against the backend
 * stand-in.
 */
package com.example.chitraiptv;

import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.PlaybackControllerBase;
import unnamed.PlayerEventListener;

import static com.example.chitraiptv.AppTestSupport.*;
import static com.example.chitraiptv.FailoverTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HealthRulesTest {
    final FailoverTest screen = new FailoverTest();

    @Before
    public void reset() {
        screen.reset();
    }

    @After
    public void close() {
        screen.close();
    }

    static PlaybackException error(int code) {
        return new PlaybackException("stand-in stream error", null, code);
    }

    static String notice(MainActivity main) {
        return main.getPlayerErrorNotice().getVisibility() == View.VISIBLE ? main.getPlayerErrorNotice().getText().toString() : "";
    }

    /** River TV plays from its backup after its own stream failed; errors then arrive on it. */
    @Test
    public void playerErrorsAreHandledInOrder() {
        MainActivity main = open(true);
        tap(main, "River TV");
        ExoPlayer player = main.getExoPlayer();
        waitUntil(() -> RIVER_B.equals(main.currentSource) && player.getPlaybackState() == Player.STATE_READY, 30000);
        PlayerEventListener listener = new PlayerEventListener(main);

        // Offline is checked first, even for a channel that is now locked: paused, not stopped,
        // and restarted once the network is back.
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.currentChannel.setLocked(true);
        listener.onPlayerError(error(PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED));
        assertEquals("No internet connection", notice(main));
        assertFalse(player.getPlayWhenReady());
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        runFor(6000);
        assertTrue(player.getPlayWhenReady());
        assertEquals("", notice(main));

        // A locked channel stops and shows the lock dialog instead of retrying.
        listener.onPlayerError(error(PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS));
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        AlertDialog lock = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("\ud83d\udd12 Channel Locked", ((TextView) lock.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        lock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        main.currentChannel.setLocked(false);

        // Behind the live window and decoder failures prepare the same stream again and count no
        // failure.
        assertEquals(0, main.retryCount);
        for (int code : new int[] {PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW, PlaybackException.ERROR_CODE_DECODING_FAILED}) {
            player.stop();
            listener.onPlayerError(error(code));
            assertEquals(Player.STATE_BUFFERING, player.getPlaybackState());
            assertTrue(player.getPlayWhenReady());
            assertEquals(0, main.retryCount);
            assertEquals(RIVER_B, main.currentSource);
            waitUntil(() -> player.getPlaybackState() == Player.STATE_READY, 20000);
        }

        // A network hiccup retries the same stream once a minute; the next one within the minute
        // finds no backup left, so the channel is reported and retried later.
        player.stop();
        listener.onPlayerError(error(PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT));
        assertEquals(1, main.retryCount);
        runFor(2000);
        assertNotEquals(Player.STATE_IDLE, player.getPlaybackState());
        waitUntil(() -> player.getPlaybackState() == Player.STATE_READY, 20000);
        assertEquals("", reports("dead_channel_report"));
        player.stop();
        listener.onPlayerError(error(PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT));
        waitUntil(() -> reports("dead_channel_report").contains("ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT"), 15000);
        assertEquals(RIVER_B, main.currentSource);
        waitUntil(() -> player.getPlaybackState() == Player.STATE_READY, 20000);

        // A DRM failure is sent as a bug report and then handled like any other failure.
        listener.onPlayerError(error(PlaybackException.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED));
        waitUntil(() -> reports("bug_report").contains("\"error_type\":\"DRM_ERROR\""), 15000);
        waitUntil(() -> reports("dead_channel_report").contains("ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED"), 15000);
    }

    @Test
    public void streamWithoutWorkingTracksFailsOver() {
        MainActivity main = open(false);
        indexed(main);
        tap(main, "Sports One");
        waitUntil(() -> main.currentChannel.getName().equals("Sports One") && main.getExoPlayer().getPlaybackState() == Player.STATE_READY, 30000);
        long ready = SystemClock.uptimeMillis();
        // The copy on the playing server is tried first, the other one next.
        String first = main.currentSource;
        String next = first.equals(SPORTS) ? SPORTS_B : SPORTS;
        waitUntil(() -> next.equals(main.currentSource), 30000);
        assertTrue(main.triedUrls.contains(first));
        assertTrue(SystemClock.uptimeMillis() - ready < 4000);
    }

    /**
     * On a TV a stalled live stream moves to the fastest probed backup after 8 s, before the 12 s
     * buffering watchdog. The clock runs at about half real speed, so background probes finish
     * as they would on a device.
     */
    /**
     * A latency probe names the user (mobile and device id) only to the host of a server the
     * backend named; a host that only a playlist names gets neither. One local server plays both.
     */
    @Test
    public void probesNameTheUserOnlyToTheBackendsServers() throws IOException {
        MainActivity main = open(false);
        waitUntil(() -> !main.dynamicServers.isEmpty(), 30000);
        List<Headers> seen = Collections.synchronizedList(new ArrayList<>());
        HttpServer host = HttpServer.create(new InetSocketAddress(InetAddress.getByName("stream-host.example"), 0), 0);
        host.createContext("/", exchange -> {
            seen.add(exchange.getRequestHeaders());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        host.start();
        try {
            String port = ":" + host.getAddress().getPort();
            assertTrue(PlaybackControllerBase.measureLatency(main, "http://stream-host.example" + port + "/live/x/index.m3u8", 4000) > 0);
            assertFalse(seen.get(0).containsKey("X-User-Mobile") || seen.get(0).containsKey("X-Device-Id"));
            assertTrue(PlaybackControllerBase.measureLatency(main, "http://streambox.example" + port + "/live/x/index.m3u8", 4000) > 0);
            assertEquals(AppData.INSTANCE.getUserMobile(), seen.get(1).getFirst("X-User-Mobile"));
            assertEquals(main.deviceId, seen.get(1).getFirst("X-Device-Id"));
        } finally {
            host.stop(0);
        }
    }

    @Test
    public void tvBufferMonitorSwitchesBeforeTheWatchdog() {
        shadowOf((UiModeManager) app().getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        MainActivity main = open(true);
        assertTrue(main.isTvMode);
        indexed(main);
        stall("/live/sportsone/");
        PlaybackControllerBase.selectChannel(main, channel("Sports One"));
        long start = SystemClock.uptimeMillis();
        long end = System.currentTimeMillis() + 60000;
        while (!SPORTS_B.equals(main.currentSource) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals(SPORTS_B, main.currentSource);
        assertTrue(main.triedUrls.contains(SPORTS));
        assertTrue(SystemClock.uptimeMillis() - start < 12000);
    }

    @Test
    public void secondTapStopsSmartAutoTune() {
        MainActivity main = open(true);
        main.getNavView().getMenu().performIdentifierAction(1, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> main.autoTuneIndex >= 2, 60000);
        main.getNavView().getMenu().performIdentifierAction(1, 0);
        assertFalse(main.isAutoTuning);
        assertEquals(1.0f, main.getExoPlayer().getVolume(), 0f);
        int stoppedAt = main.autoTuneIndex;
        runFor(10000);
        assertEquals(stoppedAt, main.autoTuneIndex);
        assertFalse(prefs().contains("DEAD_CHANNELS"));
        assertNotEquals("Auto Tune completed! All working streams updated.", ShadowToast.getTextOfLatestToast());
    }
}
