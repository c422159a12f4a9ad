/*
 * Handles taps in the app's navigation drawer: it closes the drawers, then switches on the menu
 * item id. Some ids flip a saved
 * preference and retitle their own menu item. Some open confirmation dialogs whose action objects
 * do the work, and some launch jobs through CoroutineLauncher.launch on the activity's scope. Id 4 builds a
 * server-switch dialog from the activity's synced server list and the stored custom playlists.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import com.example.chitraiptv.AppData;
import com.example.chitraiptv.Channel;
import com.example.chitraiptv.DynamicServer;
import com.example.chitraiptv.MainActivity;
import com.example.chitraiptv.R;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;

/**
 * The item-selected listener of the drawer menu; it keeps the NavigationView it is bound to and
 * the activity the menu acts on.
 */
public final class NavigationMenuHandler implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * The view and the activity are the only state kept here.
     */
    public final NavigationView navigationView;
    public final MainActivity activity;

    public NavigationMenuHandler(NavigationView navigationView, MainActivity activity) {
        this.navigationView = navigationView;
        this.activity = activity;
    }

    /**
     * Returns false only when no activity is held. Every other path returns true,
     * including ids with no case, so the selection always counts as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Without a holder there is no activity to act on, so the selection is reported as not
        // handled and nothing else runs.
        MainActivity activityHolder = this.activity;
        if (activityHolder == null) {
            return false;
        }
        MainActivity mainActivity = activityHolder;
        // closeDrawers() is called for every id before any dialog opens or job starts,
        // and only when the activity reports a drawer layout.
        if (mainActivity.hasDrawerLayout()) {
            mainActivity.getDrawerLayout().closeDrawers();
        }
        // Menu ids are matched as plain integers. Ids with no case, such as 10 and 12, go to
        // default and still return true.
        switch (menuItem.getItemId()) {
            case 1:
                // Id 1 works as a toggle. If auto tuning is already running, a second tap
                // clears the flag, sets volume to 0 when audio is muted and 1 otherwise, and
                // hides the message instead of asking again.
                if (mainActivity.isAutoTuning) {
                    mainActivity.isAutoTuning = false;
                    mainActivity.getExoPlayer().setVolume(mainActivity.isMuted ? 0.0f : 1.0f);
                    PlayerScreenHelper.hideOsdMessage(mainActivity);
                    return true;
                }
                // Otherwise only a confirmation dialog is shown. ActionRunnable in mode 5 is
                // passed as its action, along with the trailing 20, which goes through unchanged.
                MainScreenSetup.showDialog(mainActivity, "Smart Auto Tune", "Are you sure you want to start Auto Tuning? It will test each channel and its backup servers, automatically set the fastest stream for every channel, and keep your channel list intact.", null, "Start Tuning", false, new ActionRunnable(mainActivity, 5), 20);
                return true;
            case 2:
                // Any exception from preferences, menu or player code is swallowed, so the tap
                // still returns true. The flag may already be flipped when a later step throws.
                try {
                    // dataSaverEnabled holds the data-saver state in this case. It is flipped
                    // first, and the new value is stored in AppPrefs under DATA_SAVER_ENABLED with
                    // apply(), which writes asynchronously.
                    mainActivity.dataSaverEnabled = !mainActivity.dataSaverEnabled;
                    SharedPreferences prefs = mainActivity.getSharedPreferences("AppPrefs", 0);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("DATA_SAVER_ENABLED", mainActivity.dataSaverEnabled);
                    editor.apply();
                    // The title is rebuilt from the flag, so it always shows the current state.
                    // Flipping to true gives "Data Saver (ON)".
                    if (mainActivity.hasDrawerLayout() && mainActivity.hasNavView()) {
                        MenuItem dataSaverItem = mainActivity.getNavView().getMenu().findItem(2);
                        if (dataSaverItem != null) {
                            dataSaverItem.setTitle("Data Saver (" + (mainActivity.dataSaverEnabled ? "ON" : "OFF") + ')');
                        }
                    }
                    // When there is no player, only the preference and the menu title change.
                    if (mainActivity.hasExoPlayer()) {
                        DefaultTrackSelector.Parameters.Builder paramsBuilder = mainActivity.getTrackSelector().buildUponParameters();
                        // ON caps video at 854x480 and 1,200,000 bits per second. OFF clears the
                        // size limits and sets the bitrate cap to Integer.MAX_VALUE, so no bitrate
                        // is excluded.
                        if (mainActivity.dataSaverEnabled) {
                            paramsBuilder.setMaxVideoSize(854, 480);
                            paramsBuilder.setMaxVideoBitrate(1_200_000);
                            PlayerScreenHelper.showOsdMessage(mainActivity, "Data Saver ON (Max 480p)", false);
                        } else {
                            paramsBuilder.clearVideoSizeConstraints();
                            paramsBuilder.setMaxVideoBitrate(Integer.MAX_VALUE);
                            PlayerScreenHelper.showOsdMessage(mainActivity, "Data Saver OFF (Smart Auto Resolution)", false);
                        }
                        // Changes on the builder take effect only once it is built and passed back
                        // to the track selector.
                        mainActivity.getTrackSelector().setParameters(paramsBuilder.build());
                    }
                } catch (Throwable ignored) {
                }
                break;
            case 3:
                // Id 3 hands the whole playlist refresh to PlaylistUtils.
                PlaylistUtils.refreshPlaylist(mainActivity);
                return true;
            case 4:
                // Id 4 builds the Server Switch dialog. It does nothing when
                // MainScreenSetup.isAlive reports the activity as not alive, so no views are built
                // for an activity that cannot show them.
                if (!MainScreenSetup.isAlive(mainActivity)) {
                    break;
                }
                try {
                    // Any dialog still held in infoDialog is dismissed, so only one is open. The
                    // new dialog replaces it in that field further down.
                    AlertDialog previousDialog = mainActivity.infoDialog;
                    if (previousDialog != null) {
                        previousDialog.dismiss();
                    }
                    ScrollView scrollView = new ScrollView(mainActivity);
                    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. Orientation 1 is vertical, and
                    // typeface style 1 is bold.
                    scrollView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
                    scrollView.setPadding(10, 0, 10, 0);
                    LinearLayout serverList = new LinearLayout(mainActivity);
                    serverList.setOrientation(1);
                    serverList.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
                    TextView serversHeading = new TextView(mainActivity);
                    serversHeading.setText("Select Server (Active marked)");
                    serversHeading.setTextColor(Color.parseColor("#10B981"));
                    serversHeading.setTextSize(16.0f);
                    serversHeading.setTypeface(null, 1);
                    serversHeading.setPadding(0, 0, 0, 10);
                    serverList.addView(serversHeading);
                    // serverEntries holds (name, url) pairs in the order the rows will appear. URLs
                    // are compared with RequestSigner.areEqual so that one URL is not listed twice.
                    ArrayList<Pair<String, String>> serverEntries = new ArrayList<>();
                    ArrayList<DynamicServer> mainServers = new ArrayList<>();
                    // The shared list is read under its own lock. Each entry is cast to
                    // DynamicServer, so an entry of another type throws, the outer catch swallows
                    // it, and no dialog appears.
                    synchronized (mainActivity.dynamicServers) {
                        for (Object entry : mainActivity.dynamicServers) {
                            DynamicServer dynamicServer = (DynamicServer) entry;
                            if (StringUtilsKt.equalsIgnoreCase(dynamicServer.getType(), "Main")) {
                                mainServers.add(dynamicServer);
                            }
                        }
                    }
                    // With no Main servers, only the built-in default is offered. Otherwise the
                    // Main servers keep their list order, and the default goes to index 0 unless
                    // some URL already matches it. Main servers A and B with other URLs give the
                    // order default, A, B.
                    if (mainServers.isEmpty()) {
                        serverEntries.add(new Pair<>("Main Server", "https://portal.example/playing.m3u"));
                    } else {
                        for (DynamicServer dynamicServer : mainServers) {
                            serverEntries.add(new Pair<>(dynamicServer.getName(), dynamicServer.getUrl()));
                        }
                        // The default main server is always listed first unless already present
                        boolean hasDefaultServer = false;
                        for (Pair<String, String> pair : serverEntries) {
                            if (RequestSigner.areEqual(pair.getSecond(), "https://portal.example/playing.m3u")) {
                                hasDefaultServer = true;
                                break;
                            }
                        }
                        if (!hasDefaultServer) {
                            serverEntries.add(0, new Pair<>("Main Server", "https://portal.example/playing.m3u"));
                        }
                    }
                    // Switch servers are appended last in list order. Any Switch entry whose URL
                    // matches one already listed, including the default, is left out.
                    synchronized (mainActivity.dynamicServers) {
                        ArrayList<DynamicServer> switchServers = new ArrayList<>();
                        for (Object entry : mainActivity.dynamicServers) {
                            DynamicServer dynamicServer = (DynamicServer) entry;
                            if (StringUtilsKt.equalsIgnoreCase(dynamicServer.getType(), "Switch")) {
                                switchServers.add(dynamicServer);
                            }
                        }
                        // Switch servers are added only when their URL is not listed yet
                        for (DynamicServer dynamicServer : switchServers) {
                            boolean alreadyListed = false;
                            for (Pair<String, String> pair : serverEntries) {
                                if (RequestSigner.areEqual(pair.getSecond(), dynamicServer.getUrl())) {
                                    alreadyListed = true;
                                    break;
                                }
                            }
                            if (!alreadyListed) {
                                serverEntries.add(new Pair<>(dynamicServer.getName(), dynamicServer.getUrl()));
                            }
                        }
                    }
                    // Each pair becomes one row. A row whose URL matches the activity's current
                    // playlistUrl gets an "[Active]" suffix, a highlight colour and bold text.
                    // More than one row can be marked if URLs repeat across sections.
                    for (Pair<String, String> pair : serverEntries) {
                        String serverName = pair.getFirst();
                        String serverUrl = pair.getSecond();
                        boolean active = RequestSigner.areEqual(mainActivity.playlistUrl, serverUrl);
                        String label = active ? serverName + "  [Active]" : serverName;
                        LinearLayout serverRow = new LinearLayout(mainActivity);
                        // Orientation 0 is horizontal, and gravity 16 centres children vertically.
                        serverRow.setOrientation(0);
                        serverRow.setGravity(16);
                        serverRow.setPadding(16, 12, 16, 12);
                        // The row takes focus and clicks, while the play button is set
                        // non-focusable, so D-pad focus moves from row to row. Both the button and
                        // the row get a PlaylistSwitchListener for the same server, differing only in mode
                        // 0 or 1.
                        serverRow.setFocusable(true);
                        serverRow.setClickable(true);
                        serverRow.setBackgroundResource(R.drawable.bg_glass_card);
                        serverRow.setOnFocusChangeListener(new FocusHighlighter(serverRow, 2));
                        TextView serverLabel = new TextView(mainActivity);
                        serverLabel.setText(label);
                        serverLabel.setTextColor(active ? Color.parseColor("#34D399") : -1);
                        if (active) {
                            serverLabel.setTypeface(null, 1);
                        }
                        // Width 0 with weight 1 lets the label take all the width left over beside
                        // the buttons.
                        serverLabel.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
                        ImageButton playButton = new ImageButton(mainActivity);
                        playButton.setImageResource(android.R.drawable.ic_media_play);
                        playButton.setColorFilter(Color.parseColor("#10B981"));
                        playButton.setBackgroundColor(0);
                        playButton.setPadding(10, 0, 20, 0);
                        playButton.setFocusable(false);
                        playButton.setOnClickListener(new PlaylistSwitchListener(mainActivity, serverName, serverUrl, 0));
                        serverRow.addView(serverLabel);
                        serverRow.addView(playButton);
                        serverRow.setOnClickListener(new PlaylistSwitchListener(mainActivity, serverName, serverUrl, 1));
                        serverList.addView(serverRow);
                    }
                    // Entries whose key starts with __META_, as StringUtilsKt.startsWith
                    // decides, are skipped. The rest are copied into a LinkedHashMap in the source
                    // map's iteration order.
                    Map<String, String> customPlaylists = AppData.INSTANCE.getCustomPlaylists();
                    LinkedHashMap<String, String> playlists = new LinkedHashMap<>();
                    for (Map.Entry<String, String> entry : customPlaylists.entrySet()) {
                        if (!StringUtilsKt.startsWith(entry.getKey(), "__META_", false)) {
                            playlists.put(entry.getKey(), entry.getValue());
                        }
                    }
                    // The Custom Playlists heading and rows appear only when at least one entry
                    // survives the filter.
                    if (!playlists.isEmpty()) {
                        TextView customHeading = new TextView(mainActivity);
                        customHeading.setText("Custom Playlists");
                        customHeading.setTextColor(Color.parseColor("#10B981"));
                        customHeading.setTextSize(16.0f);
                        customHeading.setTypeface(null, 1);
                        customHeading.setPadding(0, 20, 0, 10);
                        serverList.addView(customHeading);
                        for (Map.Entry<String, String> entry : playlists.entrySet()) {
                            String playlistName = entry.getKey();
                            String playlistUrl = entry.getValue();
                            boolean active = RequestSigner.areEqual(mainActivity.playlistUrl, playlistUrl);
                            String label = active ? playlistName + "  [Active]" : playlistName;
                            LinearLayout playlistRow = new LinearLayout(mainActivity);
                            playlistRow.setOrientation(0);
                            playlistRow.setGravity(16);
                            playlistRow.setPadding(16, 12, 16, 12);
                            playlistRow.setFocusable(true);
                            playlistRow.setClickable(true);
                            playlistRow.setBackgroundResource(R.drawable.bg_glass_card);
                            playlistRow.setOnFocusChangeListener(new FocusHighlighter(playlistRow, 3));
                            TextView playlistLabel = new TextView(mainActivity);
                            playlistLabel.setText(label);
                            playlistLabel.setTextColor(active ? Color.parseColor("#34D399") : -1);
                            if (active) {
                                playlistLabel.setTypeface(null, 1);
                            }
                            playlistLabel.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
                            ImageButton playButton = new ImageButton(mainActivity);
                            playButton.setImageResource(android.R.drawable.ic_media_play);
                            playButton.setColorFilter(Color.parseColor("#10B981"));
                            playButton.setBackgroundColor(0);
                            playButton.setPadding(10, 0, 20, 0);
                            playButton.setFocusable(false);
                            // For custom rows the play button uses mode 2 and the row click uses
                            // mode 3. The delete button gets an ItemActionListener holding the
                            // playlistName, URL and activity.
                            playButton.setOnClickListener(new PlaylistSwitchListener(mainActivity, playlistName, playlistUrl, 2));
                            ImageButton deleteButton = new ImageButton(mainActivity);
                            deleteButton.setImageResource(android.R.drawable.ic_menu_delete);
                            deleteButton.setColorFilter(Color.parseColor("#EF4444"));
                            deleteButton.setBackgroundColor(0);
                            deleteButton.setFocusable(false);
                            deleteButton.setOnClickListener(new ItemActionListener(mainActivity, playlistName, playlistUrl, mainActivity));
                            playlistRow.addView(playlistLabel);
                            playlistRow.addView(playButton);
                            playlistRow.addView(deleteButton);
                            playlistRow.setOnClickListener(new PlaylistSwitchListener(mainActivity, playlistName, playlistUrl, 3));
                            serverList.addView(playlistRow);
                        }
                    }
                    // The divider is a full-width view 2 px tall, with 20 px margins above and
                    // below.
                    View divider = new View(mainActivity);
                    LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(-1, 2);
                    dividerParams.topMargin = 20;
                    dividerParams.bottomMargin = 20;
                    divider.setLayoutParams(dividerParams);
                    divider.setBackgroundColor(Color.parseColor("#334155"));
                    serverList.addView(divider);
                    TextView linkHeading = new TextView(mainActivity);
                    linkHeading.setText("1. Add via M3U Link");
                    linkHeading.setTextColor(Color.parseColor("#10B981"));
                    linkHeading.setTextSize(16.0f);
                    linkHeading.setTypeface(null, 1);
                    linkHeading.setPadding(0, 20, 0, 10);
                    EditText nameInput = new EditText(mainActivity);
                    nameInput.setHint("Playlist Name (Optional)");
                    nameInput.setTextColor(-1);
                    nameInput.setHintTextColor(-7829368);
                    nameInput.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#34D399")));
                    EditText linkInput = new EditText(mainActivity);
                    linkInput.setHint("http://...");
                    linkInput.setTextColor(-1);
                    linkInput.setHintTextColor(-7829368);
                    linkInput.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#34D399")));
                    Button addLinkButton = new Button(mainActivity);
                    addLinkButton.setText("Add M3U Link");
                    addLinkButton.setBackgroundColor(Color.parseColor("#0ea5e9"));
                    addLinkButton.setTextColor(-1);
                    addLinkButton.setFocusable(true);
                    // The listener holds both fields and the filtered map, so the typed name and
                    // link are read when the button is clicked, not when the dialog is built.
                    addLinkButton.setOnClickListener(new ItemActionListener(linkInput, nameInput, mainActivity, playlists));
                    serverList.addView(linkHeading);
                    serverList.addView(nameInput);
                    serverList.addView(linkInput);
                    serverList.addView(addLinkButton);
                    TextView fileHeading = new TextView(mainActivity);
                    fileHeading.setText("2. Add via Local File (.m3u/.m3u8)");
                    fileHeading.setTextColor(Color.parseColor("#10B981"));
                    fileHeading.setTextSize(16.0f);
                    fileHeading.setTypeface(null, 1);
                    fileHeading.setPadding(0, 30, 0, 10);
                    Button pickFileButton = new Button(mainActivity);
                    pickFileButton.setText("Select File from Device");
                    pickFileButton.setBackgroundColor(Color.parseColor("#d97706"));
                    pickFileButton.setTextColor(-1);
                    pickFileButton.setFocusable(true);
                    // The local-file button only hands off to ControlClickListener in mode 15.
                    pickFileButton.setOnClickListener(new ControlClickListener(mainActivity, 15));
                    serverList.addView(fileHeading);
                    serverList.addView(pickFileButton);
                    // The scrolling list sits inside the outer card below its title, so the title
                    // and the Close row stay fixed while the list scrolls.
                    scrollView.addView(serverList);
                    LinearLayout card = new LinearLayout(mainActivity);
                    card.setOrientation(1);
                    card.setPadding(40, 40, 40, 40);
                    // The card background is a rounded rectangle with a 40 px corner radius, and
                    // 8388613 below is end gravity, which right-aligns Close in left-to-right
                    // layouts.
                    GradientDrawable cardBackground = new GradientDrawable();
                    cardBackground.setCornerRadius(40.0f);
                    cardBackground.setColor(Color.parseColor("#1E293B"));
                    card.setBackground(cardBackground);
                    TextView dialogTitle = new TextView(mainActivity);
                    dialogTitle.setText("Server Switch");
                    dialogTitle.setTextSize(20.0f);
                    dialogTitle.setTextColor(-1);
                    dialogTitle.setTypeface(null, 1);
                    dialogTitle.setPadding(0, 0, 0, 20);
                    card.addView(dialogTitle);
                    card.addView(scrollView);
                    LinearLayout closeRow = new LinearLayout(mainActivity);
                    closeRow.setOrientation(0);
                    closeRow.setGravity(8388613);
                    closeRow.setPadding(0, 20, 0, 0);
                    TextView closeLabel = new TextView(mainActivity);
                    closeLabel.setText("Close");
                    closeLabel.setTextSize(16.0f);
                    closeLabel.setTextColor(Color.parseColor("#F87171"));
                    closeLabel.setPadding(40, 20, 40, 20);
                    closeLabel.setClickable(true);
                    closeLabel.setFocusable(true);
                    closeLabel.setOnFocusChangeListener(new CloseLabelFocusListener(closeLabel, 2));
                    closeRow.addView(closeLabel);
                    card.addView(closeRow);
                    // The window background is made transparent so that only the rounded card
                    // shows, not the default dialog frame.
                    AlertDialog dialog = new AlertDialog.Builder(mainActivity).setView(card).create();
                    Window window = dialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawableResource(android.R.color.transparent);
                    }
                    // Close is wired only after create(), because its listener needs the dialog
                    // instance to dismiss.
                    closeLabel.setOnClickListener(new DismissClickListener(dialog, 0));
                    mainActivity.infoDialog = dialog;
                    // Liveness is checked again just before show(). If it fails, the dialog is
                    // stored in infoDialog but never shown.
                    if (MainScreenSetup.isAlive(mainActivity)) {
                        dialog.show();
                    }
                } catch (Throwable ignored) {
                }
                break;
            case 5:
                // Id 5 empties the category cache before handing a LoginResultHandler, with
                // DispatcherHolder.io, to CoroutineLauncher.launch on the activity's scope, so nothing cached
                // earlier survives the reload.
                mainActivity.categoryCache.clear();

                LifecycleScope scope = ActivityExtensions.getLifecycleScope(mainActivity);

                CoroutineLauncher.launch(
                        scope,
                        DispatcherHolder.io,
                        new LoginResultHandler(
                                mainActivity,
                                mainActivity,
                                null,
                                0
                        ),
                        2
                );
                return true;
            case 6:
                // Id 6 only asks for confirmation. The deletion is left to ClearUserDataAction,
                // which gets the activity twice.
                MainScreenSetup.showDialog(mainActivity, "Data Warning", "All your recent, favorite, auto-tuned, and custom channels will be permanently deleted. Are you sure you want to proceed?", null, "Yes, Delete", false, new ClearUserDataAction(mainActivity, mainActivity), 20);
                return true;
            case 7:
                // The current live-user count is joined to the HTML template by
                // MiscUtils.concatWithInt. Html.fromHtml with flag 0 (legacy mode) turns the bold
                // tags, line breaks and links into spans.
                String developerInfo = MiscUtils.concatWithInt(AppData.INSTANCE.getLiveUsersCount(), "<b>Developer:</b> <a href='https://www.facebook.com/example.developer'>Sam Carter</a><br><br><b>Community:</b> <a href='https://t.me/example_community'>Join Telegram</a><br><br><b>Live Users:</b> ");

                Spanned developerInfoText = Html.fromHtml(developerInfo, 0);

                MainScreenSetup.showDialog(
                        mainActivity,
                        "Developer Info",
                        developerInfoText,
                        null,
                        "Awesome!",
                        false,
                        new NoOpDialogAction(2),
                        4
                );
                return true;
            case 8:
                // Id 8 shows a confirmation dialog whose action is ActionRunnable in mode 3.
                MainScreenSetup.showDialog(mainActivity, "Sign Out", "Are you sure you want to log out from your account?", null, "Yes, Sign Out", false, new ActionRunnable(mainActivity, 3), 20);
                return true;
            case 9:
                // Id 9 finishes the activity.
                mainActivity.finish();
                return true;
            case 11:
                // Id 11 hands a UpdateCheckTask to CoroutineLauncher.launch on the activity's scope, with the
                // same dispatcher as id 5.
                LifecycleScope updateScope = ActivityExtensions.getLifecycleScope(mainActivity);

                CoroutineLauncher.launch(
                        updateScope,
                        DispatcherHolder.io,
                        new UpdateCheckTask(
                                mainActivity,
                                null,
                                4
                        ),
                        2
                );
                return true;
            case 13:
                // The guide is first opened inside the app. If that throws, an ACTION_VIEW intent
                // for the same page is sent, and if that fails too a short toast is shown.
                try {
                    mainActivity.openRenewWeb("https://portal.example/Remote_Guide", "TV Remote Guide");
                } catch (Throwable openError) {
                    try {
                        Uri guideUri = Uri.parse("https://portal.example/Remote_Guide");

                        Intent intent = new Intent("android.intent.action.VIEW", guideUri);

                        mainActivity.startActivity(intent);
                    } catch (Throwable browserError) {
                        int duration = Toast.LENGTH_SHORT;

                        Toast.makeText(mainActivity, "Could not open the guide.", duration).show();
                    }
                }
                break;
            case 14:
                // Id 14 toggles the default TV option. The new value is stored under
                // DEFAULT_TV_OPTION_ENABLED, the menu title is rebuilt from it, and an OSD message
                // reports it.
                mainActivity.defaultTvOptionEnabled = !mainActivity.defaultTvOptionEnabled;
                SharedPreferences prefs = mainActivity.getSharedPreferences("AppPrefs", 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("DEFAULT_TV_OPTION_ENABLED", mainActivity.defaultTvOptionEnabled);
                editor.apply();
                if (mainActivity.hasDrawerLayout() && mainActivity.hasNavView()) {
                    MenuItem defaultTvItem = mainActivity.getNavView().getMenu().findItem(14);
                    if (defaultTvItem != null) {
                        defaultTvItem.setTitle("Default TV Option (" + (mainActivity.defaultTvOptionEnabled ? "ON" : "OFF") + ')');
                    }
                }
                PlayerScreenHelper.showOsdMessage(mainActivity, "Default TV Option " + (mainActivity.defaultTvOptionEnabled ? "Enabled" : "Disabled"), false);
                return true;
            case 15:
                // Id 15 shows the bug-report dialog only while the activity is alive. Any failure
                // while building it is swallowed.
                if (!MainScreenSetup.isAlive(mainActivity)) {
                    break;
                }
                try {
                    LinearLayout reportForm = new LinearLayout(mainActivity);
                    reportForm.setOrientation(1);
                    reportForm.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
                    EditText descriptionInput = new EditText(mainActivity);
                    descriptionInput.setHint("Describe the problem (e.g. Buffering, Audio issue, Channel down)...");
                    descriptionInput.setTextColor(-1);
                    descriptionInput.setHintTextColor(Color.parseColor("#64748B"));
                    descriptionInput.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#34D399")));
                    descriptionInput.setMinLines(3);
                    reportForm.addView(descriptionInput);
                    // channelName falls back to "None" when there is no current channel or the
                    // channel has no name.
                    Channel currentChannel = mainActivity.currentChannel;
                    String channelName;
                    if (currentChannel == null || (channelName = currentChannel.getName()) == null) {
                        channelName = "None";
                    }

                    // The text field is passed to ReportSubmitAction, so the description is read
                    // when the report is sent, not when the dialog opens.
                    MainScreenSetup.showDialog(
                            mainActivity,
                            "Report Bug / Issue",
                            "Current Channel: ".concat(channelName),
                            reportForm,
                            "Send Report",
                            true,
                            new ReportSubmitAction(descriptionInput, mainActivity, mainActivity)
                    );
                } catch (Throwable ignored) {
                }
                break;
            case 16:
                // Id 16 first tries the in-app page with null arguments. The fallback builds the
                // page path from the first ten entries of DelayHelper.charCodes, each cast to a
                // char. Fewer than ten entries makes the loop throw, which ends in the toast.
                int[] charCodes = DelayHelper.charCodes;
                try {
                    mainActivity.openRenewWeb(null, null);
                } catch (Throwable openError) {
                    try {
                        // The stored mobile value is trimmed first. Only an 11-character value
                        // that starts with 01 is added as a mobile query parameter; any other
                        // value opens the page without one.
                        String mobile = StringHelper.trim(AppData.INSTANCE.getUserMobile()).toString();
                        String pageUrl;

                        if (mobile.length() == 11 && StringUtilsKt.startsWith(mobile, "01", false)) {
                            StringBuilder path = new StringBuilder(10);
                            for (int i = 0; i < 10; i++) {
                                path.append((char) charCodes[i]);
                            }
                            String baseUrl = "https://portal.example" + path;
                            pageUrl = baseUrl + "?mobile=" + mobile;
                        } else {
                            StringBuilder path = new StringBuilder(10);
                            for (int i = 0; i < 10; i++) {
                                path.append((char) charCodes[i]);
                            }
                            pageUrl = "https://portal.example" + path;
                        }

                        Uri parse3 = Uri.parse(pageUrl);
                        Intent intent = new Intent("android.intent.action.VIEW", parse3);

                        // FLAG_ACTIVITY_NEW_TASK lets the browser start as its own task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        mainActivity.startActivity(intent);
                    } catch (Throwable browserError) {
                        int duration = Toast.LENGTH_SHORT;

                        Toast.makeText(mainActivity, "No web browser found to open this link.", duration).show();
                    }
                }
                break;
            default:
                break;
        }
        // Cases that break out of the switch, and ids with no case, return true here like the
        // cases that return early.
        return true;
    }

}
