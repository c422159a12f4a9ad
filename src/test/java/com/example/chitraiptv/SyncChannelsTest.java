/*
 * Jobs: account sync and the channel list, run from MainActivity with a saved valid mobile against
 * the backend stand-in: the sync, the playlist load, the category snapshot, tabs and search, the
 * heartbeat and the cross-server backup index.
 */
package com.example.chitraiptv;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static com.example.chitraiptv.AppTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SyncChannelsTest {
    /**
     * The playlist URL the sync is expected to choose as the main server.
     */
    static final String MAIN_SERVER = "https://streambox.example/playing.m3u";
    /**
     * Every controller a test starts, kept so closeScreens can take each one down afterwards.
     */
    static final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @Before
    public void clearSharedData() {
        // AppData is one shared instance, so every list, map, count and the sync flag is reset.
        // Otherwise settled() could pass on the previous test's nine channels.
        AppData.INSTANCE.getAllChannels().clear();
        AppData.INSTANCE.getCategoryMap().clear();
        AppData.INSTANCE.getFavoriteChannels().clear();
        AppData.INSTANCE.getRecentChannels().clear();
        AppData.INSTANCE.getDeletedChannelUrls().clear();
        AppData.INSTANCE.getEditedChannelNames().clear();
        AppData.INSTANCE.getCustomPlaylists().clear();
        AppData.INSTANCE.setCurrentTabList(new ArrayList<>());
        AppData.INSTANCE.setTotalUsersCount(0);
        AppData.INSTANCE.setLiveUsersCount(0);
        AppData.INSTANCE.setInitialSyncComplete(false);
        online();
    }

    /** Closes the screens, so their background loops (heartbeat, health check) end with them. */
    @After
    public void closeScreens() {
        for (ActivityController<MainActivity> controller : started) {
            try {
                // Runs pause, stop and destroy in lifecycle order. Errors are swallowed so that
                // one failing controller does not leave the others running.
                controller.pause().stop().destroy();
            } catch (Throwable ignored) {
            }
        }
        started.clear();
    }

    /** A random valid mobile the stand-in does not know yet. */
    static String newMobile() {
        Random random = new Random();
        // Same format as the login tests use: "01", a digit from 3 to 9, then eight zero-padded
        // digits.
        return "01" + (3 + random.nextInt(7)) + String.format("%08d", random.nextInt(100_000_000));
    }

    /** MainActivity started by the launcher with the mobile a former login saved. */
    static MainActivity startSignedIn(String mobile) {
        // commit() writes before the activity is created, so onCreate already sees the mobile.
        prefs().edit().putString("USER_MOBILE", mobile).putBoolean("IS_LOGGED_IN", true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class));
        started.add(controller);
        // setup() drives the activity through create, start, resume and visible, so the screen is
        // fully running when it is returned.
        return controller.setup().get();
    }

    /** The text a list shows in the given row, bound by the list's own adapter. */
    static String row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A fresh holder is created and bound instead of reading laid-out children, so rows off
        // screen can be read too; the row's item view must be a TextView.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView).getText().toString();
    }

    static List<String> tabNames(MainActivity main) {
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return names;
    }

    /** The sync's answer has reached the screen (reloadPlaylistOnChange ran on the main thread). */
    static boolean synced() {
        return AppData.INSTANCE.isInitialSyncComplete();
    }

    /**
     * The sync has answered and the playlist load it started has finished: the sync clears the
     * category cache (categoryCache) and the category job after that load fills it again.
     */
    static boolean settled(MainActivity main) {
        // Nine is the channel count the main playlist yields in these tests. The cache-key check
        // shows the category job has run after the sync's reload.
        return synced() && main.categoryCache.containsKey(main.playlistUrl) && AppData.INSTANCE.getAllChannels().size() == 9;
    }

    @Test
    public void accountSyncSavesAccountNoticesAndServers() {
        MainActivity main = startSignedIn(newAccount());
        waitUntil(SyncChannelsTest::synced, 60000);
        assertEquals("Free Trial", prefs().getString("USER_PACKAGE_NAME", null));
        // The saved expiry date also serves as planType, and it is stored in the form yyyy-MM-dd
        // HH:mm:ss.
        assertEquals(prefs().getString("USER_EXPIRY_DATE", null), main.planType);
        assertEquals("Free Trial", prefs().getString("PACKAGE_NAME", null));
        assertTrue(prefs().getString("USER_EXPIRY_DATE", "").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(prefs().getString("NOTICE_TEXT", "").startsWith("Welcome to the stand-in server"));
        assertTrue(prefs().getBoolean("NOTICE_STATUS", false));
        assertEquals(30, prefs().getInt("NOTICE_INTERVAL_MINUTES", 0));
        assertEquals(15, prefs().getInt("NOTICE_SHOW_SECONDS", 0));
        assertTrue(prefs().getString("MULTI_NOTICES", "").contains("Maintenance"));
        // Three servers are kept, and the one at index 1 is the backup with its action label.
        assertEquals(3, main.dynamicServers.size());
        assertEquals(new DynamicServer("Backup Server", "https://playlist.example/backup.m3u", "Switch"), main.dynamicServers.get(1));
        assertTrue(AppData.INSTANCE.getWebJsonData().contains("Live Events"));
        assertEquals(MAIN_SERVER, main.playlistUrl);
        // playlistUrl ends on the main server, and a sync that succeeded leaves the retry counter
        // at 0.
        assertEquals(0, main.syncRetryCount);
    }

    @Test
    public void playlistLoadFillsTabsGridAndOverlay() {
        MainActivity main = startSignedIn(newAccount());
        waitUntil(() -> settled(main), 60000);
        // The fixed All, Favorite and Recent tabs come first, then the categories in playlist
        // order. Event appears as a tab even though it is not a key of the category map.
        assertEquals(List.of("All", "Favorite", "Recent", "News", "Sports", "Entertainment", "Movies", "Event"), tabNames(main));
        assertEquals(List.of("News", "Sports", "Entertainment", "Movies"), new ArrayList<>(AppData.INSTANCE.getCategoryMap().keySet()));
        Channel river = AppData.INSTANCE.getCategoryMap().get("News").get(3);
        assertEquals("River TV", river.getName());
        // River TV is the fourth News entry, and its backup URL list comes from the playlist.
        assertEquals(List.of("https://streams.example/live/river-b/index.m3u8"), river.getBackupUrls());

        RecyclerView grid = main.getRecyclerView();
        assertEquals(9, grid.getAdapter().getItemCount());
        // Rows are numbered from 1, and the channel now playing carries [PLAYING].
        assertTrue(row(grid, 0), row(grid, 0).startsWith("1. City News"));
        assertTrue(row(grid, 0), row(grid, 0).contains("[PLAYING]"));
        // The locked sixth channel's row has a symbol between its number and its name.
        assertTrue(row(grid, 5), row(grid, 5).startsWith("6. \ud83d\udd12 Sports Premium"));
        assertTrue(AppData.INSTANCE.getAllChannels().get(5).isLocked());
        RecyclerView overlay = main.getPlayerView().findViewById(R.id.overlayRecyclerView);
        // The player's overlay list holds the same nine channels as the grid.
        assertEquals(9, overlay.getAdapter().getItemCount());
        assertTrue(row(overlay, 8), row(overlay, 8).startsWith("9. Movie Night"));
        assertEquals("City News", main.currentChannel.getName());
    }

    @Test
    public void categorySnapshotIsShownAtNextStartBeforeTheNetwork() {
        String mobile = newAccount();
        MainActivity first = startSignedIn(mobile);
        waitUntil(SyncChannelsTest::synced, 60000);
        // Waiting for a known entry inside the cached category JSON makes sure the snapshot is
        // saved before the screens close.
        waitUntil(() -> prefs().getString("CACHED_CATEGORY_MAP", "").contains("sportsone"), 60000);
        closeScreens();

        // The next start: the playlist server is down and the device offline.
        AppData.INSTANCE.getAllChannels().clear();
        AppData.INSTANCE.getCategoryMap().clear();
        // The next start is pointed at a playlist that cannot load, so the channels can only come
        // from the snapshot.
        prefs().edit().putString("CURRENT_PLAYLIST_URL", "https://streambox.example/missing.m3u").commit();
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Empty capabilities make the active network look as if it has no internet.
        org.robolectric.Shadows.shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), org.robolectric.shadows.ShadowNetworkCapabilities.newInstance());
        MainActivity next = startSignedIn(mobile);
        // The nine channels and the Movies tab must appear without any network.
        waitUntil(() -> AppData.INSTANCE.getAllChannels().size() == 9 && tabNames(next).contains("Movies"), 60000);
        assertEquals(List.of("News", "Sports", "Entertainment", "Movies"), new ArrayList<>(AppData.INSTANCE.getCategoryMap().keySet()));
        assertEquals("Sports One", AppData.INSTANCE.getCategoryMap().get("Sports").get(0).getName());
        assertEquals(9, next.getRecyclerView().getAdapter().getItemCount());
        // lastSyncTime stays 0 because no sync answered on this start.
        assertEquals(0L, next.lastSyncTime);
        // The drawer header shows what the last sync saved.
        View header = next.getNavView().getHeaderView(0);
        assertEquals("Server: Main Server", ((TextView) header.findViewById(R.id.navHeaderTitle)).getText().toString());
        String info = ((TextView) header.findViewById(R.id.navHeaderInfo)).getText().toString();
        // The header lists the saved package, expiry and mobile, one per line.
        assertTrue(info, info.startsWith("Package: Free Trial\nExpiry: " + prefs().getString("USER_EXPIRY_DATE", null) + "\nMobile: " + mobile));
    }

    @Test
    public void tabsSwitchCategoryAndSearchFiltersTheTab() {
        MainActivity main = startSignedIn(newAccount());
        waitUntil(() -> settled(main), 60000);
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        RecyclerView grid = main.getRecyclerView();
        // Tabs are picked by name, so the test does not depend on their positions.
        tabs.getTabAt(tabNames(main).indexOf("News")).select();
        runFor(200);
        assertEquals(4, grid.getAdapter().getItemCount());
        assertTrue(row(grid, 1).startsWith("2. Metro News 24"));
        // The shared current tab list follows the selected tab, here the four News channels.
        assertEquals(4, AppData.INSTANCE.getCurrentTabList().size());

        SearchView search = main.findViewById(R.id.searchView);
        search.setQuery("tv", false);
        // Filtering is awaited rather than checked at once. "tv" keeps 2 of the 4 News channels,
        // matched without regard to case.
        waitUntil(() -> grid.getAdapter().getItemCount() == 2, 10000);
        assertTrue(row(grid, 0).contains("Delta TV"));
        assertTrue(row(grid, 1).contains("River TV"));
        // A query of "3" leaves only Delta TV.
        search.setQuery("3", false);
        waitUntil(() -> grid.getAdapter().getItemCount() == 1, 10000);
        assertTrue(row(grid, 0).contains("Delta TV"));
        // "sports" matches nothing here even though Sports channels exist, because search stays
        // within the selected tab.
        search.setQuery("sports", false);
        waitUntil(() -> grid.getAdapter().getItemCount() == 0, 10000);

        tabs.getTabAt(tabNames(main).indexOf("Sports")).select();
        runFor(200);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertTrue(row(grid, 1).contains("Sports Premium"));
    }

    @Test
    public void heartbeatBringsBackUserCounts() {
        startSignedIn(newAccount());
        waitUntil(() -> AppData.INSTANCE.getTotalUsersCount() > 0, 60000);
        // The regex pulls the count field out of the users JSON. The heartbeat total must be at
        // least 5 and no more than that count.
        int users = Integer.parseInt(backend("users").replaceAll(".*\"count\":(\\d+).*", "$1"));
        assertTrue(AppData.INSTANCE.getTotalUsersCount() >= 5 && AppData.INSTANCE.getTotalUsersCount() <= users);
        // The live count must be at least 1.
        assertTrue(AppData.INSTANCE.getLiveUsersCount() >= 1);
    }

    /** The second start shows the cached categories; after its sync the heartbeat and the index run as on the first. */
    @Test
    public void secondStartGetsUserCountsAndTheBackupIndex() {
        String mobile = newAccount();
        startSignedIn(mobile);
        // The first start runs until the sync has answered and the snapshot is saved.
        waitUntil(() -> synced() && prefs().getString("CACHED_CATEGORY_MAP", "").contains("sportsone"), 60000);
        closeScreens();
        // The shared data is wiped and online() is called again, as before a test, so the second
        // start begins from the snapshot alone.
        clearSharedData();
        MainActivity next = startSignedIn(mobile);
        // Waits for the sync, the heartbeat counts and a non-empty backup index on the second
        // screen.
        waitUntil(() -> synced() && AppData.INSTANCE.getTotalUsersCount() > 0 && !next.streamUrlsByName.isEmpty(), 60000);
    }

    @Test
    public void backupIndexCoversEveryServer() {
        MainActivity main = startSignedIn(newAccount());
        // The event server's stream is awaited as a sign that the index has read all three
        // servers.
        waitUntil(() -> main.playlistByStreamUrl.containsKey("https://stream-host.example/live/cupfinal/index.m3u8"), 60000);
        Map<String, Set<String>> index = main.streamUrlsByName;
        Set<String> cityNews = null;
        // Finds the name group that holds the backup's City News URL. The key is not assumed,
        // since how names are normalised is not fixed by this test.
        for (Map.Entry<String, Set<String>> entry : index.entrySet()) {
            if (entry.getValue().contains("https://streams.example/live/citynews-b/index.m3u8")) {
                cityNews = entry.getValue();
            }
        }
        // The message lists the indexed names, so a failure shows what was found.
        assertNotNull(index.keySet().toString(), cityNews);
        assertTrue(cityNews.toString(), cityNews.contains("https://stream-host.example/live/citynews/index.m3u8"));
        // playlistByStreamUrl maps each stream URL to the playlist URL it was read from, covering
        // the main, backup and event servers.
        assertEquals("https://playlist.example/backup.m3u", main.playlistByStreamUrl.get("https://streams.example/live/citynews-b/index.m3u8"));
        assertEquals(MAIN_SERVER, main.playlistByStreamUrl.get("https://stream-host.example/live/citynews/index.m3u8"));
        assertEquals("https://streams.example/events.m3u", main.playlistByStreamUrl.get("https://stream-host.example/live/cupfinal/index.m3u8"));
    }
}
