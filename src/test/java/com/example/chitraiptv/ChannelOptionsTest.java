/*
 * Jobs: the channel options of the overlay list (long-press: rename, report dead, delete), the
 * favourites and recents kept in AppPrefs across restarts, and the sync_data upload of the user's
 * lists, against the backend stand-in.
 */
package com.example.chitraiptv;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import unnamed.PlaylistUtils;

import static com.example.chitraiptv.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChannelOptionsTest {
    private static final String SPORTS = "https://stream-host.example/live/sportsone/index.m3u8";
    private static final String KIDS = "https://stream-host.example/live/kids/index.m3u8";
    /** Lists as an earlier run of the app saved them. */
    private static final String SAVED_FAVOURITES = "[{\"name\":\"Sports One\",\"url\":\"" + SPORTS + "\",\"logo\":\"\",\"isOnline\":true,\"isFavorite\":true,\"isLocked\":false,\"backupUrls\":[]}]";
    private static final String SAVED_RECENTS = "[{\"name\":\"Kids Cartoon\",\"url\":\"" + KIDS + "\",\"logo\":\"\",\"isOnline\":true,\"isFavorite\":false,\"isLocked\":false,\"backupUrls\":[]}]";

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** A new account (each test is a new device); the app is started by each test. */
    @Before
    public void signedIn() {
        newProcess();
        online();
        prefs().edit().putString("USER_MOBILE", newAccount()).putString("USER_PACKAGE_NAME", "Free Trial").commit();
    }

    /** The screen is closed after each test, so that it loads and syncs nothing into the next one. */
    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** What a new process of the app starts with: AppData's lists empty and no sync done yet. */
    static void newProcess() {
        AppData data = AppData.INSTANCE;
        data.setInitialSyncComplete(false);
        data.getAllChannels().clear();
        data.getRecentChannels().clear();
        data.getFavoriteChannels().clear();
        data.getCustomPlaylists().clear();
        data.getEditedChannelNames().clear();
        data.getDeletedChannelUrls().clear();
    }

    private void startMain() {
        controller = startMainScreen();
        main = controller.get();
    }

    /**
     * Starts the signed-in main screen and lets the start finish what it shows on its own: a
     * current channel, the end of the first sync, and the backend's notice it shows once per
     * device, closed with its Close button as a user would. A start after a restart shows no
     * notice (it was shown before), so the wait is for the sync alone.
     */
    static ActivityController<MainActivity> startMainScreen() {
        ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup();
        MainActivity main = started.get();
        waitUntil(() -> main.currentChannel != null, 30000);
        waitUntil(() -> AppData.INSTANCE.isInitialSyncComplete() && !main.isPendingNotice, 30000);
        if (main.noticeDialog != null) {
            DrawerMenuTest.textView(main.noticeDialog.getWindow().getDecorView(), "Close").performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(main.noticeDialog);
        return started;
    }

    /**
     * Opens the player's channel list as a user does (a tap on the player shows its controls, then
     * the list button), scrolls to the channel and waits for its row; the list hides itself after
     * a while, so it is opened again when needed.
     */
    private TextView overlayRow(String name) {
        RecyclerView list = main.getPlayerView().findViewById(R.id.overlayRecyclerView);
        TextView[] row = new TextView[1];
        waitUntil(() -> {
            if (!main.getPlayerView().isControllerFullyVisible()) {
                main.getPlayerView().performClick();
            } else if (main.getPlayerView().findViewById(R.id.overlayChannelContainer).getVisibility() != 0) {
                main.getPlayerView().findViewById(R.id.btnChannelList).performClick();
            }
            List<?> items = ((unnamed.ChannelListAdapter) list.getAdapter()).getItems();
            for (int i = 0; i < items.size(); i++) {
                if (((Channel) items.get(i)).getName().equals(name)) {
                    list.scrollToPosition(i);
                }
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView child = (TextView) list.getChildAt(i);
                if (child.isShown() && child.getText().toString().contains(". " + name)) {
                    row[0] = child;
                    return true;
                }
            }
            return false;
        }, 15000);
        return row[0];
    }

    /** Long-presses the channel's row and picks an option (0 rename, 1 report dead, 2 delete). */
    private void option(String name, int which) {
        assertTrue(overlayRow(name).performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        DrawerMenuTest.dialogTitled(name).getListView().performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Channel channel(String url) {
        synchronized (AppData.INSTANCE.getAllChannels()) {
            for (Channel channel : AppData.INSTANCE.getAllChannels()) {
                if (channel.getUrl().equals(url)) {
                    return channel;
                }
            }
        }
        return null;
    }

    /** Ends the app and starts it again (a new process: only AppPrefs is kept). */
    private void restart() {
        controller.pause().stop().destroy();
        newProcess();
        startMain();
    }

    /** The stand-in's stored records of this kind sent by this device. */
    private JsonObject lastRecordOfThisDevice(String kind) {
        JsonObject last = null;
        for (JsonElement item : JsonParser.parseString(backend(kind)).getAsJsonObject().getAsJsonArray("items")) {
            if (main.deviceId.equals(item.getAsJsonObject().get("device_id").getAsString())) {
                last = item.getAsJsonObject();
            }
        }
        return last;
    }

    @Test
    public void renameRefusesABlankNameThenShowsAndKeepsTheNewName() {
        startMain();
        String url = "https://stream-host.example/live/metro24/index.m3u8";
        option("Metro News 24", 0);
        AlertDialog dialog = DrawerMenuTest.dialogTitled("Edit Channel Name");
        EditText name = (EditText) DrawerMenuTest.textView(dialog.getWindow().getDecorView(), "Metro News 24");
        name.setText("   ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("Please enter a channel name.", ShadowToast.getTextOfLatestToast());

        name.setText("Metro Prime");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertNotNull(overlayRow("Metro Prime"));
        assertEquals("Metro Prime", AppData.INSTANCE.getEditedChannelNames().get(url));
        waitUntil(() -> prefs().getString("EDITED_NAMES", "").contains("Metro Prime"), 10000);

        restart();
        waitUntil(() -> channel(url) != null && "Metro Prime".equals(channel(url).getName()), 30000);
    }

    @Test
    public void reportDeadReachesTheBackend() {
        startMain();
        option("Delta TV", 1);
        assertEquals("Reported 'Delta TV' to Admin!", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> lastRecordOfThisDevice("dead_channel_report") != null, 15000);
        String report = lastRecordOfThisDevice("dead_channel_report").toString();
        assertTrue(report, report.contains("Delta TV") && report.contains("User Reported Dead"));
    }

    @Test
    public void deleteRemovesTheChannelFromEveryListAndKeepsItOutAfterRestart() {
        startMain();
        Channel kids = channel(KIDS);
        option("Kids Cartoon", 2);
        assertEquals("Channel Deleted", ShadowToast.getTextOfLatestToast());
        assertNull(channel(KIDS));
        for (List<Channel> category : AppData.INSTANCE.getCategoryMap().values()) {
            assertFalse(category.contains(kids));
        }
        assertFalse(main.getOverlayAdapter().getItems().contains(kids));
        waitUntil(() -> prefs().getString("DELETED_URLS", "").contains(KIDS), 10000);

        // River TV has a second entry in the playlist (its backup): it stays out with the first.
        option("River TV", 2);
        AppData.INSTANCE.getAllChannels().clear();
        PlaylistUtils.refreshPlaylist(main); // drawer item 3
        waitUntil(() -> !AppData.INSTANCE.getAllChannels().isEmpty(), 30000);
        assertEquals(7, AppData.INSTANCE.getAllChannels().size());

        restart();
        waitUntil(() -> AppData.INSTANCE.getAllChannels().size() == 7 && channel(KIDS) == null, 30000);
        for (Channel channel : AppData.INSTANCE.getAllChannels()) {
            assertNotEquals("River TV", channel.getName());
        }
    }

    @Test
    public void favouritesAndRecentsAreKeptAcrossRestarts() {
        prefs().edit().putString("FAVORITE_CHANNELS", SAVED_FAVOURITES).putString("RECENT_CHANNELS", SAVED_RECENTS).commit();
        startMain();
        assertEquals(SPORTS, AppData.INSTANCE.getFavoriteChannels().get(0).getUrl());
        String playing = main.currentChannel.getUrl();
        waitUntil(() -> AppData.INSTANCE.getRecentChannels().size() == 2, 15000);
        assertEquals(playing, AppData.INSTANCE.getRecentChannels().get(0).getUrl());
        assertEquals(KIDS, AppData.INSTANCE.getRecentChannels().get(1).getUrl());
        waitUntil(() -> prefs().getString("RECENT_CHANNELS", "").contains(playing), 10000);

        restart();
        assertEquals(SPORTS, AppData.INSTANCE.getFavoriteChannels().get(0).getUrl());
        waitUntil(() -> AppData.INSTANCE.getRecentChannels().size() >= 2, 15000);
        assertTrue(AppData.INSTANCE.getRecentChannels().stream().anyMatch(c -> c.getUrl().equals(KIDS)));
    }

    @Test
    public void syncDataSendsTheListsAndMetaMaps() {
        prefs().edit().putString("FAVORITE_CHANNELS", SAVED_FAVOURITES).putString("RECENT_CHANNELS", SAVED_RECENTS)
                .putString("CUSTOM_PLAYLISTS", "{\"My Events\":\"https://streams.example/events.m3u\"}")
                .putString("DEAD_CHANNELS", "[\"https://stream-host.example/live/delta/index.m3u8\"]")
                .putString("AUTO_TUNED_CHANNEL_MAP", "{\"rivertv\":\"https://streams.example/live/river-b/index.m3u8\"}")
                .commit();
        startMain();
        waitUntil(() -> lastRecordOfThisDevice("sync_data") != null, 30000);
        JsonObject sync = lastRecordOfThisDevice("sync_data");
        assertTrue(sync.toString(), sync.get("recent").toString().contains(KIDS));
        assertTrue(sync.get("favorite").toString().contains(SPORTS));
        JsonObject custom = JsonParser.parseString(sync.get("custom_url").getAsString()).getAsJsonObject();
        assertEquals("https://streams.example/events.m3u", custom.get("My Events").getAsString());
        assertTrue(custom.get("__META_DEAD_URLS__").getAsString().contains("delta"));
        assertTrue(custom.get("__META_AUTOTUNE_MAP__").getAsString().contains("river-b"));
    }
}
