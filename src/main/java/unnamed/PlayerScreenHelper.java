/*
 * Drives the player screen for a MainActivity: it switches between a fullscreen landscape player
 * and a portrait layout with header, tabs and list, shows or hides system bars, and toggles an
 * in-player channel overlay. It also cycles channel categories, feeding the chosen list into
 * AppData and the overlay adapter, and stores or looks up resume positions in the activity's
 * resumePositions map and the "AppPrefs" preferences. setFullscreen is the hub: toggleOrientation calls
 * it, and it calls hideSystemBars, or closeChannelOverlay and then showSystemBars. Delayed UI work
 * runs as coroutine jobs held on the activity (numberInputJob, gestureJob, overlayAutoHideJob), and each
 * job is cancelled before it is replaced, so at most one of each is pending. Most methods swallow
 * every Throwable, so a failing view lookup leaves the UI partly updated instead of crashing.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;

import com.example.chitraiptv.AppData;
import com.example.chitraiptv.Channel;
import com.example.chitraiptv.DynamicServer;
import com.example.chitraiptv.MainActivity;
import com.example.chitraiptv.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import kotlinx.coroutines.Job;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public abstract class PlayerScreenHelper {

    /**
     * Returns the window to the normal, non-immersive state. It does nothing in TV mode, whereas
     * hideSystemBars runs in every mode. An action bar, when the theme has one, is shown again; it
     * refreshes its visibility only when it was hidden, so repeated calls change nothing.
     */
    public static final void showSystemBars(MainActivity activity) {
        if (!activity.isTvMode) {
            try {
                // Display cutout modes only exist from API 28, so older devices go straight to the
                // insets controller.
                if (Build.VERSION.SDK_INT >= 28) {
                    Window window = activity.getWindow();
                    WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                    DisplayCutoutHelper.applyDefaultCutoutMode(params);
                    window.setAttributes(params);
                }
                ResourceReleaser.setFitsSystemWindows(activity.getWindow(), true);
                Window window = activity.getWindow();
                View decorView = activity.getWindow().getDecorView();
                DecorViewWrapper decorViewWrapper = new DecorViewWrapper(decorView);
                // Picks an insets controller by API level: 35 and up, 30 and up, 26 and up, and
                // below 26 the API-30 class with a 0 flag. hideSystemBars uses the same selection
                // and must stay in step with it.
                AppUtils windowInsetsController = Build.VERSION.SDK_INT >= 35 ?
                        new InsetsControllerApi35(window, decorViewWrapper, 1) :
                        Build.VERSION.SDK_INT >= 30 ?
                                new InsetsControllerApi30(window, decorViewWrapper, 1) :
                                Build.VERSION.SDK_INT >= 26 ?
                                        new InsetsControllerApi26(window, decorViewWrapper, 0) :
                                        new InsetsControllerApi30(window, decorViewWrapper, 0);
                windowInsetsController.showBars();

                // Below API 30 the deprecated window flag 1024 and the system UI visibility bits
                // are also reset, undoing what hideSystemBars sets on those devices.
                if (Build.VERSION.SDK_INT < 30) {
                    activity.getWindow().clearFlags(1024);
                    activity.getWindow().getDecorView().setSystemUiVisibility(256);
                }

                ActionBar actionBar = activity.getSupportActionBar();
                if (actionBar != null) {
                    actionBar.show();
                }
            } catch (Throwable th) {
                // ignored
            }
        }
    }

    /**
     * Enters immersive fullscreen: short-edges cutout mode from API 28, content laid out behind
     * the system bars, and bars hidden with transient-bars behaviour. It uses the same API-level
     * controller choice as showSystemBars.
     */
    public static final void hideSystemBars(MainActivity activity) {
        try {
            if (Build.VERSION.SDK_INT >= 28) {
                Window window = activity.getWindow();
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                DisplayCutoutHelper.applyShortEdgesCutoutMode(params);
                window.setAttributes(params);
            }
            ResourceReleaser.setFitsSystemWindows(activity.getWindow(), false);
            Window window = activity.getWindow();
            View decorView = activity.getWindow().getDecorView();
            DecorViewWrapper decorViewWrapper = new DecorViewWrapper(decorView);
            AppUtils windowInsetsController = Build.VERSION.SDK_INT >= 35 ?
                    new InsetsControllerApi35(window, decorViewWrapper, 1) :
                    Build.VERSION.SDK_INT >= 30 ?
                            new InsetsControllerApi30(window, decorViewWrapper, 1) :
                            Build.VERSION.SDK_INT >= 26 ?
                                    new InsetsControllerApi26(window, decorViewWrapper, 0) :
                                    new InsetsControllerApi30(window, decorViewWrapper, 0);
            windowInsetsController.hideBars();
            windowInsetsController.setTransientBarsBehavior();

            // Below API 30 it also sets window flag 1024 and visibility bits 5894 directly, and
            // showSystemBars clears them again.
            if (Build.VERSION.SDK_INT < 30) {
                activity.getWindow().setFlags(1024, 1024);
                activity.getWindow().getDecorView().setSystemUiVisibility(5894);
            }

            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        } catch (Throwable th) {
            // ignored
        }
    }

    /**
     * Returns the category names to offer, never including "Event". When categoryNames has
     * entries, that list sets the order and only names also present in AppData's category map
     * survive; otherwise every category-map key is used. Example: a synced list [News, Event,
     * Kids, Old] with map keys {News, Kids, Event} gives [News, Kids].
     */
    public static final java.util.ArrayList getFilteredCategories(MainActivity activity) {
        List categories;
        if (!activity.categoryNames.isEmpty()) {
            Object lock = activity.categoryNames;
            // The synced list is iterated under its own monitor, so other code that locks the same
            // list cannot change it mid-loop.
            synchronized (lock) {
                Iterable categoryNames = activity.categoryNames;
                java.util.ArrayList presentNames = new java.util.ArrayList();
                for (Object element : categoryNames) {
                    String name = (String) element;
                    if (AppData.INSTANCE.getCategoryMap().containsKey(name)) {
                        presentNames.add(element);
                    }
                }
                categories = presentNames;
            }
        } else {
            categories = ListUtils.toList(AppData.INSTANCE.getCategoryMap().keySet());
        }
        java.util.ArrayList result = new java.util.ArrayList();
        Iterator iterator = categories.iterator();
        while (iterator.hasNext()) {
            Object category = iterator.next();
            // Event is dropped from both sources; the category cyclers append it themselves only
            // when an Event server exists.
            if (!RequestSigner.areEqual((String) category, "Event")) {
                result.add(category);
            }
        }
        return result;
    }

    /**
     * Looks up a resume position. It checks the in-memory cache first under the stream key, then
     * the channel key, then the name key. It then checks preferences under the raw channel URL,
     * the stream key, the channel key and the name key. A cached entry wins whatever its value,
     * while a preference hit must be above 0. Example: with an empty cache, a raw-URL preference
     * of 0 and a stream-key preference of 45000, the result is 45000. A complete miss or any
     * exception yields 0.
     */
    public static final long getSavedPlaybackPosition(Channel channel, MainActivity activity, String validStreamUrl) {
        ConcurrentHashMap cache = activity.resumePositions;
        // These getClass calls throw NullPointerException for a null channel or URL before the try
        // block, so those failures are not turned into 0.
        channel.getClass();
        validStreamUrl.getClass();
        try {
            SharedPreferences prefs = activity.getSharedPreferences("AppPrefs", 0);
            String channelKey = PlaybackControllerBase.cleanUrl(channel.getUrl());
            // When validStreamUrl is empty, both urlKey and channelKey are derived from the
            // channel URL.
            String urlKey = PlaybackControllerBase.cleanUrl(validStreamUrl.length() == 0 ? channel.getUrl() : validStreamUrl);
            // The three keys are built the same way as in savePlaybackPosition; changing one
            // scheme without the other orphans saved positions.
            String nameKey = "NAME_".concat(PlaybackControllerBase.normalizeChannelName(activity, channel.getName()));

            Long cachedVal = (Long) cache.get(urlKey);
            if (cachedVal != null) {
                return cachedVal;
            }
            Long chVal = (Long) cache.get(channelKey);
            if (chVal != null) {
                return chVal;
            }
            Long nameVal = (Long) cache.get(nameKey);
            if (nameVal != null) {
                return nameVal;
            }

            Long vPos = prefs.getLong("LAST_PLAYED_POSITION_" + channel.getUrl(), 0L);
            if (vPos > 0L) return vPos;
            vPos = prefs.getLong("LAST_PLAYED_POSITION_".concat(urlKey), 0L);
            if (vPos > 0L) return vPos;
            vPos = prefs.getLong("LAST_PLAYED_POSITION_".concat(channelKey), 0L);
            if (vPos > 0L) return vPos;
            return prefs.getLong("LAST_PLAYED_POSITION_".concat(nameKey), 0L);

        } catch (Throwable th) {
            return 0L;
        }
    }

    /**
     * Accumulates a typed channel number in channelNumberInput and shows it in the OSD, so typing
     * "1" then "2" shows "Channel: 12". Each digit cancels the previous numberInputJob and
     * launches a new MainActivityDelayedTask on the main dispatcher, so only the job from the
     * latest digit stays pending.
     */
    public static final void handleDigitInput(MainActivity activity, String digit) {
        // Throws NullPointerException on a null digit before anything is appended.
        digit.getClass();
        activity.channelNumberInput += digit;
        showOsdMessage(activity, "Channel: " + activity.channelNumberInput, true);
        Job job = activity.numberInputJob;
        if (job != null) {
            job.cancel(null);
        }
        LifecycleScope scope = ActivityExtensions.getLifecycleScope(activity);
        activity.numberInputJob = CoroutineLauncher.launch(scope, DispatcherHolder.main, new MainActivityDelayedTask(activity, null, 5), 2);
    }

    /**
     * Undoes toggleChannelOverlay. It hides the overlay, brings back the top and bottom OSD
     * containers and a visible, transparent controls background, and restores the 3500 ms
     * controller timeout that the overlay set to 0. It also cancels the overlayAutoHideJob auto-hide
     * started by scheduleOverlayHide. The channel-list button stays visible only in landscape or
     * TV mode.
     */
    public static final void closeChannelOverlay(MainActivity activity) {
        try {
            View overlay = activity.getPlayerView().findViewById(R.id.overlayChannelContainer);
            if (overlay != null) {
                // In this file visibility 8 is View.GONE and 0 is View.VISIBLE.
                overlay.setVisibility(8);
            }

            View topContainer = activity.getPlayerView().findViewById(R.id.topOsdContainer);
            if (topContainer != null) {
                topContainer.setVisibility(0);
            }

            View bottomContainer = activity.getPlayerView().findViewById(R.id.bottomOsdContainer);
            if (bottomContainer != null) {
                bottomContainer.setVisibility(0);
            }

            View controlsBg = activity.getPlayerView().findViewById(androidx.media3.ui.R.id.exo_controls_background);
            if (controlsBg != null) {
                controlsBg.setVisibility(0);
            }

            View controlsBgColor = activity.getPlayerView().findViewById(androidx.media3.ui.R.id.exo_controls_background);
            if (controlsBgColor != null) {
                controlsBgColor.setBackgroundColor(0);
            }

            ImageButton listBtn = (ImageButton) activity.getPlayerView().findViewById(R.id.btnChannelList);
            if (listBtn != null) {
                listBtn.setVisibility((activity.isLandscape || activity.isTvMode) ? 0 : 8);
            }

            activity.getPlayerView().setControllerShowTimeoutMs(3500);

            Job overlayAutoHideJob = activity.overlayAutoHideJob;
            if (overlayAutoHideJob != null) {
                ResourceReleaser.cancel(overlayAutoHideJob);
            }

        } catch (Throwable th) {
            // ignored
        }
    }

    /**
     * Launches HideOsdMessageTask on the main dispatcher in the activity's lifecycle scope and
     * returns without waiting for it.
     */
    public static final void hideOsdMessage(MainActivity activity) {
        LifecycleScope scope = ActivityExtensions.getLifecycleScope(activity);
        CoroutineLauncher.launch(scope, DispatcherHolder.main, new HideOsdMessageTask(activity, null), 2);
    }

    /**
     * Records a resume position for a channel and hands persistence to a background job. The
     * channel defaults to currentChannel, and nothing happens when both are null or no ExoPlayer
     * exists. The stream URL is customUrl, else currentSource, else the channel URL, and a
     * negative progress means the player's current position is read instead.
     */
    public static final void savePlaybackPosition(MainActivity activity, Channel channel, String customUrl, long progress) {
        ConcurrentHashMap cache = activity.resumePositions;
        customUrl.getClass();
        try {
            Channel targetChannel = channel == null ? activity.currentChannel : channel;
            if (targetChannel == null) {
                return;
            }
            if (activity.hasExoPlayer()) {
                String streamUrl;
                if (customUrl.length() == 0) {
                    streamUrl = activity.currentSource;
                    if (streamUrl.length() == 0) {
                        streamUrl = targetChannel.getUrl();
                    }
                } else {
                    streamUrl = customUrl;
                }
                // isVodContent gates everything below, so streams it rejects are neither cached nor
                // saved.
                if (PlaybackControllerBase.isVodContent(targetChannel, activity, streamUrl)) {
                    long currentPos = progress >= 0 ? progress : activity.getExoPlayer().getCurrentPosition();
                    long duration = activity.getExoPlayer().getDuration();
                    String channelKey = PlaybackControllerBase.cleanUrl(targetChannel.getUrl());
                    String urlKey = PlaybackControllerBase.cleanUrl(streamUrl);
                    String nameKey = "NAME_".concat(PlaybackControllerBase.normalizeChannelName(activity, targetChannel.getName()));

                    // Near the end of a known duration the entries are cleared instead of stored,
                    // so the next play starts from the beginning; the large negative constant is
                    // media3's unset-duration marker. Example: with duration 60000 and position
                    // 52000, 52000 >= 50000, so all three keys are removed; at position 20000 all
                    // three are set to 20000. Positions of 3000 or less change nothing, and
                    // durations of 30000 or less never trigger clearing.
                    if (duration != -9223372036854775807L && duration > 30000L && currentPos >= duration - 10000) {
                        cache.remove(channelKey);
                        cache.remove(urlKey);
                        cache.remove(nameKey);
                    } else if (currentPos > 3000) {
                        cache.put(channelKey, Long.valueOf(currentPos));
                        cache.put(urlKey, Long.valueOf(currentPos));
                        cache.put(nameKey, Long.valueOf(currentPos));
                        // Once the map holds more than 300 entries, one key is removed per call:
                        // the first one the map's key enumeration yields.
                        if (cache.size() > 300) {
                            String oldKey = (String) cache.keys().nextElement();
                            if (oldKey != null) {
                                cache.remove(oldKey);
                            }
                        }
                    }

                    // Snapshot of the cache handed to the background save
                    int size = cache.size();
                    // An empty map and a single entry use compact maps, and larger maps are copied
                    // into a LinkedHashMap, so the job gets a map that later puts and removes here
                    // do not touch.
                    Map cacheCopy;
                    if (size != 0) {
                        if (size != 1) {
                            cacheCopy = new LinkedHashMap<>(cache);
                        } else {
                            Map.Entry entry = (Map.Entry) cache.entrySet().iterator().next();
                            cacheCopy = Collections.singletonMap(entry.getKey(), entry.getValue());
                        }
                    } else {
                        cacheCopy = MapsKt.emptyMap();
                    }
                    LifecycleScope scope = ActivityExtensions.getLifecycleScope(activity);
                    // The save runs later on the IO dispatcher with the duration, position,
                    // channel, three keys and snapshot, so failures inside it are not caught by
                    // this method's try block.
                    CoroutineLauncher.launch(scope, DispatcherHolder.io, new PlaybackPositionSaver(activity, duration, currentPos, targetChannel, channelKey, urlKey, nameKey, cacheCopy, null), 2);
                }
            }
        } catch (Throwable th) {
            // ignored
        }
    }

    /**
     * Switches between the fullscreen player (true) and the portrait layout (false). isLandscape
     * is stored first, so closeChannelOverlay, called in the portrait branch, already sees the new
     * state when it sets the list-button visibility.
     */
    public static final void setFullscreen(MainActivity activity, boolean fullscreen) {
        try {
            activity.isLandscape = fullscreen;
            ImageButton fullscreenBtn = (ImageButton) activity.getPlayerView().findViewById(R.id.btnFullscreen);
            ImageButton listBtn = (ImageButton) activity.getPlayerView().findViewById(R.id.btnChannelList);
            ImageView watermarkLogo = (ImageView) activity.findViewById(R.id.watermarkLogo);

            // The notice bar and notice text are resolved by resource name at runtime.
            // getIdentifier returns 0 when no such id exists, and the view is then left null and
            // skipped.
            int noticeTextId = activity.getResources().getIdentifier("scrollingNoticeText", "id", activity.getPackageName());
            TextView noticeText = noticeTextId != 0 ? (TextView) activity.findViewById(noticeTextId) : null;

            int noticeBarId = activity.getResources().getIdentifier("scrollingNoticeBar", "id", activity.getPackageName());
            View noticeBar = noticeBarId != 0 ? activity.findViewById(noticeBarId) : null;

            if (activity.isLandscape) {
                View topHeader = activity.findViewById(R.id.topHeader);
                if (topHeader != null) {
                    topHeader.setVisibility(8);
                }

                if (activity.hasSearchView()) {
                    activity.getSearchView().setVisibility(8);
                }

                activity.getTabLayout().setVisibility(8);

                if (activity.hasRecyclerView()) {
                    activity.getRecyclerView().setVisibility(8);
                }

                View portraitScroll = activity.serverScrollViewPortrait;
                if (portraitScroll != null) {
                    portraitScroll.setVisibility(8);
                }

                View osdScroll = activity.serverScrollViewOsd;
                if (osdScroll != null) {
                    osdScroll.setVisibility(8);
                }

                // When the bar exists it is toggled as a whole; the bare text is used only when
                // there is no bar.
                View targetBar = noticeBar != null ? noticeBar : noticeText;
                if (targetBar != null) {
                    targetBar.setVisibility(8);
                }

                activity.updateWatermark();

                // -1 is MATCH_PARENT, so the player fills the screen in both directions.
                ViewGroup.LayoutParams layoutParams = activity.getPlayerView().getLayoutParams();
                layoutParams.height = -1;
                layoutParams.width = -1;
                activity.getPlayerView().setLayoutParams(layoutParams);
                activity.getPlayerView().requestLayout();

                // toggleOrientation sets isZoomed to true just before it enters fullscreen,
                // which gives resize mode 3 there; otherwise the mode is 0.
                activity.getPlayerView().setResizeMode(activity.isZoomed ? 3 : 0);

                if (fullscreenBtn != null) {
                    fullscreenBtn.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
                }

                if (fullscreenBtn != null) {
                    // The fullscreen/close button is hidden on TV and shown on touch devices.
                    fullscreenBtn.setVisibility(activity.isTvMode ? 8 : 0);
                }

                if (listBtn != null) {
                    listBtn.setVisibility(0);
                }

                hideSystemBars(activity);

            } else {
                // Runs first, so the channel overlay is closed and the OSD reset before the
                // portrait chrome comes back.
                closeChannelOverlay(activity);

                View osdScroll = activity.serverScrollViewOsd;
                if (osdScroll != null) {
                    osdScroll.setVisibility(8);
                }

                View portraitScroll = activity.serverScrollViewPortrait;
                if (portraitScroll != null) {
                    portraitScroll.setVisibility(8);
                }

                View topHeader = activity.findViewById(R.id.topHeader);
                if (topHeader != null) {
                    topHeader.setVisibility(0);
                }

                activity.getTabLayout().setVisibility(0);

                if (activity.hasRecyclerView()) {
                    activity.getRecyclerView().setVisibility(0);
                }

                if (watermarkLogo != null) {
                    watermarkLogo.setVisibility(8);
                }

                SharedPreferences prefs = activity.getSharedPreferences("AppPrefs", 0);
                // The notice comes back only when the NOTICE_STATUS preference is true; a missing
                // preference keeps it hidden.
                boolean isNoticeEnabled = prefs.getBoolean("NOTICE_STATUS", false);

                if (isNoticeEnabled) {
                    View targetBar = noticeBar != null ? noticeBar : noticeText;
                    if (targetBar != null) {
                        targetBar.setVisibility(0);
                    }
                }

                ViewGroup.LayoutParams layoutParams = activity.getPlayerView().getLayoutParams();
                float density = activity.getResources().getDisplayMetrics().density;
                // The fixed height of 230 dp is converted to pixels and truncated, so density 2.0
                // gives 460 px and density 2.625 gives 603 px.
                layoutParams.height = (int) (230 * density);
                layoutParams.width = -1;
                activity.getPlayerView().setLayoutParams(layoutParams);
                activity.getPlayerView().requestLayout();

                activity.getPlayerView().setResizeMode(0);

                if (fullscreenBtn != null) {
                    fullscreenBtn.setImageResource(android.R.drawable.ic_menu_crop);
                }

                if (fullscreenBtn != null) {
                    fullscreenBtn.setVisibility(0);
                }

                if (listBtn != null) {
                    listBtn.setVisibility(8);
                }

                activity.getPlayerView().hideController();

                showSystemBars(activity);
            }
        } catch (Throwable th) {
            // ignored
        }
    }

    /**
     * Posts a ShowSeekMessage task on the main dispatcher in the activity's lifecycle scope and
     * returns at once; keepVisible is passed through unchanged.
     */
    public static final void showOsdMessage(MainActivity activity, String message, boolean keepVisible) {
        LifecycleScope scope = ActivityExtensions.getLifecycleScope(activity);
        CoroutineLauncher.launch(scope, DispatcherHolder.main, new ShowSeekMessage(activity, message, keepVisible, null), 2);
    }

    /**
     * Shows the swipe indicator with an icon and a label. Volume 0 gives the silent icon and
     * "Volume 0%", volume 40 gives the sound-on icon and "Volume 40%", and brightness 70 gives
     * "Brightness 70%". The percentage is shown as given, with no clamping here. The previous
     * gestureJob is cancelled and replaced by a DelayedActionLambda bound to the container, so
     * rapid swipes keep a single pending job.
     */
    public static final void showSwipeIndicator(MainActivity activity, boolean isVolume, int percentage) {
        try {
            View container = activity.findViewById(R.id.swipeIndicatorContainer);
            ImageView icon = (ImageView) activity.findViewById(R.id.swipeIndicatorIcon);
            TextView text = (TextView) activity.findViewById(R.id.swipeIndicatorText);

            if (container != null) {
                container.setVisibility(0);
            }

            if (isVolume) {
                int iconRes = (percentage == 0) ? android.R.drawable.ic_lock_silent_mode : android.R.drawable.ic_lock_silent_mode_off;
                if (icon != null) {
                    icon.setImageResource(iconRes);
                }
                if (text != null) {
                    text.setText("Volume " + percentage + "%");
                }
            } else {
                if (icon != null) {
                    icon.setImageResource(android.R.drawable.ic_menu_camera);
                }
                if (text != null) {
                    text.setText("Brightness " + percentage + "%");
                }
            }

            Job currentJob = activity.gestureJob;
            if (currentJob != null) {
                currentJob.cancel(null);
            }

            activity.gestureJob = CoroutineLauncher.launch(ActivityExtensions.getLifecycleScope(activity), null, new DelayedActionLambda(container, null, 1), 3);

        } catch (Throwable th) {
            // ignored
        }
    }

    /**
     * Restarts the overlay auto-hide: any pending overlayAutoHideJob is cancelled and replaced by a new
     * MainActivityDelayedTask. closeChannelOverlay cancels that job if the overlay closes first.
     */
    public static final void scheduleOverlayHide(MainActivity activity) {
        Job currentJob = activity.overlayAutoHideJob;
        if (currentJob != null) {
            currentJob.cancel(null);
        }
        activity.overlayAutoHideJob = CoroutineLauncher.launch(ActivityExtensions.getLifecycleScope(activity), null, new MainActivityDelayedTask(activity, null, 6), 3);
    }

    /**
     * Advances to the next category in the list All, Favorite, Recent, then the filtered
     * categories, then Event when a synced server's type equals "Event" ignoring case. The list is
     * rebuilt on every call and the index wraps with modulo, so with 6 entries index 5 moves to 0.
     */
    public static final void nextCategory(MainActivity activity) {
        ArrayList allCategories = CollectionsKt.arrayListOf(new String[]{"All", "Favorite", "Recent"});
        allCategories.addAll(getFilteredCategories(activity));

        boolean hasEvents;
        Object lock = activity.dynamicServers;
        // The message list is scanned under its own monitor, and the first Event server ends the
        // scan.
        synchronized (lock) {
            List servers = activity.dynamicServers;
            hasEvents = false;
            if (servers != null && !servers.isEmpty()) {
                for (Object element : servers) {
                    DynamicServer server = (DynamicServer) element;
                    if (StringUtilsKt.equalsIgnoreCase(server.getType(), "Event")) {
                        hasEvents = true;
                        break;
                    }
                }
            }
        }

        if (hasEvents) {
            allCategories.add("Event");
        }

        if (!allCategories.isEmpty()) {
            activity.selectedCategoryIndex = (activity.selectedCategoryIndex + 1) % allCategories.size();
            String selectedCategory = (String) allCategories.get(activity.selectedCategoryIndex);

            int count = applyCategoryChannels(activity, selectedCategory);

            // Event has already opened its dialog inside applyCategoryChannels and returned 0, so
            // it gets no category info display.
            if (!selectedCategory.equals("Event")) {
                PlaybackControllerBase.showCategoryInfo(count, activity.selectedCategoryIndex, allCategories.size(), activity, selectedCategory);
            }
        }
    }

    /**
     * Mirrors nextCategory with the index stepping back. From 0 it wraps to the last entry, so
     * with 6 entries it moves to 5. The list is built the same way as in nextCategory, so both
     * methods walk the same order.
     */
    public static final void previousCategory(MainActivity activity) {
        ArrayList allCategories = CollectionsKt.arrayListOf(new String[]{"All", "Favorite", "Recent"});
        allCategories.addAll(getFilteredCategories(activity));

        boolean hasEvents;
        Object lock = activity.dynamicServers;
        synchronized (lock) {
            List servers = activity.dynamicServers;
            hasEvents = false;
            if (servers != null && !servers.isEmpty()) {
                for (Object element : servers) {
                    DynamicServer server = (DynamicServer) element;
                    if (StringUtilsKt.equalsIgnoreCase(server.getType(), "Event")) {
                        hasEvents = true;
                        break;
                    }
                }
            }
        }

        if (hasEvents) {
            allCategories.add("Event");
        }

        if (!allCategories.isEmpty()) {
            int index = activity.selectedCategoryIndex - 1;
            if (index < 0) {
                index = allCategories.size() - 1;
            }
            activity.selectedCategoryIndex = index;

            String selectedCategory = (String) allCategories.get(index);
            int count = applyCategoryChannels(activity, selectedCategory);

            if (!selectedCategory.equals("Event")) {
                PlaybackControllerBase.showCategoryInfo(count, activity.selectedCategoryIndex, allCategories.size(), activity, selectedCategory);
            }
        }
    }

    /**
     * Flips fullscreen on touch devices only; TV mode returns at once. manualOrientationChange and
     * its timestamp are recorded before the orientation request. isZoomed becomes true on the
     * way into fullscreen and false on the way out, and the requested orientation becomes
     * landscape (0) or portrait (1). setFullscreen then applies the layout for the new state.
     */
    public static final void toggleOrientation(MainActivity activity) {
        if (activity.isTvMode) {
            return;
        }

        boolean currentFullscreen = activity.isLandscape;
        boolean nextFullscreen = !currentFullscreen;

        activity.manualOrientationChange = true;
        activity.manualOrientationChangeTime = System.currentTimeMillis();

        if (!currentFullscreen) {
            activity.isZoomed = true;
            activity.setRequestedOrientation(0);
        } else {
            activity.isZoomed = false;
            activity.setRequestedOrientation(1);
        }

        setFullscreen(activity, nextFullscreen);
    }

    /**
     * Toggles the in-player channel overlay. When the overlay is visible it is closed through
     * closeChannelOverlay. Otherwise the overlay is shown, the OSD containers and controls background
     * are hidden, and the controller timeout is set to 0; closeChannelOverlay later resets it to 3500
     * ms.
     */
    public static final void toggleChannelOverlay(MainActivity activity) {
        try {
            View overlay = activity.getPlayerView().findViewById(R.id.overlayChannelContainer);

            if (overlay != null && overlay.getVisibility() == 0) {
                closeChannelOverlay(activity);
                return;
            }

            if (overlay != null) {
                overlay.setVisibility(0);
            }

            View topContainer = activity.getPlayerView().findViewById(R.id.topOsdContainer);
            if (topContainer != null) {
                topContainer.setVisibility(8);
            }

            View bottomContainer = activity.getPlayerView().findViewById(R.id.bottomOsdContainer);
            if (bottomContainer != null) {
                bottomContainer.setVisibility(8);
            }

            View controlsBg = activity.getPlayerView().findViewById(androidx.media3.ui.R.id.exo_controls_background);
            if (controlsBg != null) {
                controlsBg.setVisibility(8);
            }

            activity.getPlayerView().setControllerShowTimeoutMs(0);

            // On TV the controls background comes back as a semi-transparent black layer behind
            // the overlay.
            if (activity.isTvMode) {
                View controlsBgTv = activity.getPlayerView().findViewById(androidx.media3.ui.R.id.exo_controls_background);
                if (controlsBgTv != null) {
                    controlsBgTv.setBackgroundColor(Color.parseColor("#99000000"));
                }

                View controlsBgVisible = activity.getPlayerView().findViewById(androidx.media3.ui.R.id.exo_controls_background);
                if (controlsBgVisible != null) {
                    controlsBgVisible.setVisibility(0);
                }
            }

            RecyclerView overlayRecycler = (RecyclerView) activity.getPlayerView().findViewById(R.id.overlayRecyclerView);
            if (activity.hasOverlayAdapter()) {
                int itemCount = activity.getOverlayAdapter().getItems().size();
                int selectedIndex = activity.selectedChannelIndex;

                // The selected channel index is scrolled to only when it falls inside the
                // adapter's items; an index of -1 or one past the end is skipped.
                if (selectedIndex >= 0 && selectedIndex < itemCount && overlayRecycler != null) {
                    overlayRecycler.scrollToPosition(selectedIndex);
                }
            }

            if (overlayRecycler != null) {
                overlayRecycler.requestFocus();
            }

            // Every opening re-arms the auto-hide, which replaces any earlier pending overlayAutoHideJob.
            scheduleOverlayHide(activity);

        } catch (Throwable th) {
            // ignored
        }
    }

    /**
     * Loads a category's channels into AppData's current tab list and the overlay adapter, and
     * returns how many channels the category had. "Event" opens the event server dialog and
     * returns 0 without touching the tab list. "All", "Favorite" and "Recent" map to AppData's own
     * lists; any other name is looked up in the category map, and an unknown name falls back to
     * all channels.
     */
    public static final int applyCategoryChannels(MainActivity activity, String category) {
        List channels;
        // Throws NullPointerException on a null category.
        category.getClass();

        if (category.equals("Event")) {
            MainScreenSetup.showEventServerDialog(activity);
            return 0;
        }

        // Each case label is paired with an equals check, so a different name with the same hash
        // still falls through to the category-map lookup, like the default branch.
        switch (category.hashCode()) {
            case -1851051397:
                if (category.equals("Recent")) {
                    channels = AppData.INSTANCE.getRecentChannels();
                } else {
                    channels = (List) AppData.INSTANCE.getCategoryMap().get(category);
                    if (channels == null) {
                        channels = AppData.INSTANCE.getAllChannels();
                    }
                }
                break;
            case 65921:
                if (category.equals("All")) {
                    channels = AppData.INSTANCE.getAllChannels();
                } else {
                    channels = (List) AppData.INSTANCE.getCategoryMap().get(category);
                    if (channels == null) {
                        channels = AppData.INSTANCE.getAllChannels();
                    }
                }
                break;
            case 1115434428:
                if (category.equals("Favorite")) {
                    channels = AppData.INSTANCE.getFavoriteChannels();
                } else {
                    channels = (List) AppData.INSTANCE.getCategoryMap().get(category);
                    if (channels == null) {
                        channels = AppData.INSTANCE.getAllChannels();
                    }
                }
                break;
            default:
                channels = (List) AppData.INSTANCE.getCategoryMap().get(category);
                if (channels == null) {
                    channels = AppData.INSTANCE.getAllChannels();
                }
                break;
        }

        AppData.INSTANCE.setCurrentTabList(ListUtils.toList(channels));

        if (activity.hasOverlayAdapter()) {
            // The adapter reads the tab list back from AppData after it has been set, so both show
            // the same list.
            activity.getOverlayAdapter().setChannels(AppData.INSTANCE.getCurrentTabList());
        }

        // The count comes from the source list, so a category of 12 channels returns 12, and the
        // all-channels fallback returns that list's size.
        return channels.size();
    }
}
