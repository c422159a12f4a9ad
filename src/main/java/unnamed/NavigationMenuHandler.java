/*
 * Handles taps in the app's navigation drawer and applies window insets to the drawer view. The b
 * method calls d() on the drawer layout, then switches on the menu item id. Some ids flip a saved
 * preference and retitle their own menu item. Some open confirmation dialogs whose action objects
 * do the work, and some launch jobs through CoroutineLauncher.launch on the activity's scope. Id 4 builds a
 * server-switch dialog from the activity's synced server list and the stored custom playlists. The
 * d method runs when insets arrive and copies them into the navigation view's rect and paddings.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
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
                // Id 1 works as a toggle. If channel loading is already running, a second tap
                // clears the flag, sets volume to 0 when playback is paused and 1 otherwise, and
                // refreshes app data instead of asking again.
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
                    SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("AppPrefs", 0);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("DATA_SAVER_ENABLED", mainActivity.dataSaverEnabled);
                    editor.apply();
                    // The title is rebuilt from the flag, so it always shows the current state.
                    // Flipping to true gives "Data Saver (ON)".
                    if (mainActivity.hasDrawerLayout() && mainActivity.hasNavView()) {
                        MenuItem findItem = mainActivity.getNavView().getMenu().findItem(2);
                        if (findItem != null) {
                            findItem.setTitle("Data Saver (" + (mainActivity.dataSaverEnabled ? "ON" : "OFF") + ')');
                        }
                    }
                    // When there is no player, only the preference and the menu title change.
                    if (mainActivity.hasExoPlayer()) {
                        DefaultTrackSelector.Parameters.Builder buildUponParameters = mainActivity.getTrackSelector().buildUponParameters();
                        // ON caps video at 854x480 and 1,200,000 bits per second. OFF clears the
                        // size limits and sets the bitrate cap to Integer.MAX_VALUE, so no bitrate
                        // is excluded.
                        if (mainActivity.dataSaverEnabled) {
                            buildUponParameters.setMaxVideoSize(854, 480);
                            buildUponParameters.setMaxVideoBitrate(1_200_000);
                            PlayerScreenHelper.showOsdMessage(mainActivity, "Data Saver ON (Max 480p)", false);
                        } else {
                            buildUponParameters.clearVideoSizeConstraints();
                            buildUponParameters.setMaxVideoBitrate(Integer.MAX_VALUE);
                            PlayerScreenHelper.showOsdMessage(mainActivity, "Data Saver OFF (Smart Auto Resolution)", false);
                        }
                        // Changes on the builder take effect only once it is built and passed back
                        // to the track selector.
                        mainActivity.getTrackSelector().setParameters(buildUponParameters.build());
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
                    AlertDialog alertDialog = mainActivity.infoDialog;
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                    ScrollView scrollView = new ScrollView(mainActivity);
                    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. Orientation 1 is vertical, and
                    // typeface style 1 is bold.
                    scrollView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
                    scrollView.setPadding(10, 0, 10, 0);
                    LinearLayout linearLayout = new LinearLayout(mainActivity);
                    linearLayout.setOrientation(1);
                    linearLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
                    TextView textView = new TextView(mainActivity);
                    textView.setText("Select Server (Active marked)");
                    textView.setTextColor(Color.parseColor("#10B981"));
                    textView.setTextSize(16.0f);
                    textView.setTypeface(null, 1);
                    textView.setPadding(0, 0, 0, 10);
                    linearLayout.addView(textView);
                    // arrayList holds (name, url) pairs in the order the rows will appear. URLs
                    // are compared with RequestSigner.areEqual so that one URL is not listed twice.
                    ArrayList<Pair<String, String>> arrayList = new ArrayList<>();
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
                        arrayList.add(new Pair<>("Main Server", "https://portal.example/playing.m3u"));
                    } else {
                        for (DynamicServer dynamicServer : mainServers) {
                            arrayList.add(new Pair<>(dynamicServer.getName(), dynamicServer.getUrl()));
                        }
                        // The default main server is always listed first unless already present
                        boolean hasDefaultServer = false;
                        for (Pair<String, String> pair : arrayList) {
                            if (RequestSigner.areEqual(pair.getSecond(), "https://portal.example/playing.m3u")) {
                                hasDefaultServer = true;
                                break;
                            }
                        }
                        if (!hasDefaultServer) {
                            arrayList.add(0, new Pair<>("Main Server", "https://portal.example/playing.m3u"));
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
                            for (Pair<String, String> pair : arrayList) {
                                if (RequestSigner.areEqual(pair.getSecond(), dynamicServer.getUrl())) {
                                    alreadyListed = true;
                                    break;
                                }
                            }
                            if (!alreadyListed) {
                                arrayList.add(new Pair<>(dynamicServer.getName(), dynamicServer.getUrl()));
                            }
                        }
                    }
                    // Each pair becomes one row. A row whose URL matches the activity's current
                    // playlistUrl gets an "[Active]" suffix, a highlight colour and bold text.
                    // More than one row can be marked if URLs repeat across sections.
                    for (Pair<String, String> pair : arrayList) {
                        String serverName = pair.getFirst();
                        String serverUrl = pair.getSecond();
                        boolean active = RequestSigner.areEqual(mainActivity.playlistUrl, serverUrl);
                        String label = active ? serverName + "  [Active]" : serverName;
                        LinearLayout linearLayout2 = new LinearLayout(mainActivity);
                        // Orientation 0 is horizontal, and gravity 16 centres children vertically.
                        linearLayout2.setOrientation(0);
                        linearLayout2.setGravity(16);
                        linearLayout2.setPadding(16, 12, 16, 12);
                        // The row takes focus and clicks, while the play button is set
                        // non-focusable, so D-pad focus moves from row to row. Both the button and
                        // the row get a PlaylistSwitchListener for the same server, differing only in mode
                        // 0 or 1.
                        linearLayout2.setFocusable(true);
                        linearLayout2.setClickable(true);
                        linearLayout2.setBackgroundResource(R.drawable.bg_glass_card);
                        linearLayout2.setOnFocusChangeListener(new FocusHighlighter(linearLayout2, 2));
                        TextView textView2 = new TextView(mainActivity);
                        textView2.setText(label);
                        textView2.setTextColor(active ? Color.parseColor("#34D399") : -1);
                        if (active) {
                            textView2.setTypeface(null, 1);
                        }
                        // Width 0 with weight 1 lets the label take all the width left over beside
                        // the buttons.
                        textView2.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
                        ImageButton imageButton = new ImageButton(mainActivity);
                        imageButton.setImageResource(android.R.drawable.ic_media_play);
                        imageButton.setColorFilter(Color.parseColor("#10B981"));
                        imageButton.setBackgroundColor(0);
                        imageButton.setPadding(10, 0, 20, 0);
                        imageButton.setFocusable(false);
                        imageButton.setOnClickListener(new PlaylistSwitchListener(mainActivity, serverName, serverUrl, 0));
                        linearLayout2.addView(textView2);
                        linearLayout2.addView(imageButton);
                        linearLayout2.setOnClickListener(new PlaylistSwitchListener(mainActivity, serverName, serverUrl, 1));
                        linearLayout.addView(linearLayout2);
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
                        TextView textView3 = new TextView(mainActivity);
                        textView3.setText("Custom Playlists");
                        textView3.setTextColor(Color.parseColor("#10B981"));
                        textView3.setTextSize(16.0f);
                        textView3.setTypeface(null, 1);
                        textView3.setPadding(0, 20, 0, 10);
                        linearLayout.addView(textView3);
                        for (Map.Entry<String, String> entry : playlists.entrySet()) {
                            String key = entry.getKey();
                            String playlistUrl = entry.getValue();
                            boolean active = RequestSigner.areEqual(mainActivity.playlistUrl, playlistUrl);
                            String label = active ? key + "  [Active]" : key;
                            LinearLayout linearLayout3 = new LinearLayout(mainActivity);
                            linearLayout3.setOrientation(0);
                            linearLayout3.setGravity(16);
                            linearLayout3.setPadding(16, 12, 16, 12);
                            linearLayout3.setFocusable(true);
                            linearLayout3.setClickable(true);
                            linearLayout3.setBackgroundResource(R.drawable.bg_glass_card);
                            linearLayout3.setOnFocusChangeListener(new FocusHighlighter(linearLayout3, 3));
                            TextView textView4 = new TextView(mainActivity);
                            textView4.setText(label);
                            textView4.setTextColor(active ? Color.parseColor("#34D399") : -1);
                            if (active) {
                                textView4.setTypeface(null, 1);
                            }
                            textView4.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
                            ImageButton imageButton2 = new ImageButton(mainActivity);
                            imageButton2.setImageResource(android.R.drawable.ic_media_play);
                            imageButton2.setColorFilter(Color.parseColor("#10B981"));
                            imageButton2.setBackgroundColor(0);
                            imageButton2.setPadding(10, 0, 20, 0);
                            imageButton2.setFocusable(false);
                            // For custom rows the play button uses mode 2 and the row click uses
                            // mode 3. The delete button gets an ItemActionListener holding the
                            // key, URL and activity.
                            imageButton2.setOnClickListener(new PlaylistSwitchListener(mainActivity, key, playlistUrl, 2));
                            ImageButton imageButton3 = new ImageButton(mainActivity);
                            imageButton3.setImageResource(android.R.drawable.ic_menu_delete);
                            imageButton3.setColorFilter(Color.parseColor("#EF4444"));
                            imageButton3.setBackgroundColor(0);
                            imageButton3.setFocusable(false);
                            imageButton3.setOnClickListener(new ItemActionListener(mainActivity, key, playlistUrl, mainActivity));
                            linearLayout3.addView(textView4);
                            linearLayout3.addView(imageButton2);
                            linearLayout3.addView(imageButton3);
                            linearLayout3.setOnClickListener(new PlaylistSwitchListener(mainActivity, key, playlistUrl, 3));
                            linearLayout.addView(linearLayout3);
                        }
                    }
                    // The divider is a full-width view 2 px tall, with 20 px margins above and
                    // below.
                    View view = new View(mainActivity);
                    LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(-1, 2);
                    dividerParams.topMargin = 20;
                    dividerParams.bottomMargin = 20;
                    view.setLayoutParams(dividerParams);
                    view.setBackgroundColor(Color.parseColor("#334155"));
                    linearLayout.addView(view);
                    TextView textView5 = new TextView(mainActivity);
                    textView5.setText("1. Add via M3U Link");
                    textView5.setTextColor(Color.parseColor("#10B981"));
                    textView5.setTextSize(16.0f);
                    textView5.setTypeface(null, 1);
                    textView5.setPadding(0, 20, 0, 10);
                    EditText editText = new EditText(mainActivity);
                    editText.setHint("Playlist Name (Optional)");
                    editText.setTextColor(-1);
                    editText.setHintTextColor(-7829368);
                    editText.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#34D399")));
                    EditText editText2 = new EditText(mainActivity);
                    editText2.setHint("http://...");
                    editText2.setTextColor(-1);
                    editText2.setHintTextColor(-7829368);
                    editText2.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#34D399")));
                    Button button = new Button(mainActivity);
                    button.setText("Add M3U Link");
                    button.setBackgroundColor(Color.parseColor("#0ea5e9"));
                    button.setTextColor(-1);
                    button.setFocusable(true);
                    // The listener holds both fields and the filtered map, so the typed name and
                    // link are read when the button is clicked, not when the dialog is built.
                    button.setOnClickListener(new ItemActionListener(editText2, editText, mainActivity, playlists));
                    linearLayout.addView(textView5);
                    linearLayout.addView(editText);
                    linearLayout.addView(editText2);
                    linearLayout.addView(button);
                    TextView textView6 = new TextView(mainActivity);
                    textView6.setText("2. Add via Local File (.m3u/.m3u8)");
                    textView6.setTextColor(Color.parseColor("#10B981"));
                    textView6.setTextSize(16.0f);
                    textView6.setTypeface(null, 1);
                    textView6.setPadding(0, 30, 0, 10);
                    Button button2 = new Button(mainActivity);
                    button2.setText("Select File from Device");
                    button2.setBackgroundColor(Color.parseColor("#d97706"));
                    button2.setTextColor(-1);
                    button2.setFocusable(true);
                    // The local-file button only hands off to ControlClickListener in mode 15.
                    button2.setOnClickListener(new ControlClickListener(mainActivity, 15));
                    linearLayout.addView(textView6);
                    linearLayout.addView(button2);
                    // The scrolling list sits inside the outer card below its title, so the title
                    // and the Close row stay fixed while the list scrolls.
                    scrollView.addView(linearLayout);
                    LinearLayout linearLayout4 = new LinearLayout(mainActivity);
                    linearLayout4.setOrientation(1);
                    linearLayout4.setPadding(40, 40, 40, 40);
                    // The card background is a rounded rectangle with a 40 px corner radius, and
                    // 8388613 below is end gravity, which right-aligns Close in left-to-right
                    // layouts.
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setCornerRadius(40.0f);
                    gradientDrawable.setColor(Color.parseColor("#1E293B"));
                    linearLayout4.setBackground(gradientDrawable);
                    TextView textView7 = new TextView(mainActivity);
                    textView7.setText("Server Switch");
                    textView7.setTextSize(20.0f);
                    textView7.setTextColor(-1);
                    textView7.setTypeface(null, 1);
                    textView7.setPadding(0, 0, 0, 20);
                    linearLayout4.addView(textView7);
                    linearLayout4.addView(scrollView);
                    LinearLayout linearLayout5 = new LinearLayout(mainActivity);
                    linearLayout5.setOrientation(0);
                    linearLayout5.setGravity(8388613);
                    linearLayout5.setPadding(0, 20, 0, 0);
                    TextView textView8 = new TextView(mainActivity);
                    textView8.setText("Close");
                    textView8.setTextSize(16.0f);
                    textView8.setTextColor(Color.parseColor("#F87171"));
                    textView8.setPadding(40, 20, 40, 20);
                    textView8.setClickable(true);
                    textView8.setFocusable(true);
                    textView8.setOnFocusChangeListener(new CloseLabelFocusListener(textView8, 2));
                    linearLayout5.addView(textView8);
                    linearLayout4.addView(linearLayout5);
                    // The window background is made transparent so that only the rounded card
                    // shows, not the default dialog frame.
                    AlertDialog create = new AlertDialog.Builder(mainActivity).setView(linearLayout4).create();
                    Window window = create.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawableResource(android.R.color.transparent);
                    }
                    // Close is wired only after create(), because its listener needs the dialog
                    // instance to dismiss.
                    textView8.setOnClickListener(new DismissClickListener(create, 0));
                    mainActivity.infoDialog = create;
                    // Liveness is checked again just before show(). If it fails, the dialog is
                    // stored in infoDialog but never shown.
                    if (MainScreenSetup.isAlive(mainActivity)) {
                        create.show();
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

                Spanned spanned = Html.fromHtml(developerInfo, 0);

                MainScreenSetup.showDialog(
                        mainActivity,
                        "Developer Info",
                        spanned,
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
                LifecycleScope scope2 = ActivityExtensions.getLifecycleScope(mainActivity);

                CoroutineLauncher.launch(
                        scope2,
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
                        Uri parse = Uri.parse("https://portal.example/Remote_Guide");

                        Intent intent = new Intent("android.intent.action.VIEW", parse);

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
                SharedPreferences sharedPreferences2 = mainActivity.getSharedPreferences("AppPrefs", 0);
                SharedPreferences.Editor editor2 = sharedPreferences2.edit();
                editor2.putBoolean("DEFAULT_TV_OPTION_ENABLED", mainActivity.defaultTvOptionEnabled);
                editor2.apply();
                if (mainActivity.hasDrawerLayout() && mainActivity.hasNavView()) {
                    MenuItem findItem5 = mainActivity.getNavView().getMenu().findItem(14);
                    if (findItem5 != null) {
                        findItem5.setTitle("Default TV Option (" + (mainActivity.defaultTvOptionEnabled ? "ON" : "OFF") + ')');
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
                    LinearLayout linearLayout6 = new LinearLayout(mainActivity);
                    linearLayout6.setOrientation(1);
                    linearLayout6.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
                    EditText editText3 = new EditText(mainActivity);
                    editText3.setHint("Describe the problem (e.g. Buffering, Audio issue, Channel down)...");
                    editText3.setTextColor(-1);
                    editText3.setHintTextColor(Color.parseColor("#64748B"));
                    editText3.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#34D399")));
                    editText3.setMinLines(3);
                    linearLayout6.addView(editText3);
                    // channelName falls back to "None" when there is no current channel or the
                    // channel has no name.
                    Channel channel2 = mainActivity.currentChannel;
                    String channelName;
                    if (channel2 == null || (channelName = channel2.getName()) == null) {
                        channelName = "None";
                    }

                    // The text field is passed to ReportSubmitAction, so the description is read
                    // when the report is sent, not when the dialog opens.
                    MainScreenSetup.showDialog(
                            mainActivity,
                            "Report Bug / Issue",
                            "Current Channel: ".concat(channelName),
                            linearLayout6,
                            "Send Report",
                            true,
                            new ReportSubmitAction(editText3, mainActivity, mainActivity)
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
