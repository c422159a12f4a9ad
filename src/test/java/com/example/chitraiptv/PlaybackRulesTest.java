/*
 * Rules the play-channels jobs rest on (issue 10): the media source PlaybackControllerBase builds
 * from a stream URL (HLS, DASH or progressive; DRM scheme, licence and per-stream headers from its
 * parameters), the keys a VOD resume position is kept under, the SD cap's hysteresis on the
 * bandwidth samples, and the distances a touch gesture needs. Each test runs on the main screen of
 * a signed-in user (01700000001, read-only) against the backend stand-in.
 */
package com.example.chitraiptv;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.dash.DashMediaSource;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.BaseMediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.PlaybackControllerBase;
import unnamed.PlayerScreenHelper;

import static com.example.chitraiptv.AppTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {
    MainActivity main;

    @Before
    public void openMainScreen() {
        // The SD-cap flags and the sample list are static, so without this reset one test's
        // bandwidth samples would carry into the next and change whether the cap is already set.
        PlaybackControllerBase.lowBandwidthMode = false;
        PlaybackControllerBase.sdCapApplied = false;
        PlaybackControllerBase.bandwidthSamples.clear();
        // A saved mobile makes MainActivity start as a signed-in user, and commit() writes
        // synchronously, so the value is in place before the activity reads it.
        prefs().edit().putString("USER_MOBILE", "01700000001").commit();
        main = start(MainActivity.class, new Intent(app(), MainActivity.class));
        // Tests begin only once a channel is chosen and the player reports it is playing, so
        // swipes and samples act on a running player; the wait is given 30000 ms.
        waitUntil(() -> main.currentChannel != null && main.getExoPlayer().isPlaying(), 30000);
    }

    /**
     * A Channel built from just a name and a URL, the two inputs resumePositionKeys varies; the
     * other constructor arguments are the same for every channel made here.
     */
    static Channel channel(String name, String url) {
        return new Channel(name, url, "", true, false, false, new ArrayList<>(), null, null);
    }

    @Test
    public void sourceTypeFollowsTheUrl() {
        // A .m3u8 path gives an HLS source with its MIME type set on the item and live
        // playback-speed adjustment capped at 1.03x.
        BaseMediaSource hls = PlaybackControllerBase.buildMediaSource(main, "https://streams.example/live/a/index.m3u8");
        assertTrue(hls instanceof HlsMediaSource);
        assertEquals("application/x-mpegURL", hls.getMediaItem().localConfiguration.mimeType);
        assertEquals(1.03f, hls.getMediaItem().liveConfiguration.maxPlaybackSpeed, 0f);

        // A .mpd path gives a DASH source with the DASH MIME type.
        BaseMediaSource dash = PlaybackControllerBase.buildMediaSource(main, "https://streams.example/live/a/manifest.mpd");
        assertTrue(dash instanceof DashMediaSource);
        assertEquals("application/dash+xml", dash.getMediaItem().localConfiguration.mimeType);
        // A host whose name begins with "dash." is taken as DASH even with no .mpd in the path.
        assertTrue(PlaybackControllerBase.buildMediaSource(main, "https://dash.streams.example/live/a") instanceof DashMediaSource);
        // An HLS playlist stays HLS, whatever its host's name or a licence parameter says.
        assertTrue(PlaybackControllerBase.buildMediaSource(main, "https://dash.streams.example/live/a/index.m3u8?drmScheme=widevine&drmLicense=https://license.example/wv") instanceof HlsMediaSource);

        // Any other URL, here an .mp4 file, falls through to a progressive source with no MIME
        // type and the UNSET live configuration.
        BaseMediaSource file = PlaybackControllerBase.buildMediaSource(main, "https://media-host.example/vod/film.mp4");
        assertTrue(file instanceof ProgressiveMediaSource);
        assertNull(file.getMediaItem().localConfiguration.mimeType);
        assertEquals(MediaItem.LiveConfiguration.UNSET, file.getMediaItem().liveConfiguration);
    }

    @Test
    public void drmAndHeadersComeFromTheUrl() {
        // The query is split three ways: drmScheme picks the scheme, and drmLicense gives the
        // licence address with any request headers after a '|' as Name=value, so "X-Token=abc"
        // becomes the header X-Token: abc. Each app_header_ parameter becomes a stream header with
        // the prefix dropped. None of them stays in the URI the player loads.
        BaseMediaSource widevine = PlaybackControllerBase.buildMediaSource(main, "https://streams.example/live/a/manifest.mpd"
                + "?drmScheme=widevine&drmLicense=https://license.example/wv|X-Token=abc&app_header_Referer=https://site.example/");
        MediaItem.LocalConfiguration item = widevine.getMediaItem().localConfiguration;
        assertEquals("https://streams.example/live/a/manifest.mpd", item.uri.toString());
        assertEquals(C.WIDEVINE_UUID, item.drmConfiguration.scheme);
        assertEquals("https://license.example/wv", item.drmConfiguration.licenseUri.toString());
        assertEquals(Map.of("X-Token", "abc"), item.drmConfiguration.licenseRequestHeaders);
        // Multi-session is expected to be on, so the item may open more than one key session.
        assertTrue(item.drmConfiguration.multiSession);
        // The stream's own requests carry its app_header_ parameters as headers.
        assertEquals(Map.of("Referer", "https://site.example/"), new HashMap<>(main.streamHeaders));

        // ClearKey is the default scheme; an inline kid:key licence needs no licence server.
        BaseMediaSource clearKey = PlaybackControllerBase.buildMediaSource(main, "https://streams.example/live/b/manifest.mpd"
                + "?drmLicense=00112233445566778899aabbccddeeff:ffeeddccbbaa99887766554433221100");
        // With no drmScheme the scheme is ClearKey, and the kid:key pair stays out of the loaded
        // URI just as the licence parameters did above.
        item = clearKey.getMediaItem().localConfiguration;
        assertEquals("https://streams.example/live/b/manifest.mpd", item.uri.toString());
        assertEquals(C.CLEARKEY_UUID, item.drmConfiguration.scheme);
        assertNull(item.drmConfiguration.licenseUri);
        // streamHeaders does not keep the previous build's Referer: this URL has no app_header_
        // parameters, so after this build the map is empty.
        assertTrue(main.streamHeaders.isEmpty());
        // hexToBase64 ignores the dashes between groups, and the expected result uses the URL-safe
        // alphabet with no padding.
        assertEquals("ABEiM0RVZneImaq7zN3u_w", PlaybackControllerBase.hexToBase64(main, "00112233-44556677-8899aabb-ccddeeff"));
        // A character that is not a hex digit makes it return an empty string rather than throw.
        assertEquals("", PlaybackControllerBase.hexToBase64(main, "0g"));

        // No licence: no DRM, even with a scheme.
        BaseMediaSource plain = PlaybackControllerBase.buildMediaSource(main, "https://streams.example/live/c/index.m3u8?drmScheme=widevine&id=5");
        // A scheme without a licence attaches no DRM configuration. drmScheme is still stripped
        // from the URI, while an unrelated parameter such as id is kept.
        assertNull(plain.getMediaItem().localConfiguration.drmConfiguration);
        assertEquals("https://streams.example/live/c/index.m3u8?id=5", plain.getMediaItem().localConfiguration.uri.toString());
    }

    @Test
    public void resumePositionKeys() {
        // The name carries a quality tag and the URL an app_header_ parameter, so the lookups
        // below show that both are dropped from the keys.
        Channel film = channel("Film One (HD)", "https://media-host.example/vod/film1/index.m3u8?app_header_Referer=x");
        // Saves 45000 ms, well above the three-second floor, under keys built from this channel.
        PlayerScreenHelper.savePlaybackPosition(main, film, film.getUrl(), 45000);
        // Found by the URL without its parameters, and by the name under another URL.
        assertEquals(45000, PlayerScreenHelper.getSavedPlaybackPosition(
                channel("Film One", "https://media-host.example/vod/film1/index.m3u8"), main, ""));
        // Name matching ignores case and bracketed tags, so "film one [backup]" finds the position
        // saved for "Film One (HD)", even at a different host and format.
        assertEquals(45000, PlayerScreenHelper.getSavedPlaybackPosition(
                channel("film one [backup]", "https://streams.example/vod/f1.mp4"), main, ""));
        // Three seconds or less, or a live stream, keeps nothing.
        Channel film2 = channel("Film Two", "https://media-host.example/vod/film2/index.m3u8");
        // 2500 ms is under the three-second floor, so nothing is stored and the lookup returns 0,
        // its value when no key matches.
        PlayerScreenHelper.savePlaybackPosition(main, film2, film2.getUrl(), 2500);
        assertEquals(0, PlayerScreenHelper.getSavedPlaybackPosition(film2, main, ""));
        Channel news = channel("News", "https://stream-host.example/live/news/index.m3u8");
        // The same 45000 ms that film keeps is refused here because this channel is a live stream.
        PlayerScreenHelper.savePlaybackPosition(main, news, news.getUrl(), 45000);
        assertEquals(0, PlayerScreenHelper.getSavedPlaybackPosition(news, main, ""));

        // Kept across a restart of the screen.
        waitUntil(() -> prefs().getString("VOD_RESUME_MAP", "").contains("45000")
                && prefs().getLong("LAST_PLAYED_POSITION_https://media-host.example/vod/film1/index.m3u8", 0) == 45000, 5000);
        // Finishing only after both preference entries are written ensures the new screen reads
        // saved data: the map under VOD_RESUME_MAP, and a long keyed by the URL with its query
        // removed.
        main.finish();
        MainActivity again = start(MainActivity.class, new Intent(app(), MainActivity.class));
        // The lookup runs against the new activity instance, so the position can only come from
        // the preferences.
        assertEquals(45000, PlayerScreenHelper.getSavedPlaybackPosition(film, again, ""));
    }

    @Test
    public void sdCapFollowsBandwidthWithHysteresis() {
        // With the player stopped no transfer reports samples; these come as the meter gives them.
        main.getExoPlayer().stop();
        // Lets the stop settle, so no real transfer reports a sample between the direct calls
        // below.
        runFor(1000);
        // The three arguments are elapsed ms, bytes transferred and the bitrate estimate in bit/s.
        // An estimate of 2,000,000 sets the cap at once, limiting video to 800,000 bit/s and 480
        // lines.
        main.bandwidthListener.onBandwidthSample(1000, 250_000, 2_000_000);
        DefaultTrackSelector.Parameters params = main.getTrackSelector().getParameters();
        assertTrue(PlaybackControllerBase.lowBandwidthMode);
        assertEquals(800_000, params.maxVideoBitrate);
        assertEquals(480, params.maxVideoHeight);
        // Lifted only above 4 Mbps and more than 10 s after it was set.
        main.bandwidthListener.onBandwidthSample(1000, 600_000, 5_000_000);
        assertTrue(PlaybackControllerBase.lowBandwidthMode);
        // Moving the recorded start 11 s into the past satisfies the time condition without a real
        // wait.
        PlaybackControllerBase.lowBandwidthSince -= 11_000;
        // The time condition now holds, but 3 Mbps is under 4 Mbps, so the cap still holds.
        main.bandwidthListener.onBandwidthSample(1000, 400_000, 3_000_000);
        assertTrue(PlaybackControllerBase.lowBandwidthMode);
        // With both conditions met the cap is lifted: the selector returns to an unlimited bitrate
        // and a 1080-line height limit.
        main.bandwidthListener.onBandwidthSample(1000, 600_000, 5_000_000);
        assertFalse(PlaybackControllerBase.lowBandwidthMode);
        params = main.getTrackSelector().getParameters();
        assertEquals(Integer.MAX_VALUE, params.maxVideoBitrate);
        assertEquals(1080, params.maxVideoHeight);
    }

    /**
     * Sends down, move and up 10 ms apart through the activity's dispatch, so its touch handling
     * sees one straight drag, and the move already reaches the end point.
     */
    static void swipe(MainActivity main, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    @Config(qualifiers = "land")
    public void gesturesNeedDistanceAndSeekableContent() {
        // Fullscreen is switched on, and 300 ms lets the layout change finish before the player's
        // position and size are read.
        main.getPlayerView().findViewById(R.id.btnFullscreen).performClick();
        runFor(300);
        View player = main.getPlayerView();
        int[] at = new int[2];
        player.getLocationOnScreen(at);
        // Points are in screen coordinates, offset by the player's on-screen origin. The right
        // point is 80% across the player and the left point 40%, while the vertical start is 60%
        // down.
        float right = at[0] + player.getWidth() * 0.8f, left = at[0] + player.getWidth() * 0.4f;
        float middle = at[1] + player.getHeight() * 0.6f;
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at 5, so an unchanged level and a raised one can be told apart.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        // Under 50 px is a tap, not a swipe.
        swipe(main, right, middle, right, middle - 40);
        // A 40 px upward drag on the right leaves the volume at 5 and never shows the swipe
        // indicator.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertNotEquals(View.VISIBLE, main.findViewById(R.id.swipeIndicatorContainer).getVisibility());
        swipe(main, right, middle, right, middle - 60);
        // 60 px clears the 50 px threshold, so the same drag now raises the volume.
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 5);
        // A touch that starts at the left screen edge is left to the views.
        swipe(main, at[0] + 100, middle, at[0] + 100, middle + 100);
        // Brightness stays at the window default, a negative value meaning no override, because
        // this drag started 100 px from the left edge.
        assertTrue(main.getWindow().getAttributes().screenBrightness < 0);
        swipe(main, left, middle, left, middle + 100);
        // Starting 40% across, the same downward drag sets a window brightness override of 0 or
        // more.
        assertTrue(main.getWindow().getAttributes().screenBrightness >= 0);
        // A live stream does not seek.
        long position = main.getExoPlayer().getCurrentPosition();
        // A 120 px horizontal drag would seek on seekable content. On this live stream no "Seek"
        // message appears and the position does not move back.
        swipe(main, left, middle, left + 120, middle);
        assertFalse(((android.widget.TextView) main.findViewById(R.id.seekMessageText)).getText().toString().startsWith("Seek"));
        assertTrue(main.getExoPlayer().getCurrentPosition() >= position);
    }
}
