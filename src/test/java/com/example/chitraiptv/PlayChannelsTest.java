/*
 * Jobs: play channels (issue 10). A signed-in user (01700000001, read-only) opens the main screen
 * against the backend stand-in, whose playlist gives nine channels: 1 City News ... 9 Movie Night
 * (a VOD stream). Each test drives the screen through its own entry points (list rows, player
 * buttons, key and touch events, the picture-in-picture broadcasts and the lifecycle calls Android
 * makes) and checks what the player is given and what the screen shows.
 */
package com.example.chitraiptv;

import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.media3.common.MediaItem;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.PlaybackControllerBase;

import static com.example.chitraiptv.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test signs in the same number, opens MainActivity, waits for channel 1 to play, and then
 * reads the player's media item, the screen's views and the prefs.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayChannelsTest {
    /**
     * The URLs of channels 2, 7, 1 and 9, as the assertions expect them from the playlist.
     */
    static final String METRO = "https://stream-host.example/live/metro24/index.m3u8";
    static final String KIDS = "https://stream-host.example/live/kids/index.m3u8";
    static final String CITY = "https://stream-host.example/live/citynews/index.m3u8";
    static final String MOVIE = "https://media-host.example/vod/movienight/index.m3u8";

    /**
     * The controller is kept so that close can tear down whatever screen the test opened.
     */
    ActivityController<MainActivity> controller;

    @Before
    public void signedIn() {
        // The recent list and the static PlaybackControllerBase fields outlive the activity, so
        // they are reset before each test.
        AppData.INSTANCE.getRecentChannels().clear();
        PlaybackControllerBase.lowBandwidthMode = false;
        PlaybackControllerBase.sdCapApplied = false;
        PlaybackControllerBase.bandwidthSamples.clear();
        // commit, not apply, so the number is written before the screen reads it.
        prefs().edit().putString("USER_MOBILE", "01700000001").commit();
    }

    /** The screen is closed after each test, so that it loads and syncs nothing into the next one. */
    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Opens the main screen and waits until the first channel plays. */
    MainActivity open() {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup();
        MainActivity main = controller.get();
        // The wait needs both a current channel and a playing player, up to 30 s.
        waitUntil(() -> main.currentChannel != null && main.getExoPlayer().isPlaying(), 30000);
        return main;
    }

    static void tapRow(RecyclerView list, int position) {
        // runFor lets any pending layout run before the list is scrolled.
        runFor(200);
        list.scrollToPosition(position);
        // Scrolling gives a row off screen a view holder; the click waits until that holder
        // exists.
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 5000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Taps a player button: the player's controls show on a tap first. */
    static void tap(MainActivity main, int id) {
        main.getPlayerView().showController();
        // The button is looked up inside the player view, not the activity.
        main.getPlayerView().findViewById(id).performClick();
    }

    static void key(MainActivity main, int code) {
        // Each key is sent as a down and an up pair, as a remote sends it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** Draws the screen for a second, as the display would, so the drawer's slide runs. */
    static void frames(MainActivity main) {
        // A 1x1 bitmap is enough, since only the draw calls matter and not the pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // 30 frames taken 50 ms apart give 1.5 s of looper time.
        for (int frame = 0; frame < 30; frame++) {
            runFor(50);
            main.getWindow().getDecorView().draw(canvas);
        }
    }

    static String playing(MainActivity main) {
        MediaItem item = main.getExoPlayer().getCurrentMediaItem();
        // An empty string when nothing is loaded, so equals checks never meet null.
        return item == null ? "" : item.localConfiguration.uri.toString();
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static boolean shown(MainActivity main, int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void waitPlaying(MainActivity main, String url) {
        waitUntil(() -> playing(main).equals(url) && main.getExoPlayer().isPlaying(), 30000);
    }

    static long savedPosition(String url) {
        // The position is saved per URL under this key and defaults to 0 when nothing is saved.
        return prefs().getLong("LAST_PLAYED_POSITION_" + url, 0L);
    }

    @Test
    public void selectFromGridAndOverlay() {
        MainActivity main = open();
        // Row index 1 is the second channel.
        tapRow(main.getRecyclerView(), 1);
        waitPlaying(main, METRO);
        // The media item is given the HLS MIME type.
        assertEquals("application/x-mpegURL", main.getExoPlayer().getCurrentMediaItem().localConfiguration.mimeType);
        waitUntil(() -> text(main, R.id.osdChannelName).equals("CH 2: Metro News 24"), 5000);
        assertEquals("Playlist: News", text(main, R.id.osdPlaylistName));
        // The recent list is newest first, so index 0 is the channel just chosen.
        assertEquals("Metro News 24", AppData.INSTANCE.getRecentChannels().get(0).getName());
        assertEquals(METRO, prefs().getString("LAST_PLAYED_URL", ""));

        tap(main, R.id.btnFullscreen);
        tap(main, R.id.btnChannelList);
        assertTrue(shown(main, R.id.overlayChannelContainer));
        // Overlay row 6 is channel 7, shown in the popup as CH 07.
        tapRow(main.getPlayerView().findViewById(R.id.overlayRecyclerView), 6);
        waitPlaying(main, KIDS);
        assertFalse(shown(main, R.id.overlayChannelContainer));
        waitUntil(() -> shown(main, R.id.tvChannelPopup) && text(main, R.id.tvPopupChannelName).equals("Kids Cartoon"), 5000);
        assertTrue(text(main, R.id.tvPopupChannelNumber).startsWith("CH 07"));
        assertEquals("Entertainment", text(main, R.id.tvPopupCategory));
        assertNotNull(((ImageView) main.findViewById(R.id.tvPopupLogo)).getDrawable());
        assertEquals("Kids Cartoon", AppData.INSTANCE.getRecentChannels().get(0).getName());
    }

    @Test
    public void remoteKeys() {
        // TV mode is set on UiModeManager before the screen opens, which is why isTvMode is true.
        shadowOf((UiModeManager) app().getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        MainActivity main = open();
        assertTrue(main.isTvMode);
        // Down from the first channel wraps to the last, Channel Up from the last to the first.
        key(main, KeyEvent.KEYCODE_DPAD_DOWN);
        // Channel 1 is playing, so Down wraps to channel 9.
        waitPlaying(main, MOVIE);
        key(main, KeyEvent.KEYCODE_CHANNEL_UP);
        waitPlaying(main, CITY);

        // On a live channel Right and Left change the category, shown in the channel popup.
        key(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Right followed by Left comes back to the first category, All.
        key(main, KeyEvent.KEYCODE_DPAD_LEFT);
        waitUntil(() -> text(main, R.id.tvPopupChannelNumber).equals("CAT 1"), 5000);
        assertTrue(shown(main, R.id.tvChannelPopup));
        assertEquals("All", text(main, R.id.tvPopupChannelName));
        assertEquals("9 channels", text(main, R.id.tvPopupCategory));

        // Digits pick a channel by number, 1 to the channel count.
        key(main, KeyEvent.KEYCODE_9);
        // The single digit is held as pending input while the popup previews channel 9.
        assertEquals("9", main.channelNumberInput);
        assertTrue(shown(main, R.id.tvChannelPopup));
        assertEquals("Movie Night", text(main, R.id.tvPopupChannelName));
        waitPlaying(main, MOVIE);

        // The media key pauses and plays; Left/Right seek 5 s on VOD.
        key(main, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(main.getExoPlayer().getPlayWhenReady());
        long at = main.getExoPlayer().getCurrentPosition();
        key(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Both seeks are exact in steps of 5000 ms, because the position was read while paused.
        assertEquals(at + 5000, main.getExoPlayer().getCurrentPosition());
        waitUntil(() -> text(main, R.id.seekMessageText).equals("+5s"), 5000);
        key(main, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(at, main.getExoPlayer().getCurrentPosition());
        key(main, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(main.getExoPlayer().getPlayWhenReady());

        // Numbers outside 1 to the channel count select nothing.
        key(main, KeyEvent.KEYCODE_1);
        // 1 then 0 makes 10, which is more than the nine channels.
        key(main, KeyEvent.KEYCODE_0);
        waitUntil(() -> text(main, R.id.seekMessageText).equals("Invalid Channel"), 5000);
        runFor(2000);
        // A lone 0 sent 2 s later must also be refused, and the movie keeps playing.
        key(main, KeyEvent.KEYCODE_0);
        waitUntil(() -> shown(main, R.id.seekMessageText) && text(main, R.id.seekMessageText).equals("Invalid Channel"), 5000);
        assertEquals(MOVIE, playing(main));

        // Center opens the overlay, Menu the drawer; Back closes each, then asks to exit.
        waitUntil(() -> !main.getPlayerView().isControllerFullyVisible(), 10000);
        key(main, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(shown(main, R.id.overlayChannelContainer));
        key(main, KeyEvent.KEYCODE_BACK);
        assertFalse(shown(main, R.id.overlayChannelContainer));
        key(main, KeyEvent.KEYCODE_MENU);
        // frames runs the drawer's slide so that the open state can be read.
        frames(main);
        // The same gravity value is used for the open check here and the visible check after Back.
        assertTrue(main.getDrawerLayout().isDrawerOpen(8388611));
        key(main, KeyEvent.KEYCODE_BACK);
        frames(main);
        assertFalse(main.getDrawerLayout().isDrawerVisible(8388611));
        key(main, KeyEvent.KEYCODE_BACK);
        // With nothing left to close, the last Back shows a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void controlButtons() {
        MainActivity main = open();
        // Next goes from channel 1 to 2; Prev twice goes back to 1 and then wraps to 9.
        tap(main, R.id.btnNext);
        waitPlaying(main, METRO);
        tap(main, R.id.btnPrev);
        tap(main, R.id.btnPrev);
        waitPlaying(main, MOVIE);

        tap(main, R.id.btnPlayPause);
        assertFalse(main.getExoPlayer().getPlayWhenReady());
        tap(main, R.id.btnPlayPause);
        assertTrue(main.getExoPlayer().getPlayWhenReady());
        tap(main, R.id.btnMute);
        assertEquals(0f, main.getExoPlayer().getVolume(), 0f);
        tap(main, R.id.btnMute);
        assertEquals(1f, main.getExoPlayer().getVolume(), 0f);
        tap(main, R.id.btnZoom);
        // The first zoom tap gives resize mode 3 and the second gives 0.
        assertEquals(3, main.getPlayerView().getResizeMode());
        waitUntil(() -> text(main, R.id.seekMessageText).equals("Zoom/Fill View"), 5000);
        tap(main, R.id.btnZoom);
        assertEquals(0, main.getPlayerView().getResizeMode());

        tap(main, R.id.btnFullscreen);
        // Fullscreen sets isLandscape and requests landscape orientation.
        assertTrue(main.isLandscape);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        tap(main, R.id.btnChannelList);
        assertTrue(shown(main, R.id.overlayChannelContainer));
        tap(main, R.id.btnCloseOverlay);
        assertFalse(shown(main, R.id.overlayChannelContainer));
        // Back leaves landscape once the controller is hidden.
        main.getPlayerView().hideController();
        key(main, KeyEvent.KEYCODE_BACK);
        assertFalse(main.isLandscape);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
    }

    static void swipe(MainActivity main, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        // The swipe is a down event, four evenly spaced moves 10 ms apart and an up at 60 ms; for
        // example, from y 600 to 400 the moves pass 550, 500, 450 and 400.
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int step = 1; step <= 4; step++) {
            main.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * step / 4, fromY + (toY - fromY) * step / 4, 0));
        }
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    @Config(qualifiers = "land")
    public void touchGesturesInLandscape() {
        MainActivity main = open();
        tap(main, R.id.btnPrev);
        waitPlaying(main, MOVIE);
        tap(main, R.id.btnFullscreen);
        runFor(300);
        View player = main.getPlayerView();
        int[] at = new int[2];
        player.getLocationOnScreen(at);
        // The player's size and position go into the assertion messages, so a missed gesture shows
        // where the player was.
        String size = player.getWidth() + "x" + player.getHeight() + "@" + at[0] + "," + at[1];
        // Touches at 40% and 80% of the width, 60% down, land on the brightness side and the
        // volume side as the assertions show.
        float left = at[0] + player.getWidth() * 0.4f, right = at[0] + player.getWidth() * 0.8f;
        float middle = at[1] + player.getHeight() * 0.6f;
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);

        // The volume starts at 0, so any rise proves the swipe worked.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        swipe(main, right, middle, right, middle - player.getHeight() * 0.25f);
        assertTrue(size, audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);
        assertTrue(shown(main, R.id.swipeIndicatorContainer));
        assertTrue(text(main, R.id.swipeIndicatorText).startsWith("Volume "));
        // The indicator must hide within 2 s of the gesture.
        runFor(2000);
        assertFalse(shown(main, R.id.swipeIndicatorContainer));

        swipe(main, left, middle, left, middle + player.getHeight() * 0.2f);
        // A downward swipe of 20% of the height on the left sets the window brightness to about
        // 0.1, within 0.02.
        assertEquals(size, 0.1f, main.getWindow().getAttributes().screenBrightness, 0.02f);
        assertTrue(text(main, R.id.swipeIndicatorText).startsWith("Brightness "));

        // Paused at 1000 ms so the seek result is exact.
        main.getExoPlayer().pause();
        main.getExoPlayer().seekTo(1000);
        runFor(300);
        long t = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, left, middle, 0));
        // A 65 px move to the right shows +10s, and on release the position goes from 1000 to
        // 11000.
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, left + 65, middle, 0));
        waitUntil(() -> text(main, R.id.seekMessageText).equals("Seek: +10s"), 5000);
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, left + 65, middle, 0));
        assertEquals(11000, main.getExoPlayer().getCurrentPosition());
    }

    @Test
    public void vodResume() {
        MainActivity main = open();
        tap(main, R.id.btnPrev);
        waitPlaying(main, MOVIE);
        // Saved while it plays.
        waitUntil(() -> savedPosition(MOVIE) > 3000, 20000);
        assertTrue(main.getExoPlayer().isPlaying());
        // And on pause.
        main.getExoPlayer().seekTo(7000);
        tap(main, R.id.btnPlayPause);
        // Pausing saves exactly the 7000 ms the player was sought to.
        waitUntil(() -> savedPosition(MOVIE) == 7000, 5000);

        tap(main, R.id.btnNext);
        waitPlaying(main, CITY);
        tap(main, R.id.btnPrev);
        waitUntil(() -> playing(main).equals(MOVIE), 10000);
        // Coming back to the movie resumes from at least 7000 ms and shows the resume time as
        // 00:07.
        assertTrue(main.getExoPlayer().getCurrentPosition() >= 7000);
        waitUntil(() -> text(main, R.id.seekMessageText).equals("Resuming from 00:07"), 5000);
    }

    static PendingIntent pipButton(MainActivity main, int requestCode, String action) {
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so non-null proves
        // the app registered this request code and action.
        PendingIntent button = PendingIntent.getBroadcast(main, requestCode, new Intent(action).setPackage(main.getPackageName()),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        assertNotNull(action, button);
        return button;
    }

    @Test
    public void pictureInPicture() throws Exception {
        MainActivity main = open();
        // userLeaving sends the user-leave hint, on which the screen enters picture-in-picture.
        controller.userLeaving();
        assertTrue(main.isInPictureInPictureMode());
        // The mode-change callback is called by hand, as Android would call it.
        main.onPictureInPictureModeChanged(true, main.getResources().getConfiguration());
        assertFalse(main.getPlayerView().getUseController());
        assertFalse(shown(main, R.id.recyclerView));

        // The window's buttons send the broadcasts the app made for them.
        pipButton(main, 3, "ACTION_NEXT").send();
        waitPlaying(main, METRO);
        pipButton(main, 2, "ACTION_PLAY_PAUSE").send();
        runFor(200);
        assertFalse(main.getExoPlayer().getPlayWhenReady());
        pipButton(main, 1, "ACTION_PREV").send();
        waitPlaying(main, CITY);

        // Leaving picture-in-picture brings back the controls and unlocks the drawer.
        main.onPictureInPictureModeChanged(false, main.getResources().getConfiguration());
        assertTrue(main.getPlayerView().getUseController());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, main.getDrawerLayout().getDrawerLockMode(8388611));

        controller.userLeaving();
        main.onPictureInPictureModeChanged(true, main.getResources().getConfiguration());
        // Stopping while in picture-in-picture finishes the screen.
        controller.pause().stop();
        assertTrue(main.isFinishing());
    }

    @Test
    public void dataSaverAndNetworkLabel() {
        prefs().edit().putBoolean("DATA_SAVER_ENABLED", true).commit();
        MainActivity main = open();
        // Samples as the bandwidth meter reports them; the label changes at most every 2 s.
        waitUntil(() -> {
            // The arguments follow the meter's listener order of elapsed ms, bytes and bitrate
            // estimate; the sample is repeated inside the wait until the label changes.
            main.bandwidthListener.onBandwidthSample(1000, 200_000, 1_500_000);
            return text(main, R.id.networkSignal).startsWith("Saver (");
        }, 10000);
        assertTrue(PlaybackControllerBase.lowBandwidthMode);
        // Saver mode caps the video at 800000 bps.
        assertEquals(800_000, main.getTrackSelector().getParameters().maxVideoBitrate);
        // When the network recovers, the data saver's own cap stays.
        main.getExoPlayer().stop();
        // The player is stopped and a second passes before the recovery sample is sent.
        runFor(1000);
        // Pushing lowBandwidthSince 11 s into the past makes the low-bandwidth state look older,
        // and the 5 Mbps sample then turns it off.
        PlaybackControllerBase.lowBandwidthSince -= 11_000;
        main.bandwidthListener.onBandwidthSample(1000, 600_000, 5_000_000);
        assertFalse(PlaybackControllerBase.lowBandwidthMode);
        // With the mode off, the data saver's cap of 1200000 bps and 480 lines stays.
        assertEquals(1_200_000, main.getTrackSelector().getParameters().maxVideoBitrate);
        assertEquals(480, main.getTrackSelector().getParameters().maxVideoHeight);
    }
}
