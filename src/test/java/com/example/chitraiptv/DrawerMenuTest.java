/*
 * Job: the drawer menu (NavigationMenuHandler) of the signed-in main screen, each item chosen as a
 * user would, against the backend stand-in; then the rules the items rest on.
 */
package com.example.chitraiptv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import unnamed.AppUtils;

import static com.example.chitraiptv.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts from an empty shared state (AppData.INSTANCE cleared, a new account stored in
 * AppPrefs) and a started main screen, then picks a drawer item by its numeric id through select.
 * select runs the item and drains the main looper, so dialogs, toasts and started intents that the
 * item makes at once are visible immediately. Results that come from network work are awaited with
 * waitUntil, which keeps the looper and clock moving. dialogTitled and nextStarted are such waits.
 * dialogTitled and textView are static because ChannelOptionsTest uses them too.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerMenuTest {
    /**
     * Kept so that close can take the same screen through pause, stop and destroy; main is the
     * activity it holds.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** A signed-in user (a new account on a new device) with the first channel playing and the first sync's notice closed. */
    @Before
    public void startSignedIn() {
        // Lists left in the shared AppData by an earlier test in the same JVM would spoil counts
        // such as the 9 channels awaited below, so they are emptied before the screen starts.
        ChannelOptionsTest.newProcess();
        online();
        // commit writes synchronously, so the mobile is stored before startMainScreen builds the
        // activity that reads it.
        prefs().edit().putString("USER_MOBILE", newAccount()).putString("USER_PACKAGE_NAME", "Free Trial").commit();
        controller = ChannelOptionsTest.startMainScreen();
        main = controller.get();
    }

    /**
     * The screen is closed after each test: a main screen left running would go on loading and
     * syncing into the app's shared lists and jobs while the next test's screen starts.
     */
    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private void select(int itemId) {
        // performIdentifierAction returns false when no item has this id or the item is not
        // handled, so a renumbered menu fails here and not later in a wait.
        assertTrue(main.getNavView().getMenu().performIdentifierAction(itemId, 0));
        // idle runs only the tasks already due, without moving the clock; work that is posted with
        // a delay or that waits on the network still needs waitUntil.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog on top, once it is the one with this title. */
    static AlertDialog dialogTitled(String title) {
        // A one-element array, because the lambda cannot assign a local variable but the caller
        // needs the dialog it found.
        AlertDialog[] shown = new AlertDialog[1];
        waitUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Before any dialog is shown, getLatestDialog is null. A dialog without an appcompat
            // title view also gives null text, so the wait goes on in both cases.
            TextView text = dialog == null ? null : dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            shown[0] = (AlertDialog) dialog;
            // The whole title must match exactly, so a dialog that is still showing with another
            // title keeps the wait going until it is replaced.
            return text != null && dialog.isShowing() && title.equals(text.getText().toString());
        }, 15000);
        return shown[0];
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first text view under root whose text starts with this text. */
    static TextView textView(View root, String text) {
        // Matching by prefix lets callers ignore suffixes such as "  [Active]". The search is
        // depth first and returns the first hit, so a short prefix can match an earlier view than
        // the one meant.
        return (TextView) findView(root, view -> view instanceof TextView && ((TextView) view).getText().toString().startsWith(text));
    }

    private View serverSwitchView(String text) {
        // Until the server list has loaded, the Server Switch dialog would have no server rows to
        // find.
        waitUntil(() -> !main.dynamicServers.isEmpty(), 30000);
        // Each call selects item 4 again, so a second call opens the dialog anew with its current
        // state, for example a newly added link now marked active.
        select(4);
        assertTrue(main.infoDialog.isShowing());
        TextView view = textView(main.infoDialog.getWindow().getDecorView(), text);
        assertNotNull("no '" + text + "' in Server Switch", view);
        return view;
    }

    private Intent nextStarted() {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns from the queue, so each call waits
        // for a newer start.
        waitUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null, 15000);
        return next[0];
    }

    @Test
    public void smartAutoTuneAsksThenStarts() {
        select(1);
        press(dialogTitled("Smart Auto Tune"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isAutoTuning);
        // The queue holds one entry for each loaded channel; for example, 9 loaded channels give a
        // queue of 9.
        assertEquals(AppData.INSTANCE.getAllChannels().size(), main.autoTuneQueue.size());
    }

    @Test
    public void dataSaverIsSavedRetitledAndCapsTheVideo() {
        select(2);
        assertTrue(prefs().getBoolean("DATA_SAVER_ENABLED", false));
        assertEquals("Data Saver (ON)", main.getNavView().getMenu().findItem(2).getTitle().toString());
        DefaultTrackSelector.Parameters on = main.getTrackSelector().getParameters();
        // With Data Saver on, video is capped at 480 lines.
        assertEquals(480, on.maxVideoHeight);
        select(2);
        assertFalse(prefs().getBoolean("DATA_SAVER_ENABLED", true));
        assertEquals("Data Saver (OFF)", main.getNavView().getMenu().findItem(2).getTitle().toString());
        // Integer.MAX_VALUE is the track selector's own default, meaning no height cap.
        assertEquals(Integer.MAX_VALUE, main.getTrackSelector().getParameters().maxVideoHeight);
    }

    @Test
    public void refreshPlaylistLoadsTheChannelsAgain() {
        // Emptying the list first means that the later wait for 9 channels proves the reload
        // filled it again.
        AppData.INSTANCE.getAllChannels().clear();
        select(3);
        assertEquals("Refreshing playlist...", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> AppData.INSTANCE.getAllChannels().size() == 9, 30000);
    }

    @Test
    public void serverSwitchMarksTheActiveServerAndLoadsTheChosenOne() {
        assertNotNull(serverSwitchView("Main Server  [Active]"));
        ((View) serverSwitchView("Backup Server").getParent()).performClick();
        assertFalse(main.infoDialog.isShowing());
        assertEquals("https://playlist.example/backup.m3u", prefs().getString("CURRENT_PLAYLIST_URL", null));
        waitUntil(() -> AppData.INSTANCE.getAllChannels().size() == 4, 30000);
        assertEquals("Server: Backup Server", ((TextView) main.findViewById(R.id.navHeaderTitle)).getText().toString());
    }

    @Test
    public void customM3uLinkIsAddedPlayedAndDeleted() {
        // getRootView gives the dialog's whole window, so both input fields and the add button are
        // searched from it.
        View dialog = serverSwitchView("Add M3U Link").getRootView();
        EditText name = (EditText) findHint(dialog, "Playlist Name (Optional)");
        EditText link = (EditText) findHint(dialog, "http://...");
        name.setText("My Events");
        link.setText("https://streams.example/events.m3u");
        textView(dialog, "Add M3U Link").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://streams.example/events.m3u", AppData.INSTANCE.getCustomPlaylists().get("My Events"));
        waitUntil(() -> AppData.INSTANCE.getAllChannels().size() == 2, 30000);
        waitUntil(() -> prefs().getString("CUSTOM_PLAYLISTS", "").contains("My Events"), 10000);

        View row = (View) serverSwitchView("My Events  [Active]").getParent();
        ((ViewGroup) row).getChildAt(2).performClick(); // the red delete button
        assertFalse(AppData.INSTANCE.getCustomPlaylists().containsKey("My Events"));
        // The default contains "My Events", so a missing key keeps the wait going. The wait ends
        // only once the key holds a value without the name.
        waitUntil(() -> !prefs().getString("CUSTOM_PLAYLISTS", "My Events").contains("My Events"), 10000);
    }

    private static View findHint(View root, String hint) {
        // String.valueOf turns a missing hint into the text "null" instead of throwing, so views
        // without a hint simply do not match.
        return findView(root, view -> view instanceof EditText && hint.equals(String.valueOf(((EditText) view).getHint())));
    }

    @Test
    public void localM3uFileIsPickedAndLoaded() throws Exception {
        serverSwitchView("Select File from Device").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The app starts the picker for a result; receiveResult below hands the file's URI back as
        // if the user had chosen it.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File file = new File(main.getFilesDir(), "mine.m3u");
        // One EXTINF entry with one stream line, so the load gives exactly 1 channel, named Local
        // One.
        Files.writeString(file.toPath(), "#EXTM3U\n#EXTINF:-1 group-title=\"Local\",Local One\n"
                + "https://stream-host.example/live/localone/index.m3u8\n");
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitUntil(() -> AppData.INSTANCE.getAllChannels().size() == 1
                && "Local One".equals(AppData.INSTANCE.getAllChannels().get(0).getName()), 30000);
        // The file is the current playlist, as an added link is: the periodic reload and the next start read it.
        String picked = Uri.fromFile(file).toString();
        assertEquals(picked, main.playlistUrl);
        assertEquals(picked, AppData.INSTANCE.getCustomPlaylists().get(main.playlistName));
        assertEquals(picked, prefs().getString("CURRENT_PLAYLIST_URL", null));
        assertEquals(main.playlistName, prefs().getString("CURRENT_PLAYLIST_NAME", null));
        waitUntil(() -> prefs().getString("CUSTOM_PLAYLISTS", "").contains("mine.m3u"), 10000);
    }

    @Test
    public void clearCacheEmptiesTheCacheDirectory() throws Exception {
        File cached = new File(main.getCacheDir(), "image.bin");
        Files.write(cached.toPath(), new byte[]{1, 2, 3});
        select(5);
        // The toast is awaited rather than read at once, because the clear may finish after select
        // returns.
        waitUntil(() -> "Image Cache Cleared Successfully!".equals(ShadowToast.getTextOfLatestToast()), 15000);
        assertFalse(cached.exists());
    }

    @Test
    public void clearUserDataAsksThenWipesTheListsAndReloadsTheMainServer() {
        // Waits until the first sync has stored these keys, so that the later absence checks prove
        // removal.
        waitUntil(() -> prefs().contains("RECENT_CHANNELS") && prefs().contains("CACHED_CATEGORY_MAP"), 15000);
        String mobile = prefs().getString("USER_MOBILE", null);
        AppData.INSTANCE.getCustomPlaylists().put("Mine", "https://streams.example/events.m3u");
        select(6);
        AlertDialog dialog = dialogTitled("Data Warning");
        press(dialog, AlertDialog.BUTTON_NEGATIVE); // Cancel keeps everything
        // After Cancel, the one playlist added above is still there.
        assertEquals(1, AppData.INSTANCE.getCustomPlaylists().size());
        select(6);
        // The list is cleared after the dialog opens but before the confirm, so the reload awaited
        // below has to refill it.
        AppData.INSTANCE.getAllChannels().clear(); // to see the reload
        press(dialogTitled("Data Warning"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppData.INSTANCE.getRecentChannels().isEmpty());
        assertTrue(AppData.INSTANCE.getCustomPlaylists().isEmpty());
        assertFalse(prefs().contains("RECENT_CHANNELS"));
        assertFalse(prefs().contains("CURRENT_PLAYLIST_URL"));
        // The account and the device stay: clearing user data is not signing out.
        assertEquals(mobile, prefs().getString("USER_MOBILE", null));
        assertTrue(prefs().contains("DEVICE_UUID"));
        assertEquals("Main Server", main.playlistName);
        waitUntil(() -> AppData.INSTANCE.getAllChannels().size() == 9, 30000);
    }

    @Test
    public void developerInfoShowsTheLiveUserCount() {
        // Waits for a positive count, so the message check compares a real number, such as "Live
        // Users: 3".
        waitUntil(() -> AppData.INSTANCE.getLiveUsersCount() > 0, 30000);
        select(7);
        AlertDialog dialog = dialogTitled("Developer Info");
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("Live Users: " + AppData.INSTANCE.getLiveUsersCount()));
    }

    @Test
    public void signOutConfirmsClearsTheSessionAndShowsLogin() {
        select(8);
        press(dialogTitled("Sign Out"), AlertDialog.BUTTON_POSITIVE);
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(prefs().contains("USER_MOBILE"));
        assertFalse(prefs().contains("RECENT_CHANNELS"));
    }

    @Test
    public void exitClosesTheApp() {
        select(9);
        assertTrue(main.isFinishing());
    }

    @Test
    public void checkForUpdateShowsTheNewVersionWithItsDownloadLink() {
        select(11);
        AlertDialog dialog = dialogTitled("Update Available: v1.0.1 (2)");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent download = nextStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://updates.example/downloads/app-release.apk", download.getDataString());
    }

    @Test
    public void checkForUpdateSaysUpToDateWhenTheInstalledVersionIsNotOlder() {
        PackageInfo installed = shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName());
        installed.versionName = "1.0.1";
        installed.setLongVersionCode(2);
        select(11);
        waitUntil(() -> "You are using the latest version.".equals(ShadowToast.getTextOfLatestToast()), 15000);
    }

    @Test
    public void versionComparisonIsNumericPartByPart() {
        assertTrue(AppUtils.isNewerVersion("1.0.1", "1.0"));
        // The parts are compared as numbers, 10 against 9, so 1.0.10 counts as newer even though
        // it sorts lower as text.
        assertTrue(AppUtils.isNewerVersion("1.0.10", "1.0.9"));
        // A missing trailing part counts as zero: 1.1 and 1.1.0 are equal, so neither is newer.
        assertFalse(AppUtils.isNewerVersion("1.1", "1.1.0"));
        assertFalse(AppUtils.isNewerVersion("1.0.9", "1.0.10"));
        // A leading v on the new version is accepted.
        assertTrue(AppUtils.isNewerVersion("v2.0", "1.9.9"));
    }

    @Test
    public void tvRemoteGuideOpensInTheApp() {
        select(13);
        Intent page = nextStarted();
        assertEquals(RenewWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://portal.example/Remote_Guide", page.getStringExtra("EXTRA_URL"));
        assertEquals("TV Remote Guide", page.getStringExtra("EXTRA_TITLE"));
    }

    @Test
    public void defaultTvOptionIsSavedAndRetitled() {
        select(14);
        assertTrue(prefs().getBoolean("DEFAULT_TV_OPTION_ENABLED", false));
        assertEquals("Default TV Option (ON)", main.getNavView().getMenu().findItem(14).getTitle().toString());
        select(14);
        assertFalse(prefs().getBoolean("DEFAULT_TV_OPTION_ENABLED", true));
        assertEquals("Default TV Option (OFF)", main.getNavView().getMenu().findItem(14).getTitle().toString());
    }

    @Test
    public void reportBugRefusesEmptyTextThenReachesTheBackend() {
        select(15);
        AlertDialog dialog = dialogTitled("Report Bug / Issue");
        // Pressing with an empty field is refused and the dialog stays open, which the next two
        // lines check.
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(dialog.isShowing());
        assertEquals("Please write a short description.", ShadowToast.getTextOfLatestToast());
        // The random suffix makes the text unique, so the backend wait cannot match a report left
        // by another test.
        String text = "Audio drops " + UUID.randomUUID();
        ((EditText) findHint(dialog.getWindow().getDecorView(), "Describe the problem (e.g. Buffering, Audio issue, Channel down)...")).setText(text);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        waitUntil(() -> backend("bug_report").contains(text), 15000);
    }

    @Test
    public void renewPageGetsTheMobileAndPlaybackResumesWhenItCloses() {
        waitUntil(() -> main.getExoPlayer().isPlaying(), 30000);
        select(16);
        Intent page = nextStarted();
        assertEquals(RenewWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(prefs().getString("USER_MOBILE", null), page.getStringExtra("EXTRA_MOBILE"));
        // Pausing and stopping the screen, as opening the renew page would, must clear
        // playWhenReady, and the restart and resume below must set it again.
        controller.pause().stop();
        assertFalse(main.getExoPlayer().getPlayWhenReady());
        controller.restart().resume();
        assertTrue(main.getExoPlayer().getPlayWhenReady());
    }
}
