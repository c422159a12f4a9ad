/*
 * Main screen of a streaming player. onCreate looks up the views, sets up the player and either
 * loads channels for a stored, valid mobile number or shows the login screen. dispatchKeyEvent and
 * dispatchTouchEvent then turn remote keys and swipes into channel changes, seeks, volume and
 * brightness changes. Server notices come from intent extras or from the AppPrefs
 * SharedPreferences file and appear as dialogs, a scrolling bar or a pending flag. Background work
 * runs as coroutine jobs kept in fields, so each can be cancelled before it is replaced, and
 * onDestroy cancels them all. Most state is kept in public fields and the activity is passed to
 * helpers such as PlaybackController, PlayerScreenHelper and MainScreenSetup, while channel lists
 * and the user's mobile number live in AppData.INSTANCE.
 */
package com.example.chitraiptv;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.app.UiModeManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.LoudnessEnhancer;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.Rational;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.media3.common.C;
import androidx.media3.datasource.ResolvingDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.dash.DashMediaSource;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.text.Regex;
import kotlinx.coroutines.Job;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ActionRunnable;
import unnamed.ActivityExtensions;
import unnamed.MainScreenCallbacks;
import androidx.appcompat.app.AlertDialog;
import unnamed.ApiDataFetcher;
import androidx.core.content.ContextCompat;
import unnamed.BaseActivity;
import unnamed.ChannelClickListener;
import unnamed.ChannelListAdapter;
import unnamed.ControlClickListener;
import unnamed.CoroutineLauncher;
import unnamed.CoroutineTask;
import unnamed.CrashHandler;
import unnamed.MainActivityCoroutine;
import unnamed.DelayHelper;
import unnamed.DismissListener;
import unnamed.DispatcherHolder;
import androidx.core.content.res.ResourcesCompat;
import unnamed.PermissionAndInsetsCallbacks;
import kotlin.text.StringsKt;
import unnamed.LifecycleScope;
import unnamed.MainActivityDelayedTask;
import unnamed.MainScreenSetup;
import kotlin.ranges.RangesKt;
import unnamed.MediaActionReceiver;
import unnamed.NoticeTimerLambda;
import unnamed.NotificationHelper;
import unnamed.OfflineLoginTask;
import unnamed.OrientationDetector;
import unnamed.PlaybackController;
import unnamed.PlaybackWatchdogLambda;
import unnamed.PlayerScreenHelper;
import unnamed.RequestSigner;
import androidx.activity.result.ActivityResultLauncher;
import unnamed.ScrollRunnable;
import unnamed.StringHelper;
import unnamed.StringUtilsKt;
import unnamed.TextPostRunnable;
import androidx.core.view.ViewCompat;

/**
 * Views and player objects are assigned after construction, mostly in onCreate. Each is read
 * through a getter that fails when the field is unset, and a matching has* method lets callers
 * test the field first. Code that may run before onCreate finishes, or after a partial startup
 * failure, uses the has* form.
 */
public final class MainActivity extends BaseActivity {
    public static final int DEFAULT_MODE = 0;
    public ResolvingDataSource.Factory resolvingDataSourceFactory;
    public DashMediaSource.Factory dashSourceFactory;
    public DrawerLayout drawerLayout;
    public HlsMediaSource.Factory hlsSourceFactory;
    public NavigationView navView;
    public Job playbackJob;
    public ProgressiveMediaSource.Factory progressiveSourceFactory;
    public PlayerView playerView;
    public boolean isReady;
    public ExoPlayer exoPlayer;
    public int autoTuneIndex;
    public DefaultTrackSelector trackSelector;
    public DefaultBandwidthMeter bandwidthMeter;
    public int selectedCategoryIndex;
    public RecyclerView recyclerView;
    public CoroutineTask overlayAutoHideJob;
    public SearchView searchView;
    public TabLayout tabLayout;
    public CoroutineTask numberInputJob;
    public LinearLayout playerLoadingOverlay;
    public Job prefetchJob;
    public TextView playerErrorNotice;
    public CoroutineTask refreshJob;
    public HorizontalScrollView serverScrollViewPortrait;
    public CoroutineTask bufferWatchdogJob;
    public HorizontalScrollView serverScrollViewOsd;
    public CoroutineTask trackCheckJob;
    public LinearLayout serverListContainerOsd;
    public Job noticeHideJob;
    public ChannelListAdapter adapter;
    public CoroutineTask popupHideJob;
    public ChannelListAdapter overlayAdapter;
    public CoroutineTask channelPopupHideJob;
    public Job startWatchdogJob;
    public CoroutineTask seekJob;
    public CoroutineTask autoTuneJob;
    public Job bufferMonitorJob;
    public CoroutineTask retryJob;
    public CoroutineTask autoHideJob;
    public CoroutineTask gestureJob;
    public CoroutineTask clockJob;
    public AudioManager audioManager;
    /**
     * Gesture state for dispatchTouchEvent. The ACTION_DOWN branch fills these fields and later
     * MOVE and UP events of the same gesture read them: the start coordinates, the starting volume
     * and brightness, which half of the player was touched, and the playback position a horizontal
     * seek is measured from.
     */
    public float touchStartY;
    public boolean isLandscape;
    public float touchStartX;
    public boolean isContentVisible;
    public int initialVolume;
    public boolean isZoomed;
    public float initialBrightness;
    public boolean isSearchOpen;
    public boolean isVerticalGesture;
    public long lastSignalLabelTime;
    public boolean isRightHalfGesture;
    public boolean defaultTvOptionEnabled;
    public boolean isSeekGesture;
    public Channel currentChannel;
    public long seekStartPosition;
    public boolean isTvMode;
    public boolean dataSaverEnabled;
    /**
     * Mirrors the last value passed to onPictureInPictureModeChanged. updateWatermark reads it to
     * hide the logo in the small window, and onStop reads it to keep playing while in
     * picture-in-picture.
     */
    public boolean isInPip;
    /**
     * Set when picture-in-picture starts. onResume clears it when the activity is back in full
     * screen. If it is still set when onStop runs, the player is paused and the whole task is
     * removed.
     */
    public boolean finishOnStop;
    /**
     * Set by openRenewWeb when the player was playing as the web screen opened. onResume clears it
     * and restarts playback once. A failed launch clears it at once.
     */
    public boolean resumePlaybackOnResume;
    /** Mute flag: the mute button flips it, and the player's volume follows it (0 when set). */
    public boolean isMuted;
    public boolean isOfflineLoginInProgress;
    public int boostLevel;
    /**
     * Wall-clock millis of the last syncPlaylist launch. onResume skips an automatic sync within
     * 30 seconds of it.
     */
    public long lastSyncTime;
    public LoudnessEnhancer loudnessEnhancer;
    public CoroutineTask noticeTimerJob;
    public ActivityResultLauncher filePickerLauncher;
    public AlertDialog infoDialog;
    public AlertDialog imageDialog;
    /**
     * Counts sync retries made through retrySync. Once it reaches 3, further calls only show a
     * toast.
     */
    public int syncRetryCount;
    public AlertDialog noticeDialog;
    /**
     * Latched on each ACTION_DOWN. It is true when the finger starts within 64 dp of the top of
     * the screen, and then the whole gesture bypasses the player's own gesture handling.
     */
    public boolean isTouchInStatusBar;
    /**
     * True when a notice intent arrived with no content before the first sync finished, so nothing
     * could be shown yet. Any intent that does show something clears it.
     */
    public boolean isPendingNotice;
    public OrientationDetector orientationListener;
    public boolean firstFrameRendered;
    public int lastOrientation;
    public long lastBackPressTime;
    private final Lazy appVersion;
    public final List categoryNames;
    public final Set deadUrls;
    public final Set pendingTokens;
    public final ConcurrentHashMap<String, String> autoTunedUrls;
    public final ConcurrentHashMap resumePositions;
    public final ConcurrentHashMap<String, Set<String>> streamUrlsByName;
    public final ConcurrentHashMap playlistByStreamUrl;
    public final ConcurrentHashMap categoryCache;
    public final List<DynamicServer> dynamicServers;
    public String selectedCategory;
    public String planType;
    public int selectedChannelIndex;
    public String deviceId;
    public String deviceModel;
    public final ConcurrentHashMap streamHeaders;
    public final ConcurrentHashMap<String, String> fastestMirrors;
    public final ArrayList autoTuneQueue;
    public final ArrayList autoTunedChannels;
    /**
     * Digits typed on a remote. dispatchKeyEvent appends up to four, and showChannelPopup reads
     * them as a 1-based channel number.
     */
    public String channelNumberInput;
    public final ArrayList recentList;
    /**
     * Starts at 15 and is replaced in onCreate by the music stream's maximum, raised to at least
     * 1. The volume percentage in dispatchTouchEvent divides by this value.
     */
    public int maxVolume;
    public final List<String> failoverUrls;
    public String currentSource;
    public final ConcurrentHashMap<String, Long> latencyByUrl;
    public final Set triedUrls;
    public String playlistUrl;
    public String playlistName;
    public final DefaultLoadErrorHandlingPolicy loadErrorPolicy;
    public final MainScreenCallbacks bandwidthListener;
    public final MediaActionReceiver mediaActionReceiver;
    public final ActivityResultLauncher notificationPermissionLauncher;
    public final ActivityResultLauncher playerSettingsLauncher;
    /**
     * True while Smart Auto Tune runs: ActionRunnable 5 sets it, and the end of autoTuneNext or
     * a second tap on the menu item clears it. Watchdogs and failover stay idle meanwhile.
     */
    public boolean isAutoTuning;
    /** The current stream's watchdog or probe job (buffer watchdog, track check, channel probe). */
    public CoroutineTask recoveryJob;
    /** Auto-hide of the on-screen seek message; each new message cancels the one before. */
    public Job seekMessageHideJob;
    /** Consecutive playback failures of the current stream; a successful load resets it. */
    public int retryCount;
    /**
     * Set with its time by the fullscreen button, so OrientationDetector keeps the requested
     * orientation until the device is turned to match it.
     */
    public boolean manualOrientationChange;
    public long manualOrientationChangeTime;
    /** Pending checks of the current stream; releasing the players cancels and empties them. */
    public final ArrayList<Job> pendingResults = new ArrayList<>();

    /**
     * All shared lists are synchronized wrappers and all maps and sets are concurrent, so they can
     * be handed to the IO-dispatcher work this activity launches. The defaults set here (playlist
     * URL and name, plan label, empty device fields) stay in place until onCreate loads the saved
     * values.
     */
    public MainActivity() {
        ActionRunnable initializer = new ActionRunnable(this, 0);
        appVersion = LazyKt.lazy(initializer);
        categoryNames = Collections.synchronizedList(new ArrayList<>());
        deadUrls = Collections.newSetFromMap(new ConcurrentHashMap<>());
        pendingTokens = Collections.newSetFromMap(new ConcurrentHashMap<>());
        autoTunedUrls = new ConcurrentHashMap<>();
        resumePositions = new ConcurrentHashMap<>();
        streamUrlsByName = new ConcurrentHashMap<>();
        playlistByStreamUrl = new ConcurrentHashMap<>();
        categoryCache = new ConcurrentHashMap<>();
        dynamicServers = Collections.synchronizedList(new ArrayList<>());
        selectedCategory = "Default";
        planType = "Lifetime";
        selectedChannelIndex = -1;
        deviceId = "";
        deviceModel = "";
        streamHeaders = new ConcurrentHashMap<>();
        fastestMirrors = new ConcurrentHashMap<>();
        autoTuneQueue = new ArrayList<>();
        autoTunedChannels = new ArrayList<>();
        channelNumberInput = "";
        recentList = new ArrayList<>();
        maxVolume = 15;
        failoverUrls = Collections.synchronizedList(new ArrayList<>());
        currentSource = "";
        latencyByUrl = new ConcurrentHashMap<>();
        triedUrls = Collections.newSetFromMap(new ConcurrentHashMap<>());
        // Default playlist address. onCreate replaces it with CURRENT_PLAYLIST_URL from AppPrefs
        // and falls back to this value again when the saved one is blank.
        playlistUrl = "https://streambox.example/playing.m3u";
        playlistName = "Main Server";
        // Media3 load-error policy with a minimum of 3 retries per load before an error is
        // reported to the player.
        loadErrorPolicy = new DefaultLoadErrorHandlingPolicy(3);
        // The same activity-bound object is removed from the bandwidth meter in onDestroy, so the
        // instance must not be replaced after it has been registered.
        bandwidthListener = new MainScreenCallbacks(this, 0);
        // Receives the ACTION_PREV, ACTION_NEXT and ACTION_PLAY_PAUSE broadcasts that
        // createPipAction attaches to the picture-in-picture buttons. It is registered in onCreate
        // and unregistered in onDestroy.
        mediaActionReceiver = new MediaActionReceiver(1, this);
        ActivityResultContracts.RequestPermission permissionContract = new ActivityResultContracts.RequestPermission();
        notificationPermissionLauncher = registerLauncher(new PermissionAndInsetsCallbacks(13), permissionContract);
        ActivityResultContracts.StartActivityForResult settingsContract = new ActivityResultContracts.StartActivityForResult();
        playerSettingsLauncher = registerLauncher(new MainScreenCallbacks(this, 1), settingsContract);
    }

    /**
     * Static pass-throughs to the AppData singleton, so other code can read recent channels or set
     * playlists and the sync flag without holding an activity.
     */
    public static List getRecentChannels() {
        return AppData.INSTANCE.getRecentChannels();
    }

    public static void setCustomPlaylists(Map playlists) {
        AppData.INSTANCE.setCustomPlaylists(playlists);
    }

    public static void setInitialSyncComplete(boolean complete) {
        AppData.INSTANCE.setInitialSyncComplete(complete);
    }

    /**
     * Never returns null. If the player has not been assigned, it calls
     * RequestSigner.throwUninitialized with the field name, and the throw that follows stops the
     * method from falling through. Every other non-null getter in the class uses the same pattern.
     */
    public final ExoPlayer getExoPlayer() {
        ExoPlayer player = exoPlayer;
        if (player == null) {
            RequestSigner.throwUninitialized("exoPlayer");
            throw null;
        }
        return player;
    }

    /**
     * The has* checks let a caller test a late-assigned field before calling the matching getter,
     * which would fail instead of returning null.
     */
    public final boolean hasAdapter() {
        return adapter != null;
    }

    public final boolean hasDrawerLayout() {
        return drawerLayout != null;
    }

    public final boolean hasExoPlayer() {
        return exoPlayer != null;
    }

    public final boolean hasNavView() {
        return navView != null;
    }

    public final boolean hasOverlayAdapter() {
        return overlayAdapter != null;
    }

    public final boolean hasPlayerView() {
        return playerView != null;
    }

    public final boolean hasRecyclerView() {
        return recyclerView != null;
    }

    public final boolean hasSearchView() {
        return searchView != null;
    }

    public final NavigationView getNavView() {
        NavigationView view = navView;
        if (view == null) {
            RequestSigner.throwUninitialized("navView");
            throw null;
        }
        return view;
    }

    public final ChannelListAdapter getOverlayAdapter() {
        ChannelListAdapter listAdapter = overlayAdapter;
        if (listAdapter == null) {
            RequestSigner.throwUninitialized("overlayAdapter");
            throw null;
        }
        return listAdapter;
    }

    public final TextView getPlayerErrorNotice() {
        TextView view = playerErrorNotice;
        if (view == null) {
            RequestSigner.throwUninitialized("playerErrorNotice");
            throw null;
        }
        return view;
    }

    public final LinearLayout getPlayerLoadingOverlay() {
        LinearLayout layout = playerLoadingOverlay;
        if (layout == null) {
            RequestSigner.throwUninitialized("playerLoadingOverlay");
            throw null;
        }
        return layout;
    }

    public final PlayerView getPlayerView() {
        PlayerView view = playerView;
        if (view == null) {
            RequestSigner.throwUninitialized("playerView");
            throw null;
        }
        return view;
    }

    public final RecyclerView getRecyclerView() {
        RecyclerView view = recyclerView;
        if (view == null) {
            RequestSigner.throwUninitialized("recyclerView");
            throw null;
        }
        return view;
    }

    public final ResolvingDataSource.Factory getResolvingDataSourceFactory() {
        ResolvingDataSource.Factory factory = resolvingDataSourceFactory;
        if (factory == null) {
            RequestSigner.throwUninitialized("resolvingDataSourceFactory");
            throw null;
        }
        return factory;
    }

    public final SearchView getSearchView() {
        SearchView view = searchView;
        if (view == null) {
            RequestSigner.throwUninitialized("searchView");
            throw null;
        }
        return view;
    }

    /** The search box that the search button shows and hides: the search view itself. */
    public final SearchView getSearchContainer() {
        return getSearchView();
    }

    /** The data source the DASH, HLS and progressive factories read through: the resolving one. */
    public final ResolvingDataSource.Factory getDataSourceFactory() {
        return getResolvingDataSourceFactory();
    }

    public final TabLayout getTabLayout() {
        TabLayout layout = tabLayout;
        if (layout == null) {
            RequestSigner.throwUninitialized("tabLayout");
            throw null;
        }
        return layout;
    }

    public final DefaultTrackSelector getTrackSelector() {
        DefaultTrackSelector selector = trackSelector;
        if (selector == null) {
            RequestSigner.throwUninitialized("trackSelector");
            throw null;
        }
        return selector;
    }

    /**
     * Routes a launch or push intent by its type. The type comes from the trimmed push_type extra,
     * or from type when push_type is empty. chat_reply opens the support chat, and every other
     * value, including empty, is handled as a notice. A null intent gives empty strings everywhere
     * and so ends in the stored-notice or pending branch. A failure while reading the type returns
     * silently, and each branch swallows its own errors.
     */
    public final void handleIntent(Intent intent) {
        String fallbackUrl = null;
        String type;
        try {
            String pushType = intent != null ? intent.getStringExtra("push_type") : null;
            type = pushType != null ? StringHelper.trim(pushType).toString() : null;
            if (type == null) {
                type = "";
            }
            if (type.length() == 0) {
                String fallbackType = intent != null ? intent.getStringExtra("type") : null;
                type = fallbackType != null ? StringHelper.trim(fallbackType).toString() : null;
                if (type == null) {
                    type = "";
                }
            }
        } catch (Throwable e) {
            return;
        }
        if (type.equals("chat_reply")) {
            String mobile = "";
            try {
                // A read failure or a missing value leaves mobile empty, which selects the support
                // page without a query parameter.
                String saved = getSharedPreferences("AppPrefs", 0).getString("USER_MOBILE", "");
                mobile = StringHelper.trim(saved == null ? "" : saved).toString();
            } catch (Throwable ignored) {
            }
            try {
                // Only a mobile of exactly 11 characters is appended. For example, 01712345678
                // gives support.php?mobile=01712345678, while a 10-character value opens the bare
                // support.php.
                String supportUrl = mobile.length() == 11
                        ? "https://streambox.example/support.php?mobile=".concat(mobile)
                        : "https://streambox.example/support.php";
                String chatExtra = intent != null ? intent.getStringExtra("chat_url") : null;
                String chatUrl = chatExtra != null ? StringHelper.trim(chatExtra).toString() : null;
                if (chatUrl == null) {
                    chatUrl = "";
                }
                // An empty chat_url falls back to the url extra, and a missing url leaves chatUrl
                // empty.
                if (chatUrl.length() == 0) {
                    if (intent != null) {
                        String urlExtra = intent.getStringExtra("url");
                        if (urlExtra != null) {
                            fallbackUrl = StringHelper.trim(urlExtra).toString();
                        }
                    }
                    chatUrl = fallbackUrl != null ? fallbackUrl : "";
                }
                // The intent's URL is opened only when it is non-empty, has the same host and
                // scheme as supportUrl, and does not end in /renew or /renew.php. Any other value
                // is replaced by supportUrl, and the screen title is always Support Chat.
                openRenewWeb(chatUrl.length() != 0 && isSameOrigin(chatUrl, supportUrl)
                        && !chatUrl.endsWith("/renew") && !chatUrl.endsWith("/renew.php")
                        ? chatUrl : supportUrl, "Support Chat");
            } catch (Throwable ignored) {
            }
        } else {
            try {
                // Each notice field prefers its notice_* extra and then falls back to the plain
                // one: notice_title then title, notice_body then body, notice_photo_url then
                // image. All values are trimmed, and missing ones become empty strings.
                String titleExtra = intent != null ? intent.getStringExtra("notice_title") : null;
                String title = titleExtra != null ? StringHelper.trim(titleExtra).toString() : null;
                if (title == null) {
                    title = "";
                }
                if (title.length() == 0) {
                    String altTitle = intent != null ? intent.getStringExtra("title") : null;
                    title = altTitle != null ? StringHelper.trim(altTitle).toString() : null;
                    if (title == null) {
                        title = "";
                    }
                }
                String bodyExtra = intent != null ? intent.getStringExtra("notice_body") : null;
                String body = bodyExtra != null ? StringHelper.trim(bodyExtra).toString() : null;
                if (body == null) {
                    body = "";
                }
                if (body.length() == 0) {
                    String altBody = intent != null ? intent.getStringExtra("body") : null;
                    body = altBody != null ? StringHelper.trim(altBody).toString() : null;
                    if (body == null) {
                        body = "";
                    }
                }
                String photoExtra = intent != null ? intent.getStringExtra("notice_photo_url") : null;
                String photoUrl = photoExtra != null ? StringHelper.trim(photoExtra).toString() : null;
                if (photoUrl == null) {
                    photoUrl = "";
                }
                if (photoUrl.length() == 0) {
                    String imageExtra = intent != null ? intent.getStringExtra("image") : null;
                    String image = imageExtra != null ? StringHelper.trim(imageExtra).toString() : null;
                    photoUrl = image != null ? image : "";
                }
                // Any text opens the text dialog. Before that, the title and body are saved under
                // LAST_SHOWN_NOTICE_DETAIL_KEY in the same title-newline-body form that
                // showMultiNotices builds, so that method later sees this notice as already shown
                // and does not repeat it.
                if (title.length() > 0 || body.length() > 0) {
                    isPendingNotice = false;
                    try {
                        SharedPreferences sharedPreferences = getSharedPreferences("AppPrefs", 0);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("LAST_SHOWN_NOTICE_DETAIL_KEY",
                                StringHelper.trim(title).toString() + "\n" + StringHelper.trim(body).toString());
                        editor.apply();
                    } catch (Throwable ignored) {
                    }
                    showNoticeDialog(title, body, photoUrl.length() != 0 ? photoUrl : fallbackUrl);
                } else {
                    // With no text, a photo URL alone opens the full-screen image dialog instead.
                    if (photoUrl.length() > 0) {
                        isPendingNotice = false;
                        showImageDialog(photoUrl);
                        return;
                    }
                    // An intent with no content falls back to the notices saved by sync. These are
                    // used only once AppData reports that the initial sync is complete.
                    if (AppData.INSTANCE.isInitialSyncComplete()) {
                        showMultiNotices();
                        return;
                    }
                    // Shown once the initial sync has finished.
                    isPendingNotice = true;
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Compares only host and scheme, both without regard to letter case. Ports and paths are
     * ignored, so any page on the same scheme and host counts. A URL with no host, a reference
     * with no scheme, or any parse exception gives false.
     */
    private static boolean isSameOrigin(String url, String reference) {
        try {
            Uri uri = Uri.parse(url);
            Uri base = Uri.parse(reference);
            String host = uri.getHost();
            return host != null && host.equalsIgnoreCase(base.getHost())
                    && base.getScheme() != null && base.getScheme().equalsIgnoreCase(uri.getScheme());
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Returns true only when the active network reports NET_CAPABILITY_INTERNET (12). A missing
     * ConnectivityManager, no active network or no capabilities all give false. If the lookup
     * throws, it returns true, so sync and login attempts go ahead rather than stop.
     */
    public final boolean isNetworkAvailable() {
        try {
            Object systemService = getSystemService("connectivity");
            ConnectivityManager manager;
            if (systemService instanceof ConnectivityManager) {
                manager = (ConnectivityManager) systemService;
            } else {
                manager = null;
            }
            if (manager == null) {
                return false;
            }
            Network activeNetwork = manager.getActiveNetwork();
            if (activeNetwork == null) {
                return false;
            }
            NetworkCapabilities networkCapabilities = manager.getNetworkCapabilities(activeNetwork);
            if (networkCapabilities == null) {
                return false;
            }
            return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        } catch (Throwable e) {
            return true;
        }
    }

    /**
     * Runs in two passes, and each swallows its own errors. The first makes the watermark a direct
     * child of the player view, so its FrameLayout gravity and margins are measured against the
     * player. The second decides whether it shows and sizes it. Callers run this after
     * orientation, picture-in-picture, focus and notice-bar changes.
     */
    public final void updateWatermark() {
        try {
            if (hasPlayerView()) {
                ImageView watermark = findViewById(R.id.watermarkLogo);
                if (watermark != null) {
                    ViewParent parent = watermark.getParent();
                    ViewGroup group;
                    if (parent instanceof ViewGroup) {
                        group = (ViewGroup) parent;
                    } else {
                        group = null;
                    }
                    if (group != null && !group.equals(getPlayerView())) {
                        group.removeView(watermark);
                        // New wrap-content FrameLayout params are needed because the old params
                        // belonged to the previous parent's layout type. The second pass then
                        // replaces the size.
                        watermark.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
                        getPlayerView().addView(watermark);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        try {
            ImageView watermark = findViewById(R.id.watermarkLogo);
            if (watermark != null) {
                // WATERMARK_ENABLED defaults to true. When it is off, the logo is set to GONE and
                // no layout is computed.
                boolean enabled = getSharedPreferences("AppPrefs", 0).getBoolean("WATERMARK_ENABLED", true);
                if (!enabled) {
                    watermark.setVisibility(8);
                } else {
                    DelayHelper.applyLogo(watermark);
                    watermark.setAlpha(1.0F);
                    // VISIBLE (0) only outside picture-in-picture and in landscape or TV mode,
                    // otherwise GONE (8). The sizing below runs only when the logo ends up
                    // visible.
                    watermark.setVisibility(!isInPip && (isLandscape || isTvMode) ? 0 : 8);
                    if (watermark.getVisibility() == 0) {
                        float density = getResources().getDisplayMetrics().density;
                        ViewGroup.LayoutParams layoutParams = watermark.getLayoutParams();
                        FrameLayout.LayoutParams params;
                        if (layoutParams instanceof FrameLayout.LayoutParams) {
                            params = (FrameLayout.LayoutParams) layoutParams;
                        } else {
                            params = null;
                        }
                        if (params != null) {
                            boolean tv = isTvMode;
                            // TV uses 122×109 dp and phones 82×72 dp, converted with the display
                            // density. For example, at density 2 a phone logo is 164×144 px.
                            // Gravity 8388693 is bottom|end, which anchors it in the bottom-right
                            // corner.
                            int heightDp = tv ? 109 : 72;
                            params.width = (int) ((tv ? 122 : 82) * density);
                            params.height = (int) (heightDp * density);
                            params.gravity = Gravity.BOTTOM | Gravity.END;
                            View noticeBar = findViewById(R.id.scrollingNoticeBar);
                            int bottomOffset;
                            // Lifts the logo above a visible notice bar. If the bar has not been
                            // measured yet (height 0), 48 dp is assumed. For example, at density 2
                            // with an unmeasured bar, the bottom margin is 96 + 32 = 128 px and
                            // the end margin is 32 px.
                            if (noticeBar != null && noticeBar.getVisibility() == 0) {
                                int barHeight = noticeBar.getHeight();
                                bottomOffset = barHeight > 0 ? barHeight : (int) (48.0F * density);
                            } else {
                                bottomOffset = 0;
                            }
                            int margin = (int) (16.0F * density);
                            params.setMargins(0, 0, margin, bottomOffset + margin);
                            watermark.setLayoutParams(params);
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Opens RenewWebActivity for a URL and title. Blank values are left out of the intent. The
     * mobile number is taken from AppData, then from the USER_MOBILE preference, and is passed
     * only when it looks like an 11-digit number starting with 01.
     */
    public final void openRenewWeb(String url, String title) {
        String savedMobile = "";
        boolean wasPlaying;
        try {
            // Remembers whether the player was running, so onResume can restart it once after the
            // web screen closes. Any error while checking counts as not playing.
            wasPlaying = hasExoPlayer() && getExoPlayer().isPlaying();
        } catch (Throwable e) {
            wasPlaying = false;
        }
        resumePlaybackOnResume = wasPlaying;
        try {
            Intent intent = new Intent(this, RenewWebActivity.class);
            if (url != null && !StringHelper.isBlank(url)) {
                intent.putExtra("EXTRA_URL", StringHelper.trim(url).toString());
            }
            if (title != null && !StringHelper.isBlank(title)) {
                intent.putExtra("EXTRA_TITLE", StringHelper.trim(title).toString());
            }
            String mobile = StringHelper.trim(AppData.INSTANCE.getUserMobile()).toString();
            if (mobile.length() == 0) {
                try {
                    String storedMobile = getSharedPreferences("AppPrefs", 0).getString("USER_MOBILE", "");
                    String trimmed;
                    if (storedMobile != null) {
                        trimmed = StringHelper.trim(storedMobile).toString();
                    } else {
                        trimmed = null;
                    }
                    if (trimmed != null) {
                        savedMobile = trimmed;
                    }
                } catch (Throwable ignored) {
                }
                mobile = savedMobile;
            }
            // For example, 01712345678 is attached, but 1712345678 (10 characters) or 02123456789
            // (wrong prefix) are not.
            if (mobile.length() == 11 && StringUtilsKt.startsWith(mobile, "01", false)) {
                intent.putExtra("EXTRA_MOBILE", mobile);
            }
            startActivity(intent);
        } catch (Throwable e) {
            // A launch that failed must not leave the resume flag set, or the next onResume would
            // start playback for a screen that never opened. The exception is then passed on to
            // the caller.
            resumePlaybackOnResume = false;
            throw e;
        }
    }

    /**
     * Allows at most three retries. With syncRetryCount at 0, 1 and 2, a retry is launched and the
     * count becomes 1, 2 and 3. A fourth call only shows a long toast (length 1). Any pending
     * retry is cancelled first, so at most one delayed retry task (MainActivityDelayedTask variant
     * 1) is queued on the main dispatcher.
     */
    public final void retrySync() {
        int attempts = syncRetryCount;
        if (attempts >= 3) {
            Toast.makeText(this, "Couldn't sync with the server. Please check internet and try again.", 1).show();
            return;
        }
        syncRetryCount = attempts + 1;
        Job job = syncRetryJob;
        if (job != null) {
            job.cancel(null);
        }
        LifecycleScope scope = ActivityExtensions.getLifecycleScope(this);
        syncRetryJob = CoroutineLauncher.launch(scope, DispatcherHolder.main,
                new MainActivityDelayedTask(this, null, 1), 2);
    }

    /**
     * Held so that retrySync can replace a pending retry and onDestroy can cancel it.
     */
    public CoroutineTask syncRetryJob;

    /**
     * Shows the current notice at most once. The first entry in the MULTI_NOTICES JSON array with
     * a non-blank title wins. If there is none, a non-blank NOTICE_TEXT is used under the brand
     * name. A title-newline-description key is compared with LAST_SHOWN_NOTICE_DETAIL_KEY, and the
     * dialog opens only when they differ.
     */
    public final void showMultiNotices() {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences("AppPrefs", 0);
            String multiNotices = sharedPreferences.getString("MULTI_NOTICES", "[]");
            String json = multiNotices != null ? multiNotices : "[]";
            String title = "";
            String description = "";
            String imageUrl = null;
            JSONObject notice = null;
            try {
                JSONArray array = new JSONArray(json);
                int length = array.length();
                // Stops at the first item with a non-empty trimmed title. Later items, and earlier
                // ones with blank titles, are never shown by this method.
                for (int i = 0; i < length; i++) {
                    JSONObject item = array.getJSONObject(i);
                    String itemTitle = StringHelper.trim(item.optString("title", "")).toString();
                    if (itemTitle.length() > 0) {
                        title = itemTitle;
                        notice = item;
                        break;
                    }
                }
            } catch (Throwable e) {
                // Malformed JSON or a non-object entry resets the choice, so the NOTICE_TEXT
                // fallback below takes over.
                title = "";
                notice = null;
            }
            if (notice != null) {
                try {
                    description = StringHelper.trim(notice.optString("description", "")).toString();
                    String image = StringHelper.trim(notice.optString("image_url", "")).toString();
                    if (image.length() > 0) {
                        imageUrl = image;
                    }
                } catch (Throwable ignored) {
                }
            }
            // Fallback path. The title becomes BRAND_NAME, or StreamBox when that is blank or
            // unreadable, and the trimmed NOTICE_TEXT becomes the description. If NOTICE_TEXT is
            // also blank, the method returns and nothing is shown.
            if (title.length() == 0) {
                String noticeText = sharedPreferences.getString("NOTICE_TEXT", "");
                if (noticeText == null) {
                    noticeText = "";
                }
                if (StringHelper.isBlank(noticeText)) {
                    return;
                }
                String brand = "";
                try {
                    String savedBrand = getSharedPreferences("AppPrefs", 0).getString("BRAND_NAME", "");
                    String trimmed;
                    if (savedBrand != null) {
                        trimmed = StringHelper.trim(savedBrand).toString();
                    } else {
                        trimmed = null;
                    }
                    if (trimmed != null) {
                        brand = trimmed;
                    }
                    if (brand.length() == 0) {
                        brand = "StreamBox";
                    }
                } catch (Throwable e) {
                    brand = "StreamBox";
                }
                title = brand.length() != 0 ? brand : "StreamBox";
                description = StringHelper.trim(noticeText).toString();
            }
            // An empty description repeats the title, so the dialog body is never empty and the
            // dedup key always holds two parts.
            if (description.length() == 0) {
                description = title;
            }
            String detailKey = StringHelper.trim(title).toString() + "\n" + StringHelper.trim(description).toString();
            // The key is stored before the dialog opens, so a notice whose dialog fails to build
            // still counts as shown. For example, after title Offer and description Half price are
            // stored, the same pair is skipped next time, but a changed description is shown
            // again.
            if (!RequestSigner.areEqual(sharedPreferences.getString("LAST_SHOWN_NOTICE_DETAIL_KEY", null), detailKey)) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("LAST_SHOWN_NOTICE_DETAIL_KEY", detailKey);
                editor.apply();
                showNoticeDialog(title, description, imageUrl);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Builds a card-style dialog in code: an optional photo header, scrollable title and body, a
     * Close button and a round close icon in the corner. Any notice dialog already showing is
     * dismissed first. Failures in the first block, such as resources, return early, and later
     * failures are swallowed without storing the dialog.
     */
    public final void showNoticeDialog(String title, String body, String imageUrl) {
        float density;
        int padding;
        float radius;
        Typeface regularFont;
        try {
            Dialog current = noticeDialog;
            if (current != null && current.isShowing()) {
                AlertDialog dialog = noticeDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
            density = getResources().getDisplayMetrics().density;
            padding = (int) (20.0F * density);
            radius = padding;
            regularFont = null;
            try {
                // Both fonts are optional. A missing bold font falls back to the bold style (1) of
                // the default typeface, and a missing regular font leaves the body in the default
                // typeface.
                regularFont = ResourcesCompat.getFont(this, R.font.noto_sans_bengali);
            } catch (Throwable ignored) {
            }
        } catch (Throwable e) {
            return;
        }
        Typeface boldFont = null;
        try {
            try {
                boldFont = ResourcesCompat.getFont(this, R.font.noto_sans_bengali_bold);
            } catch (Throwable ignored) {
            }
            FrameLayout root = new FrameLayout(this);
            GradientDrawable background = new GradientDrawable();
            background.setShape(0);
            background.setColor(Color.parseColor("#1E293B"));
            background.setCornerRadius(radius);
            root.setBackground(background);
            ViewGroup.MarginLayoutParams rootParams = new FrameLayout.LayoutParams(-1, -2);
            int rootMargin = (int) (24.0F * density);
            rootParams.setMargins(rootMargin, rootMargin, rootMargin, rootMargin);
            root.setLayoutParams(rootParams);
            LinearLayout column = new LinearLayout(this);
            column.setOrientation(1);
            column.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
            // The photo header is 220 dp tall. setCornerRadii takes x/y pairs for top-left,
            // top-right, bottom-right and bottom-left, so only the top corners are rounded to
            // match the card. setClipToOutline crops the image to that shape.
            if (imageUrl != null && !StringHelper.isBlank(imageUrl)) {
                FrameLayout photoFrame = new FrameLayout(this);
                photoFrame.setLayoutParams(new LinearLayout.LayoutParams(-1, (int) (220.0F * density)));
                GradientDrawable photoBackground = new GradientDrawable();
                photoBackground.setShape(0);
                photoBackground.setColor(Color.parseColor("#1E293B"));
                photoBackground.setCornerRadii(new float[]{radius, radius, radius, radius, 0.0F, 0.0F, 0.0F, 0.0F});
                photoFrame.setBackground(photoBackground);
                photoFrame.setClipToOutline(true);
                ImageView photo = new ImageView(this);
                photo.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                photo.setContentDescription("Notice photo");
                photo.setOnClickListener(new ChannelClickListener(0, this, imageUrl));
                photoFrame.addView(photo);
                column.addView(photoFrame);
                Glide.with(this).load(imageUrl).into(photo);
            }
            ScrollView scrollView = new ScrollView(this);
            scrollView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            LinearLayout content = new LinearLayout(this);
            content.setOrientation(1);
            content.setPadding(padding, (int) (18.0F * density), padding, (int) (8.0F * density));
            content.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
            if (title.length() > 0) {
                TextView titleView = new TextView(this);
                titleView.setText(title);
                titleView.setTextSize(19.0F);
                if (boldFont != null) {
                    titleView.setTypeface(boldFont);
                } else {
                    titleView.setTypeface(null, 1);
                }
                titleView.setTextColor(-1);
                // The 40 dp end padding keeps long titles from running under the 36 dp round close
                // icon, which sits top|end (8388661) with 12 dp margins.
                titleView.setPadding(0, 0, (int) (40.0F * density), (int) (10.0F * density));
                titleView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                content.addView(titleView);
            }
            if (body.length() > 0) {
                TextView bodyView = new TextView(this);
                bodyView.setText(body);
                bodyView.setTextSize(15.0F);
                if (regularFont != null) {
                    bodyView.setTypeface(regularFont);
                }
                bodyView.setTextColor(Color.parseColor("#CBD5E1"));
                // Selectable body text lets the user copy things such as codes or numbers from the
                // notice.
                bodyView.setTextIsSelectable(true);
                bodyView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                content.addView(bodyView);
            }
            scrollView.addView(content);
            column.addView(scrollView);
            Button closeButton = new Button(this);
            closeButton.setText("Close");
            closeButton.setTextSize(15.0F);
            closeButton.setTypeface(null, 1);
            closeButton.setTextColor(-1);
            GradientDrawable buttonBackground = new GradientDrawable();
            buttonBackground.setShape(0);
            buttonBackground.setColor(Color.parseColor("#DB2777"));
            int smallMargin = (int) (12.0F * density);
            buttonBackground.setCornerRadius(smallMargin);
            closeButton.setBackground(buttonBackground);
            // The Close button is 48 dp tall, full width, with 20 dp side and bottom margins and
            // 12 dp above. Its corners use the same 12 dp value as its top margin.
            ViewGroup.MarginLayoutParams buttonParams = new LinearLayout.LayoutParams(-1, (int) (48.0F * density));
            buttonParams.setMargins(padding, smallMargin, padding, padding);
            closeButton.setLayoutParams(buttonParams);
            closeButton.setOnClickListener(new ControlClickListener(this, 0));
            column.addView(closeButton);
            root.addView(column);
            ImageButton closeIcon = new ImageButton(this);
            closeIcon.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            closeIcon.setColorFilter(Color.parseColor("#0F172A"));
            int iconPadding = (int) (7.0F * density);
            closeIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
            GradientDrawable iconBackground = new GradientDrawable();
            iconBackground.setShape(1);
            iconBackground.setColor(-1);
            closeIcon.setBackground(iconBackground);
            closeIcon.setContentDescription("Close");
            int iconSize = (int) (36.0F * density);
            FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(iconSize, iconSize);
            iconParams.gravity = Gravity.TOP | Gravity.END;
            iconParams.setMargins(smallMargin, smallMargin, smallMargin, smallMargin);
            closeIcon.setLayoutParams(iconParams);
            closeIcon.setOnClickListener(new ControlClickListener(this, 1));
            root.addView(closeIcon);
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(root);
            AlertDialog dialog = builder.create();
            // Both close controls share ControlClickListener, with ids 0 and 1 telling them apart.
            // The dismiss listener is set before show(), so every way of closing passes through
            // it.
            dialog.setOnDismissListener(new DismissListener(this, 0));
            dialog.show();
            Window window = dialog.getWindow();
            if (window != null) {
                // The window background is made transparent so that only the rounded card is
                // visible. Both window changes come after show(), so they apply to the window as
                // shown, full width and wrap-content height.
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
            if (window != null) {
                window.setLayout(-1, -2);
            }
            // The scroll area's limit is 45% of the screen height; for example, a 2000 px tall
            // display gives 900 px. The runnable is posted to the scroll view, so it runs after
            // the content has been added and laid out.
            int maxScrollHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.45);
            scrollView.post(new ScrollRunnable(maxScrollHeight, 0, scrollView));
            // Stored only after the dialog is fully shown, so the next call can find and dismiss
            // it.
            noticeDialog = dialog;
        } catch (Throwable ignored) {
        }
    }

    /**
     * Shows one image full screen on black. Any image dialog already showing is dismissed first.
     * The image, the close button and the background each get their own ControlClickListener id
     * (2, 3 and 4). The dialog is stored only after it is shown, and any failure leaves the
     * previous reference in place.
     */
    public final void showImageDialog(String imageUrl) {
        try {
            Dialog current = imageDialog;
            if (current != null && current.isShowing()) {
                AlertDialog dialog = imageDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
            FrameLayout root = new FrameLayout(this);
            root.setBackgroundColor(-16777216);
            root.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setAdjustViewBounds(true);
            imageView.setBackgroundColor(-16777216);
            imageView.setOnClickListener(new ControlClickListener(this, 2));
            ImageButton closeButton = new ImageButton(this);
            closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            closeButton.setBackgroundColor(0);
            closeButton.setContentDescription("Close");
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
            params.gravity = Gravity.TOP | Gravity.END;
            int margin = (int) (16.0F * closeButton.getResources().getDisplayMetrics().density);
            params.setMargins(margin, margin, margin, margin);
            closeButton.setLayoutParams(params);
            closeButton.setOnClickListener(new ControlClickListener(this, 3));
            root.addView(imageView);
            root.addView(closeButton);
            root.setOnClickListener(new ControlClickListener(this, 4));
            Glide.with(this).load(imageUrl).into(imageView);
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(root);
            AlertDialog dialog = builder.create();
            dialog.setOnDismissListener(new DismissListener(this, 1));
            dialog.show();
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.black);
            }
            if (window != null) {
                window.setLayout(-1, -1);
            }
            imageDialog = dialog;
        } catch (Throwable ignored) {
        }
    }

    /**
     * Handles key-down events only (action 0). The order of precedence is Back, left/right inside
     * the TV overlay, digits, Menu, left/right seeking, and then the TV-only mappings. Any branch
     * that sets done consumes the event. Anything not handled, and every key-up, goes to the
     * default dispatch.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean isDigitKey;
        // A key counts as a digit for KEYCODE_0 to KEYCODE_9 (7 to 16) or NUMPAD_0 to NUMPAD_9
        // (144 to 153). It is computed outside the try block because the post-processing after the
        // block needs it.
        if (7 > keyCode || keyCode >= 17) {
            int numpadCode = event.getKeyCode();
            isDigitKey = 144 <= numpadCode && numpadCode < 154;
        } else {
            isDigitKey = true;
        }
        boolean handled = false;
        try {
            if (event.getAction() == 0) {
                FrameLayout overlay = null;
                if (hasPlayerView()) {
                    overlay = getPlayerView().findViewById(R.id.overlayChannelContainer);
                }
                boolean overlayVisible = overlay != null && overlay.getVisibility() == 0;
                boolean drawerOpen = false;
                if (hasDrawerLayout()) {
                    // drawerOpen describes the start-side (8388611) drawer. It decides both the
                    // Back and Menu behaviour and whether seek and TV keys are handled at all.
                    drawerOpen = getDrawerLayout().isDrawerOpen(Gravity.START);
                }
                String digits = "";
                boolean done = false;
                // Back (4) undoes the top-most state: the channel overlay, then the drawer, then a
                // fully visible controller, then landscape on phones. Only when none of these
                // applies does an exit confirmation appear, titled with the brand name. Back is
                // always consumed.
                if (event.getKeyCode() == 4) {
                    if (overlayVisible) {
                        PlayerScreenHelper.closeChannelOverlay(this);
                    } else if (drawerOpen) {
                        getDrawerLayout().closeDrawers();
                    } else if (hasPlayerView() && getPlayerView().isControllerFullyVisible()) {
                        getPlayerView().hideController();
                    } else if (isLandscape && !isTvMode) {
                        PlayerScreenHelper.toggleOrientation(this);
                    } else {
                        String brand = "StreamBox";
                        try {
                            String savedBrand = getSharedPreferences("AppPrefs", 0).getString("BRAND_NAME", "");
                            String trimmed;
                            if (savedBrand != null) {
                                trimmed = StringHelper.trim(savedBrand).toString();
                            } else {
                                trimmed = null;
                            }
                            if (trimmed != null) {
                                // Here digits only holds the trimmed brand name. This branch
                                // always sets done, so no digit handling follows.
                                digits = trimmed;
                            }
                            if (digits.length() != 0) {
                                brand = digits;
                            }
                        } catch (Throwable ignored) {
                        }
                        MainScreenSetup.showDialog(this, "Exit ".concat(brand), "Do you want to close this app?",
                                null, "Yes", true, new ActionRunnable(this, 1), 4);
                    }
                    done = true;
                } else {
                    // With the channel overlay open on TV, left (21) and right (22) move within
                    // the overlay, before digit or seek handling sees them.
                    if (isTvMode && overlayVisible) {
                        int navKey = event.getKeyCode();
                        if (navKey == 21) {
                            PlayerScreenHelper.previousCategory(this);
                            done = true;
                        } else if (navKey == 22) {
                            PlayerScreenHelper.nextCategory(this);
                            done = true;
                        }
                    }
                    if (!done && isDigitKey) {
                        int digitKey = event.getKeyCode();
                        // Maps the key to its digit. For example, KEYCODE_5 (12) and NUMPAD_5
                        // (149) both give 5.
                        if (7 <= digitKey && digitKey < 17) {
                            digits = String.valueOf(event.getKeyCode() - 7);
                        } else if (144 <= digitKey && digitKey < 154) {
                            digits = String.valueOf(event.getKeyCode() - 144);
                        }
                        if (digits.length() > 0) {
                            PlayerScreenHelper.handleDigitInput(this, digits);
                            done = true;
                        }
                    }
                    if (!done) {
                        // Menu (82) toggles the drawer based on drawerOpen. The remaining keys are
                        // handled only while the drawer is closed.
                        if (event.getKeyCode() == 82) {
                            if (drawerOpen) {
                                getDrawerLayout().closeDrawers();
                            } else {
                                getDrawerLayout().open();
                            }
                            done = true;
                        } else if (!drawerOpen) {
                            // Seeking needs a known, positive duration (not Media3's TIME_UNSET)
                            // and content that PlaybackController classifies as video on demand
                            // for the current source.
                            boolean canSeek = hasExoPlayer() && getExoPlayer().getDuration() != C.TIME_UNSET
                                    && getExoPlayer().getDuration() > 0L
                                    && PlaybackController.isVodContent(currentChannel, this, currentSource);
                            if (isTvMode || isLandscape) {
                                int seekKey = event.getKeyCode();
                                if (seekKey != 21) {
                                    // Right (22) jumps 5 s forward, capped at the duration. For
                                    // example, at position 58,000 ms with a 60,000 ms duration it
                                    // seeks to 60,000. The new position is saved for resume, a +5s
                                    // label is shown, and a delayed task (variant 2) follows.
                                    // Nothing happens while the overlay is open.
                                    if (seekKey == 22 && !overlayVisible && canSeek) {
                                        long target = Math.min(getExoPlayer().getDuration(),
                                                getExoPlayer().getCurrentPosition() + 5000L);
                                        getExoPlayer().seekTo(target);
                                        PlayerScreenHelper.savePlaybackPosition(this, currentChannel, currentSource, target);
                                        PlayerScreenHelper.showOsdMessage(this, "+5s", false);
                                        CoroutineLauncher.launch(ActivityExtensions.getLifecycleScope(this), null,
                                                new MainActivityDelayedTask(this, null, 2), 3);
                                        done = true;
                                    }
                                } else if (!overlayVisible && canSeek) {
                                    // Left (21) jumps 5 s back, floored at 0. For example, 3,000
                                    // ms goes to 0. Then the same save, label and delayed task
                                    // follow, using variant 3.
                                    long target = Math.max(0L, getExoPlayer().getCurrentPosition() - 5000L);
                                    getExoPlayer().seekTo(target);
                                    PlayerScreenHelper.savePlaybackPosition(this, currentChannel, currentSource, target);
                                    PlayerScreenHelper.showOsdMessage(this, "-5s", false);
                                    CoroutineLauncher.launch(ActivityExtensions.getLifecycleScope(this), null,
                                            new MainActivityDelayedTask(this, null, 3), 3);
                                    done = true;
                                }
                            }
                            if (!done && isTvMode) {
                                // TV-only mappings. Center, Enter and Numpad Enter open the
                                // channel overlay. Info and Guide toggle the controller. Search
                                // clicks the search icon. Media play/pause keys click the play
                                // button. Up, Page Up and Channel Up press Next, and Down, Page
                                // Down and Channel Down press Prev. Left and Right change channel
                                // when seeking is not possible. Volume keys adjust the music
                                // stream, and Mute clicks the mute button.
                                switch (event.getKeyCode()) {
                                    case 23:
                                    case 66:
                                    case 160:
                                        if (!overlayVisible && !getPlayerView().isControllerFullyVisible()) {
                                            PlayerScreenHelper.toggleChannelOverlay(this);
                                            done = true;
                                        }
                                        break;
                                    case 165:
                                    case 172:
                                        if (getPlayerView().isControllerFullyVisible()) {
                                            getPlayerView().hideController();
                                        } else {
                                            getPlayerView().showController();
                                        }
                                        done = true;
                                        break;
                                    case 84: {
                                        ImageButton searchButton = findViewById(R.id.searchIconBtn);
                                        if (searchButton != null) {
                                            searchButton.performClick();
                                        }
                                        done = true;
                                        break;
                                    }
                                    case 85:
                                    case 126:
                                    case 127: {
                                        ImageButton playPause = getPlayerView().findViewById(R.id.btnPlayPause);
                                        if (playPause != null) {
                                            playPause.performClick();
                                        }
                                        done = true;
                                        break;
                                    }
                                    case 19:
                                    case 92:
                                    case 166:
                                        if (!overlayVisible) {
                                            getPlayerView().hideController();
                                            ImageButton nextButton = getPlayerView().findViewById(R.id.btnNext);
                                            if (nextButton != null) {
                                                nextButton.performClick();
                                            }
                                            done = true;
                                        }
                                        break;
                                    case 20:
                                    case 93:
                                    case 167:
                                        if (!overlayVisible) {
                                            getPlayerView().hideController();
                                            ImageButton prevButton = getPlayerView().findViewById(R.id.btnPrev);
                                            if (prevButton != null) {
                                                prevButton.performClick();
                                            }
                                            done = true;
                                        }
                                        break;
                                    // Reached only with the overlay closed. Seekable content
                                    // already used left/right for seeking above, so here they
                                    // change channel only when seeking is not possible.
                                    case 21:
                                        if (!overlayVisible && !canSeek) {
                                            PlayerScreenHelper.previousCategory(this);
                                            done = true;
                                        }
                                        break;
                                    case 22:
                                        if (!overlayVisible && !canSeek) {
                                            PlayerScreenHelper.nextCategory(this);
                                            done = true;
                                        }
                                        break;
                                    case 24: {
                                        AudioManager manager = audioManager;
                                        if (manager != null) {
                                            // Steps the music stream (3) by one unit with
                                            // FLAG_SHOW_UI (1), so the system volume panel
                                            // appears. The key is consumed even when audioManager
                                            // is null.
                                            manager.adjustStreamVolume(3, 1, 1);
                                        }
                                        done = true;
                                        break;
                                    }
                                    case 25: {
                                        AudioManager manager = audioManager;
                                        if (manager != null) {
                                            manager.adjustStreamVolume(3, -1, 1);
                                        }
                                        done = true;
                                        break;
                                    }
                                    case 164: {
                                        ImageButton muteButton = getPlayerView().findViewById(R.id.btnMute);
                                        if (muteButton != null) {
                                            muteButton.performClick();
                                        }
                                        done = true;
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
                handled = done;
            }
        } catch (Throwable ignored) {
        }
        // Extra handling for digit key-downs. After a handled digit, the popup is refreshed. If
        // the key was not handled, the digit is added to channelNumberInput directly, but only in
        // TV or landscape mode and while the search view is hidden.
        if (event.getAction() == 0 && isDigitKey) {
            if (handled && channelNumberInput.length() > 0) {
                showChannelPopup();
                return true;
            }
            if (!handled && (isTvMode || isLandscape) && (!hasSearchView() || getSearchView().getVisibility() != 0)) {
                int digitCode = event.getKeyCode();
                int digit = 7 <= digitCode && digitCode < 17 ? event.getKeyCode() - 7 : event.getKeyCode() - 144;
                // The input is capped at four digits. For example, 1234 followed by 5 stays 1234,
                // but the popup is still refreshed and the timers restart.
                if (channelNumberInput.length() < 4) {
                    channelNumberInput = channelNumberInput + digit;
                }
                showChannelPopup();
                // Each digit cancels the pending input and reset tasks and starts a new delayed
                // task (variant 0), so the wait is measured from the last key pressed.
                Job inputJob = numberInputJob;
                if (inputJob != null) {
                    inputJob.cancel(null);
                }
                Job channelPopupHide = channelPopupHideJob;
                if (channelPopupHide != null) {
                    channelPopupHide.cancel(null);
                }
                LifecycleScope scope = ActivityExtensions.getLifecycleScope(this);
                numberInputJob = CoroutineLauncher.launch(scope, DispatcherHolder.main,
                        new MainActivityDelayedTask(this, null, 0), 2);
                return true;
            }
        }
        if (handled) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Adds player gestures on top of normal touch dispatch. A vertical swipe on the right half
     * changes volume, one on the left half changes brightness, and a horizontal swipe seeks.
     * Gestures are taken only inside the player bounds, in landscape or TV mode, with the drawer
     * and channel overlay closed. A consumed gesture returns true without reaching child views.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        if (hasDrawerLayout()) {
            if (getDrawerLayout().isDrawerOpen(Gravity.START)) {
                return super.dispatchTouchEvent(event);
            }
        }
        if (event.getActionMasked() == 0) {
            // The top 64 dp of the screen is treated as the status-bar area; for example, at
            // density 3 that is the top 192 px. The check runs on DOWN only, and the result holds
            // for the rest of the gesture.
            float statusBarLimit = 64.0F * getResources().getDisplayMetrics().density;
            isTouchInStatusBar = event.getRawY() < statusBarLimit;
        }
        if (isTouchInStatusBar) {
            return super.dispatchTouchEvent(event);
        }
        try {
            if (hasPlayerView() && audioManager != null && hasExoPlayer()) {
                FrameLayout overlay = getPlayerView().findViewById(R.id.overlayChannelContainer);
                if (overlay == null || overlay.getVisibility() != 0) {
                    int[] location = new int[2];
                    getPlayerView().getLocationOnScreen(location);
                    int left = location[0];
                    Rect rect = new Rect(left, location[1], getPlayerView().getWidth() + left,
                            location[1] + getPlayerView().getHeight());
                    boolean inPlayer = rect.contains((int) event.getRawX(), (int) event.getRawY());
                    // A DOWN within 150 raw pixels of the left screen edge does not start a
                    // gesture, so the usual dispatch gets it.
                    if (inPlayer && (isLandscape || isTvMode)
                            && !(event.getActionMasked() == 0 && event.getRawX() < 150.0F)) {
                        boolean canSeek = hasExoPlayer() && getExoPlayer().getDuration() != C.TIME_UNSET
                                && getExoPlayer().getDuration() > 0L
                                && PlaybackController.isVodContent(currentChannel, this, currentSource);
                        int actionMasked = event.getActionMasked();
                        if (actionMasked == 0) {
                            Job job = gestureJob;
                            if (job != null) {
                                job.cancel(null);
                            }
                            touchStartY = event.getRawY();
                            touchStartX = event.getRawX();
                            initialVolume = audioManager.getStreamVolume(3);
                            // A negative screenBrightness means the window follows the system
                            // setting. It is read as 0.5 so that brightness swipes have a real
                            // value to start from.
                            if ((initialBrightness = getWindow().getAttributes().screenBrightness) < 0.0F) {
                                initialBrightness = 0.5F;
                            }
                            // A DOWN right of the player's horizontal midpoint selects volume, and
                            // one left of it selects brightness, for the whole gesture.
                            isRightHalfGesture = event.getRawX() > rect.left + rect.width() / 2;
                            isVerticalGesture = false;
                            isSeekGesture = false;
                            seekStartPosition = getExoPlayer().getCurrentPosition();
                        } else if (actionMasked == 2) {
                            float deltaY = touchStartY - event.getRawY();
                            float deltaX = event.getRawX() - touchStartX;
                            if (!isVerticalGesture && !isSeekGesture) {
                                // Locks the gesture direction once one axis moves more than 50 px
                                // and exceeds the other. Vertical always qualifies, and horizontal
                                // only when the content can seek. A copy of the event with
                                // ACTION_CANCEL (3) goes to the children so the player stops
                                // treating the touch as a tap, and the controller is hidden.
                                if (Math.abs(deltaY) > 50.0F && Math.abs(deltaY) > Math.abs(deltaX)) {
                                    isVerticalGesture = true;
                                    Job job = gestureJob;
                                    if (job != null) {
                                        job.cancel(null);
                                    }
                                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                                    cancelEvent.setAction(3);
                                    super.dispatchTouchEvent(cancelEvent);
                                    cancelEvent.recycle();
                                    getPlayerView().hideController();
                                } else if (Math.abs(deltaX) > 50.0F && Math.abs(deltaX) > Math.abs(deltaY) && canSeek) {
                                    isSeekGesture = true;
                                    Job job = gestureJob;
                                    if (job != null) {
                                        job.cancel(null);
                                    }
                                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                                    cancelEvent.setAction(3);
                                    super.dispatchTouchEvent(cancelEvent);
                                    cancelEvent.recycle();
                                    getPlayerView().hideController();
                                }
                            }
                            if (isVerticalGesture) {
                                int height = rect.height();
                                // Travel is measured as a fraction of the player height, with the
                                // height raised to at least 1. A full-height swipe changes the
                                // level by twice the range. For example, with a 1000 px player, a
                                // 250 px swipe up, max 15 and start 5: 0.25 × 15 × 2 + 5 = 12.5,
                                // which becomes 12, shown as 80%.
                                float fraction = deltaY / (height < 1 ? 1 : height);
                                if (isRightHalfGesture) {
                                    float startVolume = initialVolume;
                                    int max = maxVolume;
                                    int volume = RangesKt.coerceIn((int) (fraction * max * 2.0F + startVolume), 0, max);
                                    audioManager.setStreamVolume(3, volume, 0);
                                    PlayerScreenHelper.showSwipeIndicator(this, true, (int) ((float) volume / maxVolume * 100.0F));
                                    return true;
                                }
                                // Brightness uses the same doubled fraction, clamped to 0.01 to
                                // 1.0; the floor keeps the screen from going fully dark. For
                                // example, starting at 0.5, a 100 px swipe down on a 1000 px
                                // player gives 0.5 − 0.2 = 0.3, shown as 30%.
                                float brightness = fraction * 2.0F + initialBrightness;
                                if (!(brightness < 0.01F)) {
                                    if (brightness > 1.0F) {
                                        brightness = 1.0F;
                                    }
                                } else {
                                    brightness = 0.01F;
                                }
                                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                                attributes.screenBrightness = brightness;
                                getWindow().setAttributes(attributes);
                                PlayerScreenHelper.showSwipeIndicator(this, false, (int) (brightness * 100.0F));
                                return true;
                            }
                            if (isSeekGesture && canSeek) {
                                // The preview moves in 5-second steps per whole 30 px, truncated
                                // toward zero. For example, +95 px gives 3 × 5 = +15s, and −40 px
                                // gives −5s. The position itself changes only on release.
                                int seconds = (int) (deltaX / 30.0F) * 5;
                                PlayerScreenHelper.showOsdMessage(this, "Seek: " + (seconds >= 0 ? "+" : "") + seconds + "s", true);
                                return true;
                            }
                        } else if (actionMasked == 1 || actionMasked == 3) {
                            // On release or cancel, a delayed task (variant 4) is stored in
                            // gestureJob. The next DOWN cancels it, so back-to-back swipes do not
                            // let an earlier task run in the middle of a gesture.
                            if (isVerticalGesture) {
                                isVerticalGesture = false;
                                Job job = gestureJob;
                                if (job != null) {
                                    job.cancel(null);
                                }
                                gestureJob = CoroutineLauncher.launch(ActivityExtensions.getLifecycleScope(this), null,
                                        new MainActivityDelayedTask(this, null, 4), 3);
                                return true;
                            }
                            if (isSeekGesture && canSeek) {
                                isSeekGesture = false;
                                // Recomputes the step from the final x position. For example,
                                // starting at 100,000 ms with +95 px gives 115,000 ms, clamped to
                                // the duration when it is known and otherwise only floored at 0. A
                                // release under 30 px seeks nowhere but still clears the label and
                                // hides the controller.
                                int seconds = (int) ((event.getRawX() - touchStartX) / 30.0F) * 5;
                                if (seconds != 0) {
                                    long duration = getExoPlayer().getDuration();
                                    long start = seekStartPosition;
                                    long target;
                                    if (duration != C.TIME_UNSET) {
                                        target = RangesKt.coerceIn(seconds * 1000L + start, 0L, duration);
                                    } else {
                                        target = Math.max(0L, seconds * 1000L + start);
                                    }
                                    getExoPlayer().seekTo(target);
                                    PlayerScreenHelper.savePlaybackPosition(this, currentChannel, currentSource, target);
                                }
                                PlayerScreenHelper.hideOsdMessage(this);
                                getPlayerView().hideController();
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Shows the scrolling notice bar only when NOTICE_STATUS is on and there is either non-blank
     * NOTICE_TEXT or a MULTI_NOTICES value other than an empty array. seconds is passed to the
     * task launched with the bar. When the bar view is missing, the text view itself is shown
     * instead.
     */
    public final void showScrollingNotice(int seconds) {
        String noticeText = "";
        try {
            TextView noticeTextView = findViewById(R.id.scrollingNoticeText);
            if (noticeTextView != null) {
                MainScreenSetup.prepareNoticeBar(this);
                SharedPreferences sharedPreferences = getSharedPreferences("AppPrefs", 0);
                if (sharedPreferences.getBoolean("NOTICE_STATUS", false)) {
                    String savedNoticeText = sharedPreferences.getString("NOTICE_TEXT", "");
                    if (savedNoticeText != null) {
                        noticeText = savedNoticeText;
                    }
                    String multiNotices = sharedPreferences.getString("MULTI_NOTICES", "[]");
                    if (multiNotices == null) {
                        multiNotices = "[]";
                    }
                    if (!StringHelper.isBlank(noticeText)
                            || !StringHelper.isBlank(multiNotices) && !multiNotices.equals("[]")) {
                        View noticeBar = findViewById(R.id.scrollingNoticeBar);
                        if (noticeBar == null) {
                            noticeBar = noticeTextView;
                        }
                        // Clears the text's selected state and then posts a runnable on it, so the
                        // next step runs after the current layout work.
                        noticeTextView.setSelected(false);
                        noticeTextView.post(new TextPostRunnable(noticeTextView, 0));
                        noticeBar.setVisibility(0);
                        noticeBar.bringToFront();
                        // Runs after the bar becomes visible, so the watermark is lifted above it.
                        // The bar may not be measured yet, in which case updateWatermark uses its
                        // 48 dp fallback.
                        updateWatermark();
                        CoroutineLauncher.launch(ActivityExtensions.getLifecycleScope(this), null,
                                new PlaybackWatchdogLambda(seconds, null, noticeBar, this), 3);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Shows the channel that the typed digits point to. The number is 1-based against AppData's
     * full channel list, so input 7 selects index 6. Input 0, a number past the end, or an
     * unparseable value shows a generic "Channel N" card instead.
     */
    public final void showChannelPopup() {
        try {
            if (hasPlayerView() && channelNumberInput.length() != 0) {
                reattachChannelPopup();
                View popup = getPlayerView().findViewById(R.id.tvChannelPopup);
                if (popup != null) {
                    TextView numberView = popup.findViewById(R.id.tvPopupChannelNumber);
                    TextView nameView = popup.findViewById(R.id.tvPopupChannelName);
                    TextView categoryView = popup.findViewById(R.id.tvPopupCategory);
                    ImageView logoView = popup.findViewById(R.id.tvPopupLogo);
                    if (numberView != null) {
                        numberView.setText("CH " + channelNumberInput);
                    }
                    Integer number = StringsKt.toIntOrNull(channelNumberInput);
                    int index;
                    if (number != null) {
                        index = number.intValue() - 1;
                    } else {
                        index = -1;
                    }
                    AppData data = AppData.INSTANCE;
                    List<Channel> allChannels = data.getAllChannels();
                    Channel channel;
                    // The bounds check and the read happen under the list's own lock, so another
                    // thread cannot shrink the list between them.
                    synchronized (allChannels) {
                        if (index >= 0 && index < data.getAllChannels().size()) {
                            channel = (Channel) data.getAllChannels().get(index);
                        } else {
                            channel = null;
                        }
                    }
                    if (channel != null) {
                        if (nameView != null) {
                            nameView.setText(channel.getName());
                        }
                        Map.Entry found = null;
                        // The category shown is the first entry in the category map whose list
                        // contains the channel, in the map's iteration order. A channel in no list
                        // shows Live TV.
                        Iterator<Map.Entry<String, List<Channel>>> iterator = data.getCategoryMap().entrySet()
                                .iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, List<Channel>> entry = iterator.next();
                            if (((List) entry.getValue()).contains(channel)) {
                                found = entry;
                                break;
                            }
                        }
                        String key;
                        if (found == null || (key = (String) found.getKey()) == null) {
                            key = "Live TV";
                        }
                        if (categoryView != null) {
                            categoryView.setText(key);
                        }
                    } else {
                        if (nameView != null) {
                            nameView.setText("Channel " + channelNumberInput);
                        }
                        if (categoryView != null) {
                            // For an unknown number, the category line shows the total channel
                            // count, or the plain live-TV string when the list is empty. The logo
                            // view is reset through DelayHelper.
                            categoryView.setText(!data.getAllChannels().isEmpty()
                                    ? getString(R.string.total_channels, Integer.valueOf(data.getAllChannels().size()))
                                    : getString(R.string.live_tv));
                        }
                        if (logoView != null) {
                            DelayHelper.applyLogo(logoView);
                        }
                    }
                    PlaybackController.showViewAnimated(this, popup);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Always cancels the previous timer first, so turning NOTICE_STATUS off takes effect at the
     * next call. The interval is clamped to 1 to 1440 minutes and the display time to 5 to 600
     * seconds. For example, a stored interval of 0 becomes 1, and a display time of 900 becomes
     * 600.
     */
    public final void scheduleNoticeTimer() {
        Job job = noticeTimerJob;
        if (job != null) {
            job.cancel(null);
        }
        SharedPreferences sharedPreferences = getSharedPreferences("AppPrefs", 0);
        if (!sharedPreferences.getBoolean("NOTICE_STATUS", false)) {
            return;
        }
        int intervalMinutes = RangesKt.coerceIn(sharedPreferences.getInt("NOTICE_INTERVAL_MINUTES", 30), 1, 1440);
        int showSeconds = RangesKt.coerceIn(sharedPreferences.getInt("NOTICE_SHOW_SECONDS", 30), 5, 600);
        noticeTimerJob = CoroutineLauncher.launch(ActivityExtensions.getLifecycleScope(this), null,
                new NoticeTimerLambda(this, showSeconds, intervalMinutes, null), 3);
    }

    /**
     * Retries a login that was postponed while offline. It runs only when OFFLINE_LOGIN_PENDING is
     * set, the network is up, no attempt is running and a mobile number is stored. The in-progress
     * flag is set before the IO launch, so repeated onResume calls do not start a second attempt.
     */
    public final void checkOfflineLogin() {
        SharedPreferences sharedPreferences = getSharedPreferences("AppPrefs", 0);
        if (sharedPreferences.getBoolean("OFFLINE_LOGIN_PENDING", false) && isNetworkAvailable() && !isOfflineLoginInProgress) {
            String mobile = sharedPreferences.getString("USER_MOBILE", "");
            if (mobile == null) {
                mobile = "";
            }
            if (!StringHelper.isBlank(mobile)) {
                isOfflineLoginInProgress = true;
                LifecycleScope scope = ActivityExtensions.getLifecycleScope(this);
                CoroutineLauncher.launch(scope, DispatcherHolder.io,
                        new OfflineLoginTask(sharedPreferences, mobile, this, null, 6), 2);
            }
        }
    }

    /**
     * On API 26 and above, sets three picture-in-picture buttons at 16:9. Each has its own request
     * code (1, 2, 3), so their pending intents stay separate. The play/pause icon shows the player
     * state at the time of the call. Errors are only logged.
     */
    public final void updatePipActions() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ArrayList<RemoteAction> actions = new ArrayList<>();
                RemoteAction previous = createPipAction(android.R.drawable.ic_media_previous, 1, "Previous", "ACTION_PREV");
                if (previous != null) {
                    actions.add(previous);
                }
                RemoteAction playPause = createPipAction(hasExoPlayer() && getExoPlayer().isPlaying()
                        ? android.R.drawable.ic_media_pause
                        : android.R.drawable.ic_media_play, 2, "Play/Pause", "ACTION_PLAY_PAUSE");
                if (playPause != null) {
                    actions.add(playPause);
                }
                RemoteAction next = createPipAction(android.R.drawable.ic_media_next, 3, "Next", "ACTION_NEXT");
                if (next != null) {
                    actions.add(next);
                }
                setPictureInPictureParams(new PictureInPictureParams.Builder().setAspectRatio(new Rational(16, 9)).setActions(actions).build());
            }
        } catch (Throwable e) {
            Log.e("MainActivity", "Error updating PiP Actions: " + e.getMessage());
        }
    }

    /**
     * On phones, switches the landscape layout only when the new orientation (2 = landscape)
     * differs from the current flag, so repeated changes with the same orientation do nothing. TV
     * mode is not affected. The watermark is refreshed in every case.
     */
    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        try {
            if (!isTvMode) {
                boolean landscape = configuration.orientation == 2;
                if (isLandscape != landscape) {
                    PlayerScreenHelper.setFullscreen(this, landscape);
                }
            }
        } catch (Throwable ignored) {
        }
        updateWatermark();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        String defaultServerName = "Main Server";
        super.onCreate(savedInstanceState);
        // The new CrashHandler receives the previous default handler, so crash handling can be
        // chained rather than replaced.
        Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, defaultUncaughtExceptionHandler));
        try {
            // Stops startup with a long toast and finish() when the running package name differs
            // from the expected one.
            if (!RequestSigner.areEqual(getPackageName(), "com.example.chitraiptv")) {
                Toast.makeText(this, "Invalid application package!", 1).show();
                finish();
                return;
            }
            // Flag 128 is FLAG_KEEP_SCREEN_ON, which keeps the display awake while this window is
            // visible.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setContentView(R.layout.activity_main);
            applyBrandName();
            NotificationHelper.createUpdateChannel(this);
            // The runtime notification permission exists only on API 33 and above. A failed
            // permission check counts as not granted. The asked flag is saved before the request
            // is launched, so even a dismissed request is not repeated.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                boolean granted;
                try {
                    granted = ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") == 0;
                } catch (Throwable e) {
                    granted = false;
                }
                if (!granted) {
                    try {
                        SharedPreferences sharedPreferences = getSharedPreferences("AppPrefs", 0);
                        // Ask for the notification permission only once.
                        if (!sharedPreferences.getBoolean("NOTIFICATION_PERMISSION_ASKED", false)) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("NOTIFICATION_PERMISSION_ASKED", true);
                            editor.apply();
                            notificationPermissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }
            // Runs before any view or player field is assigned, so intent paths that reach
            // playback rely on the has* checks.
            handleIntent(getIntent());
            SharedPreferences sharedPreferences = getSharedPreferences("AppPrefs", 0);
            // The saved playlist URL replaces the default, except when it is missing or blank. The
            // saved name replaces Main Server only when it is present.
            String savedUrl = sharedPreferences.getString("CURRENT_PLAYLIST_URL", "https://streambox.example/playing.m3u");
            if (savedUrl == null) {
                savedUrl = "https://streambox.example/playing.m3u";
            }
            playlistUrl = savedUrl;
            if (StringHelper.isBlank(savedUrl)) {
                playlistUrl = "https://streambox.example/playing.m3u";
            }
            String savedName = sharedPreferences.getString("CURRENT_PLAYLIST_NAME", "Main Server");
            playlistName = savedName != null ? savedName : defaultServerName;
            defaultTvOptionEnabled = sharedPreferences.getBoolean("DEFAULT_TV_OPTION_ENABLED", false);
            String androidId;
            try {
                // Uses the platform ANDROID_ID. When it is empty or the literal text null, a
                // DEVICE_UUID stored in AppPrefs is used instead. If that is missing too, a random
                // UUID is generated and saved, so the fallback ID stays the same across launches.
                androidId = Settings.Secure.getString(getContentResolver(), "android_id");
                if (androidId == null) {
                    androidId = "";
                }
            } catch (Throwable e) {
                androidId = "";
            }
            deviceId = androidId;
            if (androidId.length() == 0 || StringUtilsKt.equalsIgnoreCase(deviceId, "null")) {
                String savedUuid = sharedPreferences.getString("DEVICE_UUID", "");
                if (savedUuid == null) {
                    savedUuid = "";
                }
                deviceId = savedUuid;
                if (savedUuid.length() == 0) {
                    deviceId = UUID.randomUUID().toString();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("DEVICE_UUID", deviceId);
                    editor.apply();
                }
            }
            String model = Build.MODEL;
            deviceModel = model == null ? "Android" : model;
            Object uiModeService = getSystemService("uimode");
            UiModeManager uiModeManager;
            if (uiModeService instanceof UiModeManager) {
                uiModeManager = (UiModeManager) uiModeService;
            } else {
                uiModeManager = null;
            }
            // Mode type 4 is UI_MODE_TYPE_TELEVISION. This flag decides the key, layout and
            // picture-in-picture behaviour everywhere else.
            isTvMode = uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
            ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
            filePickerLauncher = registerLauncher(new MainScreenCallbacks(this, 2), contract);
            // The action names match those createPipAction puts in its broadcasts. A registration
            // failure is ignored, and the picture-in-picture buttons then have no receiver.
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_PREV");
            filter.addAction("ACTION_NEXT");
            filter.addAction("ACTION_PLAY_PAUSE");
            try {
                ContextCompat.registerReceiver(this, mediaActionReceiver, filter, 4);
            } catch (Throwable ignored) {
            }
            View topHeader = findViewById(R.id.topHeader);
            if (topHeader != null) {
                PermissionAndInsetsCallbacks headerInsets = new PermissionAndInsetsCallbacks(14);
                ViewCompat.setOnApplyWindowInsetsListener(topHeader, headerInsets);
            }
            audioManager = (AudioManager) getSystemService("audio");
            int streamMaxVolume = audioManager.getStreamMaxVolume(3);
            // Stream 3 is the music stream, whose volume the gestures and volume keys change.
            maxVolume = streamMaxVolume < 1 ? 1 : streamMaxVolume;
            drawerLayout = findViewById(R.id.drawerLayout);
            navView = findViewById(R.id.navView);
            playerView = findViewById(R.id.playerView);
            // The controller appears only on explicit request, hides on touch, uses resize mode 0
            // (fit) and starts hidden.
            getPlayerView().setControllerAutoShow(false);
            getPlayerView().setControllerHideOnTouch(true);
            getPlayerView().setResizeMode(0);
            getPlayerView().hideController();
            reattachChannelPopup();
            recyclerView = findViewById(R.id.recyclerView);
            getRecyclerView().setHasFixedSize(false);
            getRecyclerView().setItemAnimator(null);
            RecyclerView channelGrid = getRecyclerView();
            MainScreenCallbacks listInsets = new MainScreenCallbacks(this, 3);
            ViewCompat.setOnApplyWindowInsetsListener(channelGrid, listInsets);
            searchView = findViewById(R.id.searchView);
            tabLayout = findViewById(R.id.tabLayout);
            playerLoadingOverlay = findViewById(R.id.playerLoadingOverlay);
            getPlayerLoadingOverlay().setVisibility(8);
            playerErrorNotice = findViewById(R.id.playerErrorNotice);
            serverScrollViewPortrait = (HorizontalScrollView) findViewById(R.id.serverScrollViewPortrait);
            LinearLayout serverListContainerPortrait = (LinearLayout) findViewById(R.id.serverListContainerPortrait);
            serverScrollViewOsd = (HorizontalScrollView) getPlayerView().findViewById(R.id.serverScrollViewOsd);
            serverListContainerOsd = (LinearLayout) getPlayerView().findViewById(R.id.serverListContainerOsd);
            // The server selector bars all start hidden, whichever layout they belong to.
            View osdScroll = serverScrollViewOsd;
            if (osdScroll != null) {
                osdScroll.setVisibility(8);
            }
            View osdList = serverListContainerOsd;
            if (osdList != null) {
                osdList.setVisibility(8);
            }
            View portraitScroll = serverScrollViewPortrait;
            if (portraitScroll != null) {
                portraitScroll.setVisibility(8);
            }
            PlaybackController.initPlayer(this);
            // Saves the VOD position every 5 s while it plays, for as long as the screen lives.
            playbackJob = CoroutineLauncher.launch(ActivityExtensions.getLifecycleScope(this), DispatcherHolder.main, new PlaybackWatchdogLambda(this), 2);
            MainScreenSetup.setupNavigation(this);
            // The channel grid shows two columns of channel cards.
            getRecyclerView().setLayoutManager(new GridLayoutManager(this, 2));
            Intent intent = getIntent();
            String mobileExtra;
            // The mobile number comes from USER_MOBILE or mobile. The promo code comes from
            // PENDING_PROMO_CODE, then promo_code, then token. Non-empty values are trimmed and
            // saved, and empty extras leave the saved values untouched.
            if (intent == null || (mobileExtra = intent.getStringExtra("USER_MOBILE")) == null) {
                Intent mobileIntent = getIntent();
                if (mobileIntent != null) {
                    mobileExtra = mobileIntent.getStringExtra("mobile");
                } else {
                    mobileExtra = null;
                }
                if (mobileExtra == null) {
                    mobileExtra = "";
                }
            }
            Intent promoIntent = getIntent();
            String promoExtra;
            if (promoIntent == null || (promoExtra = promoIntent.getStringExtra("PENDING_PROMO_CODE")) == null) {
                Intent promoCodeIntent = getIntent();
                if (promoCodeIntent != null) {
                    promoExtra = promoCodeIntent.getStringExtra("promo_code");
                } else {
                    promoExtra = null;
                }
                if (promoExtra == null) {
                    String token = null;
                    Intent tokenIntent = getIntent();
                    if (tokenIntent != null) {
                        token = tokenIntent.getStringExtra("token");
                    }
                    promoExtra = token == null ? "" : token;
                }
            }
            if (mobileExtra.length() > 0) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("USER_MOBILE", StringHelper.trim(mobileExtra).toString());
                editor.apply();
            }
            if (promoExtra.length() > 0) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("PENDING_PROMO_CODE", StringHelper.trim(promoExtra).toString());
                editor.apply();
            }
            // AppData gets the saved mobile, which may come from an earlier launch when this
            // intent carried none.
            String savedMobile = sharedPreferences.getString("USER_MOBILE", "");
            String userMobile = savedMobile == null ? "" : savedMobile;
            AppData data = AppData.INSTANCE;
            data.setUserMobile(userMobile);
            // The crash log CrashHandler saved in the last run is sent now as a bug report, with the
            // mobile and the device id known.
            CoroutineLauncher.launch(ActivityExtensions.getLifecycleScope(this), null, new MainActivityCoroutine(this, null, 1), 3);
            // TV: landscape orientation (0) is requested, the phone header, tabs, search and grid
            // are hidden, the drawer is unlocked (0), and the player switches to landscape mode.
            if (isTvMode) {
                setRequestedOrientation(0);
                View header = findViewById(R.id.topHeader);
                if (header != null) {
                    header.setVisibility(8);
                }
                getPlayerView().setVisibility(0);
                getTabLayout().setVisibility(8);
                getSearchView().setVisibility(8);
                getRecyclerView().setVisibility(8);
                getDrawerLayout().setDrawerLockMode(0);
                PlayerScreenHelper.setFullscreen(this, true);
                updateWatermark();
                getPlayerView().setControllerVisibilityListener(new MainScreenCallbacks(this, 4));
            } else {
                if (!isTvMode) {
                    // Phones replace any earlier orientation listener, so only one is active. The
                    // new listener is enabled only when the device can report orientation.
                    OrientationEventListener oldListener = orientationListener;
                    if (oldListener != null) {
                        oldListener.disable();
                    }
                    if ((orientationListener = new OrientationDetector(this)).canDetectOrientation()) {
                        OrientationEventListener newListener = orientationListener;
                        if (newListener != null) {
                            newListener.enable();
                        }
                    }
                }
                getPlayerView().setControllerVisibilityListener(new MainScreenCallbacks(this, 5));
            }
            if (StringHelper.trim(data.getUserMobile()).toString().length() != 0) {
                String currentMobile = data.getUserMobile();
                // A valid mobile has 11 digits: 01, then a digit from 3 to 9, then eight more
                // digits. 01712345678 passes and 01212345678 fails. A valid number unlocks the
                // drawer on phones, loads channels, then either retries the offline login or
                // syncs, and starts the notice timer.
                if (new Regex("^01[3-9]\\d{8}$").matches(currentMobile)) {
                    if (!isTvMode) {
                        getDrawerLayout().setDrawerLockMode(0);
                    }
                    MainScreenSetup.loadChannels(this);
                    if (sharedPreferences.getBoolean("OFFLINE_LOGIN_PENDING", false)) {
                        checkOfflineLogin();
                    } else {
                        syncPlaylist();
                    }
                    scheduleNoticeTimer();
                    return;
                }
            }
            if (!isTvMode) {
                // Without a valid number, the drawer is locked closed (1) on phones and the login
                // screen is shown.
                getDrawerLayout().setDrawerLockMode(1);
            }
            MainScreenSetup.showLogin(this);
        } catch (Throwable e) {
            // Any startup failure is printed, its stack trace is saved through RequestSigner under
            // STARTUP_ERROR, and a long toast shows the message. The activity stays open in
            // whatever state it reached.
            e.printStackTrace();
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);
            printWriter.flush();
            String trace = writer.toString();
            RequestSigner.reportStartupError(this, "STARTUP_ERROR", trace, "");
            Toast.makeText(this, "Startup error: " + e.getMessage(), 1).show();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            OrientationEventListener listener = orientationListener;
            if (listener != null) {
                listener.disable();
            }
        } catch (Throwable ignored) {
        }
        try {
            Channel channel = currentChannel;
            // Saves the on-demand position before the player is released further down, while
            // getCurrentPosition still has a value.
            if (channel != null && hasExoPlayer() && PlaybackController.isVodContent(channel, this, currentSource)) {
                PlayerScreenHelper.savePlaybackPosition(this, channel, currentSource, getExoPlayer().getCurrentPosition());
            }
        } catch (Throwable ignored) {
        }
        try {
            unregisterReceiver(mediaActionReceiver);
        } catch (Throwable ignored) {
        }
        try {
            if (bandwidthMeter != null) {
                // The bandwidth meter may never have been created, so the field is tested first to
                // avoid the failing getter.
                getBandwidthMeter().removeEventListener(bandwidthListener);
            }
        } catch (Throwable ignored) {
        }
        PlaybackController.cancelStreamJobs(this);
        // Cancels every job this class keeps, so no delayed task runs against a destroyed
        // activity. Jobs launched without being stored, such as the seek-label and notice tasks,
        // are not in this list.
        Job autoTune = autoTuneJob;
        if (autoTune != null) {
            autoTune.cancel(null);
        }
        Job overlayAutoHide = overlayAutoHideJob;
        if (overlayAutoHide != null) {
            overlayAutoHide.cancel(null);
        }
        Job inputJob = numberInputJob;
        if (inputJob != null) {
            inputJob.cancel(null);
        }
        Job popupHide = popupHideJob;
        if (popupHide != null) {
            popupHide.cancel(null);
        }
        Job channelPopupHide = channelPopupHideJob;
        if (channelPopupHide != null) {
            channelPopupHide.cancel(null);
        }
        Job gesture = gestureJob;
        if (gesture != null) {
            gesture.cancel(null);
        }
        Job retry = retryJob;
        if (retry != null) {
            retry.cancel(null);
        }
        Job playback = playbackJob;
        if (playback != null) {
            playback.cancel(null);
        }
        Job autoHide = autoHideJob;
        if (autoHide != null) {
            autoHide.cancel(null);
        }
        Job startWatchdog = startWatchdogJob;
        if (startWatchdog != null) {
            startWatchdog.cancel(null);
        }
        Job seek = seekJob;
        if (seek != null) {
            seek.cancel(null);
        }
        Job noticeTimer = noticeTimerJob;
        if (noticeTimer != null) {
            noticeTimer.cancel(null);
        }
        Job syncRetry = syncRetryJob;
        if (syncRetry != null) {
            syncRetry.cancel(null);
        }
        try {
            if (hasPlayerView()) {
                // The player is detached from the view before stop and release, so the view no
                // longer points at a released player.
                getPlayerView().setPlayer(null);
            }
            if (hasExoPlayer()) {
                getExoPlayer().stop();
                getExoPlayer().release();
            }
        } catch (Throwable ignored) {
        }
        try {
            AudioEffect enhancer = loudnessEnhancer;
            if (enhancer != null) {
                enhancer.release();
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls see the new intent rather than the one that
        // started the activity.
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public final void onPause() {
        super.onPause();
        try {
            OrientationEventListener listener = orientationListener;
            if (listener != null) {
                listener.disable();
            }
        } catch (Throwable ignored) {
        }
        try {
            Channel channel = currentChannel;
            // Saves the on-demand position and persists progress when the screen is paused.
            // Playback is paused too, except in picture-in-picture, where the small window keeps
            // playing.
            if (channel != null && hasExoPlayer() && PlaybackController.isVodContent(channel, this, currentSource)) {
                PlayerScreenHelper.savePlaybackPosition(this, channel, currentSource, getExoPlayer().getCurrentPosition());
                RequestSigner.uploadUserData(this);
            }
            if (!isInPictureInPictureMode() && hasExoPlayer()) {
                getExoPlayer().pause();
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final void onPictureInPictureModeChanged(boolean inPip, Configuration configuration) {
        super.onPictureInPictureModeChanged(inPip, configuration);
        isInPip = inPip;
        try {
            ImageView watermark = findViewById(R.id.watermarkLogo);
            TextView noticeText = findViewById(R.id.scrollingNoticeText);
            View noticeBar = findViewById(R.id.scrollingNoticeBar);
            // Entering picture-in-picture leaves only the player: the logo, notice, popup,
            // controller, header, tabs, search, grid, server bars, loading overlay and speed text
            // are hidden, the drawer is locked closed, and the player is made match-parent in both
            // directions.
            if (inPip) {
                // Closing the PiP window should end the task.
                finishOnStop = true;
                if (watermark != null) {
                    watermark.setVisibility(8);
                }
                // The bar is hidden in preference to the text view when both exist.
                View notice = noticeText;
                if (noticeBar != null) {
                    notice = noticeBar;
                }
                if (notice != null) {
                    notice.setVisibility(8);
                }
                View popup = getPlayerView().findViewById(R.id.tvChannelPopup);
                if (popup != null) {
                    PlaybackController.hideViewAnimated(this, popup, true);
                }
                getPlayerView().setUseController(false);
                View header = findViewById(R.id.topHeader);
                if (header != null) {
                    header.setVisibility(8);
                }
                getTabLayout().setVisibility(8);
                if (hasSearchView()) {
                    getSearchView().setVisibility(8);
                }
                if (hasRecyclerView()) {
                    getRecyclerView().setVisibility(8);
                }
                View portraitScroll = serverScrollViewPortrait;
                if (portraitScroll != null) {
                    portraitScroll.setVisibility(8);
                }
                View osdScroll = serverScrollViewOsd;
                if (osdScroll != null) {
                    osdScroll.setVisibility(8);
                }
                getDrawerLayout().setDrawerLockMode(1);
                getPlayerLoadingOverlay().setVisibility(8);
                TextView netSpeed = getPlayerView().findViewById(R.id.netSpeedTextLandscape);
                if (netSpeed != null) {
                    netSpeed.setVisibility(8);
                }
                ViewGroup.LayoutParams layoutParams = getPlayerView().getLayoutParams();
                layoutParams.height = -1;
                layoutParams.width = -1;
                getPlayerView().setLayoutParams(layoutParams);
                getPlayerView().requestLayout();
                return;
            }
            // Leaving picture-in-picture restores the controller as hidden and not auto-shown,
            // shows the logo only in landscape or TV, unlocks the drawer on phones, and re-applies
            // landscape mode from the current orientation (always landscape on TV).
            getPlayerView().setUseController(true);
            getPlayerView().setControllerAutoShow(false);
            getPlayerView().hideController();
            View osdScroll = serverScrollViewOsd;
            if (osdScroll != null) {
                osdScroll.setVisibility(8);
            }
            if (watermark != null) {
                watermark.setVisibility(isLandscape || isTvMode ? 0 : 8);
            }
            if (!isTvMode) {
                getDrawerLayout().setDrawerLockMode(0);
            }
            PlayerScreenHelper.setFullscreen(this, getResources().getConfiguration().orientation == 2 || isTvMode);
            updateWatermark();
        } catch (Throwable e) {
            Log.e("MainActivity", "Error changing PiP mode: " + e.getMessage());
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Returning to full screen clears finishOnStop. While still in picture-in-picture it stays
        // set, so closing the window still ends the task.
        if (!isInPip) {
            finishOnStop = false;
        }
        boolean noNotice = true;
        try {
            if (!isTvMode) {
                OrientationEventListener listener = orientationListener;
                if (listener != null && listener.canDetectOrientation()) {
                    OrientationEventListener current = orientationListener;
                    if (current != null) {
                        current.enable();
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        try {
            checkOfflineLogin();
            SharedPreferences sharedPreferences = getSharedPreferences("AppPrefs", 0);
            String noticeText = sharedPreferences.getString("NOTICE_TEXT", "");
            // noNotice stays true only when NOTICE_TEXT is blank and MULTI_NOTICES is blank or an
            // empty array.
            if (StringHelper.isBlank(noticeText != null ? noticeText : "")) {
                String multiNotices = sharedPreferences.getString("MULTI_NOTICES", "[]");
                if (!StringHelper.isBlank(multiNotices == null ? "[]" : multiNotices)) {
                    if (!(multiNotices == null ? "[]" : multiNotices).equals("[]")) {
                        noNotice = false;
                    }
                }
            } else {
                noNotice = false;
            }
            AppData data = AppData.INSTANCE;
            // Auto-sync needs a stored mobile, either an empty channel list or no notice data, a
            // network, no offline login running, and more than 30 s since the last sync. For
            // example, resuming 10 s after a sync does nothing.
            if (StringHelper.trim(data.getUserMobile()).toString().length() > 0
                    && (data.getAllChannels().isEmpty() || noNotice)
                    && isNetworkAvailable() && !isOfflineLoginInProgress
                    && System.currentTimeMillis() - lastSyncTime > 30000L) {
                syncPlaylist();
            }
        } catch (Throwable ignored) {
        }
        try {
            if (!isLandscape && !isTvMode) {
                PlayerScreenHelper.showSystemBars(this);
            }
        } catch (Throwable ignored) {
        }
        try {
            // One-shot resume after the renew web screen. Playback restarts only if a channel is
            // set and a player exists.
            if (resumePlaybackOnResume) {
                resumePlaybackOnResume = false;
                if (currentChannel != null && hasExoPlayer()) {
                    try {
                        getExoPlayer().play();
                    } catch (Throwable ignored) {
                    }
                }
            }
            SharedPreferences sharedPreferences = getSharedPreferences("AppPrefs", 0);
            // A renewal finished elsewhere sets this flag. It is cleared before the sync, so the
            // refresh happens once, and only when online.
            if (sharedPreferences.getBoolean("RENEW_JUST_COMPLETED", false)) {
                try {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("RENEW_JUST_COMPLETED", false);
                    editor.apply();
                } catch (Throwable ignored) {
                }
                if (isNetworkAvailable()) {
                    syncPlaylist();
                }
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        try {
            // After picture-in-picture, stopping pauses the player and removes the whole task
            // rather than leaving a hidden player. Otherwise, playback pauses unless still in
            // picture-in-picture.
            if (finishOnStop) {
                finishOnStop = false;
                if (hasExoPlayer()) {
                    getExoPlayer().pause();
                }
                finishAndRemoveTask();
                return;
            }
            if (!isInPip && hasExoPlayer()) {
                getExoPlayer().pause();
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final void onUserLeaveHint() {
        super.onUserLeaveHint();
        try {
            // Leaving the app starts picture-in-picture at 16:9 on API 26 and above, but only
            // while playing and never on TV. The buttons are refreshed first, so the play/pause
            // icon matches. Errors are logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && hasExoPlayer() && getExoPlayer().isPlaying() && !isTvMode) {
                updatePipActions();
                enterPictureInPictureMode(new PictureInPictureParams.Builder().setAspectRatio(new Rational(16, 9)).build());
            }
        } catch (Throwable e) {
            Log.e("MainActivity", "Error entering PiP: " + e.getMessage());
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // In landscape, gaining focus hides the system bars and re-lays the watermark. In
        // portrait, focus shows them again. Losing focus changes nothing.
        if (hasFocus && isLandscape) {
            PlayerScreenHelper.hideSystemBars(this);
            updateWatermark();
            return;
        }
        if (hasFocus) {
            PlayerScreenHelper.showSystemBars(this);
        }
    }

    /**
     * Shows the trimmed BRAND_NAME, or StreamBox when it is blank or unreadable, in the header,
     * the app-name text and a loading message on the notice bar. Missing views are skipped.
     */
    public final void applyBrandName() {
        String brand = "StreamBox";
        String saved = "";
        try {
            String savedBrand = getSharedPreferences("AppPrefs", 0).getString("BRAND_NAME", "");
            String trimmed;
            if (savedBrand != null) {
                trimmed = StringHelper.trim(savedBrand).toString();
            } else {
                trimmed = null;
            }
            if (trimmed != null) {
                saved = trimmed;
            }
            if (saved.length() != 0) {
                brand = saved;
            }
        } catch (Throwable ignored) {
        }
        TextView headerTitle = findViewById(R.id.headerTitleText);
        if (headerTitle != null) {
            headerTitle.setText(brand);
        }
        TextView appName = findViewById(R.id.appNameText);
        if (appName != null) {
            appName.setText(brand);
        }
        TextView noticeText = findViewById(R.id.scrollingNoticeText);
        if (noticeText != null) {
            noticeText.setText("Welcome to " + brand + ". Loading updates...");
        }
    }

    public final RemoteAction createPipAction(int iconRes, int requestCode, String title, String action) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The broadcast is limited to this app's package. Flags 201326592 are
            // FLAG_UPDATE_CURRENT and FLAG_IMMUTABLE together, so calling again with the same
            // request code updates the existing pending intent. Below API 26 it returns null, and
            // callers skip the action.
            Intent intent = new Intent(action).setPackage(getPackageName());
            PendingIntent broadcast = PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Icon icon = Icon.createWithResource(this, iconRes);
            return new RemoteAction(icon, title, title, broadcast);
        }
        return null;
    }

    /**
     * The popup is found anywhere under the player view. When its parent is some other group, it
     * is moved to be a direct child of the player view. A popup already in place, or missing, is
     * left alone.
     */
    public final void reattachChannelPopup() {
        try {
            if (hasPlayerView()) {
                View popup = getPlayerView().findViewById(R.id.tvChannelPopup);
                ViewGroup group = null;
                ViewParent parent;
                if (popup != null) {
                    parent = popup.getParent();
                } else {
                    parent = null;
                }
                if (parent instanceof ViewGroup) {
                    group = (ViewGroup) parent;
                }
                if (popup != null && group != null && !group.equals(getPlayerView())) {
                    group.removeView(popup);
                    getPlayerView().addView(popup);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Does nothing offline. lastSyncTime is stamped before the IO fetch starts, so onResume's
     * 30-second throttle counts from the launch, whether or not the fetch succeeds.
     */
    public final void syncPlaylist() {
        if (!isNetworkAvailable()) {
            return;
        }
        lastSyncTime = System.currentTimeMillis();
        LifecycleScope scope = ActivityExtensions.getLifecycleScope(this);
        CoroutineLauncher.launch(scope, DispatcherHolder.io, new ApiDataFetcher(this, null), 2);
    }

    public final ChannelListAdapter getAdapter() {
        ChannelListAdapter gridAdapter = adapter;
        if (gridAdapter == null) {
            RequestSigner.throwUninitialized("adapter");
            throw null;
        }
        return gridAdapter;
    }

    /**
     * The value is produced by the ActionRunnable given to lazy in the constructor, and is
     * read as a String.
     */
    public final String getAppVersion() {
        return (String) appVersion.getValue();
    }

    public final DefaultBandwidthMeter getBandwidthMeter() {
        DefaultBandwidthMeter meter = bandwidthMeter;
        if (meter == null) {
            RequestSigner.throwUninitialized("bandwidthMeter");
            throw null;
        }
        return meter;
    }

    public final DrawerLayout getDrawerLayout() {
        DrawerLayout layout = drawerLayout;
        if (layout == null) {
            RequestSigner.throwUninitialized("drawerLayout");
            throw null;
        }
        return layout;
    }
}
