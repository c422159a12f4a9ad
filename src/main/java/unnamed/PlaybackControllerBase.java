/*
 * Drives playback for the main activity: it picks the URL to play for a channel, builds a media
 * source with optional DRM, prepares the player, and fails over to other servers when a stream
 * stops working. selectChannel leads to playChannel, which fills the activity's candidate list
 * (failoverUrls) and calls playStream; playStream cancels the previous stream's jobs, calls
 * preparePlayer and buildMediaSource, and then starts the watcher jobs. On failure,
 * retryWithBackup walks that candidate list, skipping servers already tried, and falls back to
 * searchActiveLink when the list runs out. Static fields hold state shared by every call: the
 * low-bandwidth flags, the bandwidth sample window, the per-host lookup times and the category
 * name cache. Nearly every step sits in a catch-all block, so a failure makes the method quietly
 * do less instead of throwing to the caller.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.dash.DashMediaSource;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager;
import androidx.media3.exoplayer.drm.FrameworkMediaDrm;
import androidx.media3.exoplayer.drm.LocalMediaDrmCallback;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.BaseMediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;

import com.example.chitraiptv.AppData;
import com.example.chitraiptv.Channel;
import com.example.chitraiptv.DynamicServer;
import com.example.chitraiptv.MainActivity;
import com.example.chitraiptv.R;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;

import kotlin.Pair;
import kotlin.collections.EmptyList;
import kotlin.text.Regex;
import kotlin.text.RegexOption;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlinx.coroutines.Job;
import java.nio.charset.StandardCharsets;
import kotlin.collections.ArrayDeque;
import kotlin.collections.CollectionsKt;
import com.google.gson.Gson;

/**
 * Declared abstract and holds only static members; methods that need UI or player state take the
 * activity as an argument, and process-wide state lives in the static fields below.
 */
public abstract class PlaybackControllerBase {

    /**
     * Set by updateNetworkSignal when the reported bitrate drops below 2.5 Mbps, and cleared only
     * after it rises above 4 Mbps. preparePlayer also reads it to decide whether to apply the
     * one-time SD start cap.
     */
    public static boolean lowBandwidthMode;

    public static String lastRetryUrl = "";

    /**
     * Time in milliseconds at which low-bandwidth mode was entered. updateNetworkSignal will not
     * leave that mode until more than 10,000 ms have passed since this time.
     */
    public static long lowBandwidthSince = 0;

    /**
     * This class only ever sets this to true. Once set, preparePlayer stops applying its 480p, 900
     * kbps start cap to later streams.
     */
    public static boolean sdCapApplied = false;

    public static long lastRetryTime = 0;

    /**
     * The PlaybackBackupCheck job started by playStream. It is cancelled by the next playStream,
     * by cancelStreamJobs, and by recordPlaybackFailure when it stops retrying.
     */
    public static Job backupCheckJob;

    /**
     * Cancelled before every prepare and on release. Nothing in this class assigns it.
     */
    public static Job qualityLimiterJob;

    /**
     * Holds pairs of timestamp in milliseconds and byte count, and estimateBandwidth reads them.
     * The trimming step assumes the oldest sample is at the front. updateNetworkSignal changes the
     * quality cap only while this deque is not empty.
     */
    public static final ArrayDeque bandwidthSamples = new ArrayDeque();
    /**
     * Matches one drmScheme, drmLicense or app_header_ parameter together with its value and an
     * optional trailing '&'. For example, "h/a.m3u8?drmScheme=clearkey&id=5" becomes
     * "h/a.m3u8?id=5".
     */
    public static final Regex drmAndHeaderParamRegex = new Regex("(drmScheme|drmLicense|app_header_[^=&]+)=[^&]*&?");

    /**
     * Matches a bracketed tag such as "(HD)", "[1080p]" or "{backup}", ignoring case. Spaces are
     * allowed inside the brackets.
     */
    public static final Regex qualityTagRegex = new Regex("[\\(\\[\\{]\\s*(hd|sd|fhd|uhd|4k|720p|1080p|backup|live|stream|bd|ind|pk)\\s*[\\)\\]\\}]", RegexOption.IGNORE_CASE);

    /**
     * Matches the same resolution words when they stand alone without brackets, for example the
     * "hd" in "sony hd".
     */
    public static final Regex resolutionTagRegex = new Regex("\\b(hd|fhd|sd|uhd|4k|1080p|720p)\\b", RegexOption.IGNORE_CASE);

    /**
     * Matches any character that is not a letter, a digit or a combining mark, so spaces and
     * punctuation are removed while accented and non-Latin letters are kept.
     */
    public static final Regex nonAlnumRegex = new Regex("[^\\p{L}\\p{N}\\p{M}]");

    /**
     * Lets the player speed up or slow down by up to 3% to keep its live offset. buildMediaSource
     * applies it only to URLs that isVodUrl does not flag.
     */
    public static final MediaItem.LiveConfiguration liveConfig = new MediaItem.LiveConfiguration.Builder()
            .setMinPlaybackSpeed(0.97f)
            .setMaxPlaybackSpeed(1.03f)
            .build();

    /**
     * Maps a host name to the last time prefetchHost resolved it, in milliseconds, and is used to
     * throttle repeat lookups.
     */
    public static final ConcurrentHashMap hostLastResolved = new ConcurrentHashMap();

    /**
     * Maps a channel URL, or the channel name when the URL is empty, to its category name. An
     * empty string is stored for "no category", so misses are cached as well.
     */
    public static final ConcurrentHashMap categoryNameCache = new ConcurrentHashMap();

    /**
     * Starts at -1 so that the first getCategoryName call always clears the cache and records the
     * real category count.
     */
    public static int cachedCategoryCount = -1;

    /**
     * Counts the failure first and gives up on the third one in a row. Otherwise it marks the
     * current source as tried and switches to the first candidate whose cleaned base is new. When
     * no candidate is left, it hands off to searchActiveLink.
     */
    public static final void retryWithBackup(final MainActivity mainActivity, final String reason) {
        // recordPlaybackFailure returns false on the third consecutive failure, after it has
        // stopped the player and shown the offline notice, so nothing more is done here.
        // selectChannel resets the counter for each new channel.
        if (!PlaybackControllerBase.recordPlaybackFailure(mainActivity)) return;
        if (mainActivity.currentSource.length() > 0) {
            Channel channel = mainActivity.currentChannel;
            if (channel != null) {
                String normalizedName = PlaybackControllerBase.normalizeChannelName(mainActivity, channel.getName());
                // The auto-tuned mapping is dropped only while it still points at the failing
                // source, so a mapping that has already moved on is kept. The whole map is then
                // saved again under AUTO_TUNED_CHANNEL_MAP so the stale entry does not come back
                // from preferences.
                if (normalizedName.length() > 0 && RequestSigner.areEqual(mainActivity.autoTunedUrls.get(normalizedName), mainActivity.currentSource)) {
                    mainActivity.autoTunedUrls.remove(normalizedName);
                    SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("AppPrefs", 0);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("AUTO_TUNED_CHANNEL_MAP", new Gson().toJson(mainActivity.autoTunedUrls));
                    editor.apply();
                }
            }
            // Tried URLs are compared after cleanUrl below, so URLs that differ only in DRM or
            // header parameters count as the same server.
            mainActivity.triedUrls.add(mainActivity.currentSource);
        }
        final String cleanUrl = PlaybackControllerBase.cleanUrl(mainActivity.currentSource);
        Set seenBases;
        // Takes the snapshot of tried bases under the triedUrls lock, so the search that
        // follows works on a fixed set.
        synchronized (mainActivity.triedUrls) {
            Iterable<String> seen = (Iterable<String>) mainActivity.triedUrls;
            ArrayList cleanedBases = new ArrayList(CollectionsKt.collectionSizeOrDefault(seen, 10));
            for (String seenUrl : seen) {
                cleanedBases.add(PlaybackControllerBase.cleanUrl(seenUrl));
            }
            seenBases = ListUtils.toSet(cleanedBases);
        }
        // First known server whose base URL is neither the current one nor already tried
        String backupUrl = null;
        synchronized (mainActivity.failoverUrls) {
            Iterator it = mainActivity.failoverUrls.iterator();
            while (it.hasNext()) {
                String candidate = (String) it.next();
                String candidateBase = PlaybackControllerBase.cleanUrl(candidate);
                if (!candidateBase.equals(cleanUrl) && !seenBases.contains(candidateBase)) {
                    backupUrl = candidate;
                    break;
                }
            }
        }
        if (backupUrl != null) {
            PlayerScreenHelper.showOsdMessage(mainActivity, reason.concat(". Switching backup server..."), true);
            Channel channel = mainActivity.currentChannel;
            // Asks for the position saved for this channel on the backup URL. Mask 2 does not have
            // bit 4 set, so playStreamWithResume keeps that position.
            long savedPos = channel != null ? PlayerScreenHelper.getSavedPlaybackPosition(channel, mainActivity, backupUrl) : 0L;
            PlaybackControllerBase.playStreamWithResume(mainActivity, backupUrl, savedPos, 2);
            // For live streams, playStream has just put a buffer monitor in bufferMonitorJob. That job
            // is cancelled here and replaced with a backup check for the new URL, launched in mode
            // 0.
            Job bufferMonitorJob = mainActivity.bufferMonitorJob;
            if (bufferMonitorJob != null) {
                bufferMonitorJob.cancel(null);
            }
            mainActivity.bufferMonitorJob = CoroutineLauncher.launch(ActivityExtensions.lifecycleScope(mainActivity), DispatcherHolder.main, new PlaybackBackupCheck(mainActivity, backupUrl, null, 0), 2);
            return;
        }
        synchronized (mainActivity.failoverUrls) {
            // When at least as many URLs have been tried as there are candidates (for example 3 of
            // 3), the tried set is emptied so a later failure can start a fresh round. The code
            // then falls through to searchActiveLink.
            if (mainActivity.triedUrls.size() >= mainActivity.failoverUrls.size() && !mainActivity.failoverUrls.isEmpty()) {
                mainActivity.triedUrls.clear();
            }
        }
        PlaybackControllerBase.searchActiveLink(mainActivity, reason);
    }

    /**
     * Makes url the current source and cancels every per-stream job, so nothing left from the
     * previous stream acts on the new one. It then prepares the player and starts the watchers.
     * Passing silent skips the "Switching Server" message and hideServerLists. Any exception is
     * swallowed.
     */
    public static final void playStream(final MainActivity mainActivity, final String url, boolean silent, long startPosition) {
        if (mainActivity.isFinishing() || mainActivity.isDestroyed()) return;
        try {
            // Set before the player is prepared, because retryWithBackup and playChannel read
            // currentSource to know which server is active.
            mainActivity.currentSource = url;
            mainActivity.firstFrameRendered = false;
            mainActivity.getPlayerView().setControllerAutoShow(false);
            mainActivity.getPlayerView().hideController();
            if (!silent) {
                PlayerScreenHelper.showOsdMessage(mainActivity, "Switching Server...", true);
            }
            // 8 is View.GONE; the error notice from a previous stream is hidden before the new one
            // starts.
            mainActivity.getPlayerErrorNotice().setVisibility(8);
            Job startWatchdogJob = mainActivity.startWatchdogJob;
            if (startWatchdogJob != null) {
                ResourceReleaser.cancel(startWatchdogJob);
            }
            Job bufferWatchdogJob = mainActivity.bufferWatchdogJob;
            if (bufferWatchdogJob != null) {
                ResourceReleaser.cancel(bufferWatchdogJob);
            }
            Job trackCheckJob = mainActivity.trackCheckJob;
            if (trackCheckJob != null) {
                ResourceReleaser.cancel(trackCheckJob);
            }
            Job recoveryJob = mainActivity.recoveryJob;
            if (recoveryJob != null) {
                ResourceReleaser.cancel(recoveryJob);
            }
            Job bufferMonitorJob = mainActivity.bufferMonitorJob;
            if (bufferMonitorJob != null) {
                ResourceReleaser.cancel(bufferMonitorJob);
            }
            Job backupCheckJob = PlaybackControllerBase.backupCheckJob;
            if (backupCheckJob != null) {
                ResourceReleaser.cancel(backupCheckJob);
            }
            PlaybackControllerBase.preparePlayer(mainActivity, url, startPosition);
            // The server check is skipped while auto-tune runs, because autoTuneNext moves from
            // channel to channel on its own.
            if (!mainActivity.isAutoTuning) {
                PlaybackControllerBase.backupCheckJob = CoroutineLauncher.launch(ActivityExtensions.lifecycleScope(mainActivity), DispatcherHolder.main, new PlaybackBackupCheck(mainActivity, url, null, 1), 2);
            }
            // The buffer monitor runs only for live streams. It is skipped for VOD content, DASH,
            // any URL containing "radio" and ".mp3" files.
            if (!PlaybackControllerBase.isVodContent(mainActivity.currentChannel, mainActivity, url) && !PlaybackControllerBase.isDashStream(mainActivity, url) && !StringHelper.contains(url, "radio", false) && !url.endsWith(".mp3")) {
                mainActivity.bufferMonitorJob = CoroutineLauncher.launch(ActivityExtensions.lifecycleScope(mainActivity), DispatcherHolder.main, new BufferMonitor(mainActivity, url, null), 2);
            }
            if (!silent) {
                PlaybackControllerBase.hideServerLists(mainActivity);
            }
            // Stored as startWatchdogJob, so the next playStream or cancelStreamJobs cancels this
            // start task along with the other per-stream jobs.
            mainActivity.startWatchdogJob = CoroutineLauncher.launch(ActivityExtensions.lifecycleScope(mainActivity), DispatcherHolder.main, new PlaybackStartTask(mainActivity, url, startPosition, null), 2);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Always calls playStream with silent false, so the "Switching Server" message is shown.
     */
    public static void playStreamWithResume(MainActivity mainActivity, String url, long startPosition, int mask) {
        // Bit 4 of the mask drops the start position
        playStream(mainActivity, url, false, (mask & 4) != 0 ? 0L : startPosition);
    }

    /**
     * Processes one channel of autoTuneQueue per call, at autoTuneIndex, and only while
     * isAutoTuning is set. Locked channels are recorded and skipped right away; any other
     * channel gets a progress message and a ChannelTuner job. When the index passes the end, the
     * run finishes: results are saved, the lists are refreshed and the first working channel
     * starts playing.
     */
    public static final void autoTuneNext(final MainActivity mainActivity) {
        if (!mainActivity.isAutoTuning) return;
        if (mainActivity.autoTuneIndex >= mainActivity.autoTuneQueue.size()) {
            // Clearing the flag comes first, because selectChannel at the end of this block
            // returns early while isAutoTuning is true. The volume is restored, or kept muted
            // when playback was paused, and the player is paused.
            mainActivity.isAutoTuning = false;
            if (mainActivity.hasExoPlayer()) {
                mainActivity.getExoPlayer().setVolume(mainActivity.isMuted ? 0.0f : 1.0f);
                mainActivity.getExoPlayer().pause();
            }
            PlayerScreenHelper.hideOsdMessage(mainActivity);
            // Channels that are still offline but not locked are those for which every backup
            // failed, and they are reported in one batch.
            ArrayList backupDeadChannels = new ArrayList();
            for (Object item : mainActivity.autoTuneQueue) {
                Channel tuned = (Channel) item;
                if (!tuned.isOnline() && !tuned.isLocked()) {
                    backupDeadChannels.add(item);
                }
            }
            if (!backupDeadChannels.isEmpty()) {
                RequestSigner.reportChannels(mainActivity, backupDeadChannels, "AutoTune Dead (All Backups Failed)");
            }
            // Saves the online URLs, the deadUrls set (under DEAD_CHANNELS) and the auto-tune
            // map, so the results survive a restart.
            SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("AppPrefs", 0);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            AppData appData = AppData.INSTANCE;
            editor.putString("ONLINE_CHANNELS", new Gson().toJson(appData.getOnlineChannelUrls()));
            editor.putString("DEAD_CHANNELS", new Gson().toJson(mainActivity.deadUrls));
            editor.putString("AUTO_TUNED_CHANNEL_MAP", new Gson().toJson(mainActivity.autoTunedUrls));
            editor.apply();
            // When the run collected channels into autoTunedChannels, that list replaces the full
            // channel list in place, under the list's own lock. The current tab and both adapters
            // then get fresh copies.
            if (!mainActivity.autoTunedChannels.isEmpty()) {
                synchronized (appData.getAllChannels()) {
                    appData.getAllChannels().clear();
                    appData.getAllChannels().addAll(mainActivity.autoTunedChannels);
                }
            }
            appData.setCurrentTabList(new ArrayList(appData.getAllChannels()));
            if (mainActivity.hasAdapter()) {
                mainActivity.getAdapter().setChannels(new ArrayList(appData.getCurrentTabList()));
            }
            if (mainActivity.hasOverlayAdapter()) {
                mainActivity.getOverlayAdapter().setChannels(new ArrayList(appData.getCurrentTabList()));
            }
            PlaylistUtils.launchChannelRefresh(mainActivity);
            RequestSigner.uploadUserData(mainActivity);
            PlaylistUtils.startCategoryJob(mainActivity);
            // Picks the first channel in the list that is unlocked and online. If none qualifies,
            // nothing starts playing.
            Channel firstOnline = null;
            Iterator<Channel> iterator = appData.getAllChannels().iterator();
            while (iterator.hasNext()) {
                Channel candidate = iterator.next();
                if (!candidate.isLocked() && candidate.isOnline()) {
                    firstOnline = candidate;
                    break;
                }
            }
            if (firstOnline != null) {
                PlaybackControllerBase.selectChannel(mainActivity, firstOnline);
            }
            Toast.makeText(mainActivity, "Auto Tune completed! All working streams updated.", Toast.LENGTH_LONG).show();
            return;
        }
        // autoTuneIndex is known to be in range here, because the finishing branch above handles
        // the end of the list.
        final Channel nextChannel = (Channel) mainActivity.autoTuneQueue.get(mainActivity.autoTuneIndex);
        if (!nextChannel.isLocked() && !PlaylistUtils.isLockedChannel(nextChannel.getName(), nextChannel.getUrl())) {
            // For example, autoTuneIndex 4 in a list of 20 shows "Auto-Tuning: 5/20" with the
            // channel name on the next line.
            final String message = "Auto-Tuning: " + (mainActivity.autoTuneIndex + 1) + "/" + mainActivity.autoTuneQueue.size() + "\n" + nextChannel.getName();
            TextView osdChannelName = (TextView) mainActivity.getPlayerView().findViewById(R.id.osdChannelName);
            if (osdChannelName != null) {
                osdChannelName.setText(message);
            }
            PlayerScreenHelper.showOsdMessage(mainActivity, message, true);
            // The previous tuner job is cancelled before a new one starts, so only one channel is
            // probed at a time.
            Job autoTuneJob = mainActivity.autoTuneJob;
            if (autoTuneJob != null) {
                autoTuneJob.cancel(null);
            }
            mainActivity.autoTuneJob = CoroutineLauncher.launch(ActivityExtensions.lifecycleScope(mainActivity), DispatcherHolder.main, new ChannelTuner(mainActivity, nextChannel, null), 2);
            return;
        }
        // A skipped locked channel is still kept in the result list, and the next index is handled
        // at once by calling this method again.
        mainActivity.autoTunedChannels.add(nextChannel);
        mainActivity.autoTuneIndex++;
        PlaybackControllerBase.autoTuneNext(mainActivity);
    }

    /**
     * bitrate is in bits per second. The first block moves the quality cap between SD and normal
     * with hysteresis. The second block refreshes the network label at most once every 2,000 ms,
     * and only while the player is ready.
     */
    public static final void updateNetworkSignal(MainActivity mainActivity, long bitrate) {
        if (mainActivity.isFinishing() || mainActivity.isDestroyed() || !mainActivity.hasExoPlayer() || mainActivity.isAutoTuning) {
            return;
        }
        int height = 0;
        if (bitrate > 0 && mainActivity.hasExoPlayer() && !bandwidthSamples.isEmpty()) {
            try {
                long now = System.currentTimeMillis();
                // Below 2.5 Mbps the cap drops to 854x480 and 800 kbps. The cap is lifted only
                // above 4 Mbps and more than 10 s after entering low mode. For example, 2.0 Mbps
                // at 0 s enters the mode, 5 Mbps at 6 s stays in it, and 5 Mbps at 12 s leaves it.
                // Values between 2.5 and 4 Mbps change nothing.
                if (!lowBandwidthMode && bitrate < 2500000) {
                    lowBandwidthMode = true;
                    lowBandwidthSince = now;
                    mainActivity.getTrackSelector().setParameters(mainActivity.getTrackSelector().buildUponParameters().setMaxVideoSize(854, 480).setMaxVideoBitrate(800000).build());
                    if (!mainActivity.isAutoTuning) {
                        PlayerScreenHelper.showOsdMessage(mainActivity, "Weak network \u2014 playing in SD for smooth playback", false);
                    }
                } else if (lowBandwidthMode && bitrate > 4000000 && now - lowBandwidthSince > 10000) {
                    lowBandwidthMode = false;
                    DefaultTrackSelector.Parameters.Builder parametersBuilder = mainActivity.getTrackSelector().buildUponParameters();
                    // When leaving low mode, dataSaverEnabled keeps a 480p cap at 1.2 Mbps.
                    // Otherwise the cap goes up to 1080p with no bitrate limit.
                    if (mainActivity.dataSaverEnabled) {
                        parametersBuilder.setMaxVideoSize(854, 480).setMaxVideoBitrate(1200000);
                    } else {
                        parametersBuilder.setMaxVideoSize(1920, 1080).setMaxVideoBitrate(Integer.MAX_VALUE);
                    }
                    mainActivity.getTrackSelector().setParameters(parametersBuilder.build());
                }
            } catch (Throwable ignored) {
            }
        }
        try {
            long now = System.currentTimeMillis();
            // The label is updated only in Player.STATE_READY, not while the player
            // is buffering, idle or ended.
            if (now - mainActivity.lastSignalLabelTime >= 2000 && mainActivity.getExoPlayer().getPlaybackState() == Player.STATE_READY) {
                mainActivity.lastSignalLabelTime = now;
                long estimated = estimateBandwidth(mainActivity);
                // The figure shown is the sampled estimate when it is positive, and otherwise the
                // reported bitrate, in Mbps. For example, an estimate of 0 with a bitrate of
                // 3,200,000 shows "3.2".
                float shownMbps = ((float) (estimated <= 0 ? bitrate : estimated)) / 1000000.0f;
                float megabits = ((float) bitrate) / 1000000.0f;
                TextView signalView = (TextView) mainActivity.getPlayerView().findViewById(R.id.networkSignal);
                if (signalView != null) {
                    try {
                        height = mainActivity.getExoPlayer().getVideoSize().height;
                    } catch (Throwable ignored) {
                    }
                    // The checks run in order. dataSaverEnabled shows "Saver" first. Next comes low
                    // mode or a bitrate under 2.5 Mbps. Then the decoded height decides: 720 or
                    // more is HD, any other positive height is SD. Only when the height is unknown
                    // (0) does the bitrate guess Auto HD (4 Mbps or more) or Auto SD.
                    if (mainActivity.dataSaverEnabled) {
                        signalView.setText(String.format(Locale.US, "Saver (%.1f Mbps)", Arrays.copyOf(new Object[]{Float.valueOf(shownMbps)}, 1)));
                        signalView.setTextColor(Color.parseColor("#F59E0B"));
                    } else if (lowBandwidthMode || megabits < 2.5f) {
                        signalView.setText(String.format(Locale.US, "Low Net (%.1f Mbps)", Arrays.copyOf(new Object[]{Float.valueOf(shownMbps)}, 1)));
                        signalView.setTextColor(Color.parseColor("#F59E0B"));
                    } else if (height >= 720) {
                        signalView.setText(String.format(Locale.US, "HD (%.1f Mbps)", Arrays.copyOf(new Object[]{Float.valueOf(shownMbps)}, 1)));
                        signalView.setTextColor(Color.parseColor("#10B981"));
                    } else if (height > 0) {
                        signalView.setText(String.format(Locale.US, "SD (%.1f Mbps)", Arrays.copyOf(new Object[]{Float.valueOf(shownMbps)}, 1)));
                        signalView.setTextColor(Color.parseColor("#38BDF8"));
                    } else if (megabits >= 4.0f) {
                        signalView.setText(String.format(Locale.US, "Auto HD (%.1f Mbps)", Arrays.copyOf(new Object[]{Float.valueOf(shownMbps)}, 1)));
                        signalView.setTextColor(Color.parseColor("#10B981"));
                    } else {
                        signalView.setText(String.format(Locale.US, "Auto SD (%.1f Mbps)", Arrays.copyOf(new Object[]{Float.valueOf(shownMbps)}, 1)));
                        signalView.setTextColor(Color.parseColor("#38BDF8"));
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Builds the OSD text "CH n: name", with a resolution suffix such as " • 1080p". n is the
     * 1-based position in the full channel list, or selectedChannelIndex when the channel is not
     * in that list, with negative values clamped to 0. Any failure is swallowed.
     */
    public static final void updateOsdChannelLabel(MainActivity mainActivity) {
        Channel channel;
        boolean hasPlayer;
        try {
            if (mainActivity.isFinishing() || mainActivity.isDestroyed() || mainActivity.isAutoTuning) {
                return;
            }
            channel = mainActivity.currentChannel;
            if (channel == null) {
                return;
            }
            hasPlayer = mainActivity.hasExoPlayer();
        } catch (Throwable ignored) {
            return;
        }
        String resolution = "";
        if (hasPlayer) {
            try {
                int videoHeight = mainActivity.getExoPlayer().getVideoSize().height;
                // Heights of 2160 and above show as "4K", other positive heights as for example
                // "720p", and an unknown height (0) adds no suffix.
                if (videoHeight >= 2160) {
                    resolution = "4K";
                } else if (videoHeight > 0) {
                    resolution = videoHeight + "p";
                }
            } catch (Throwable ignored) {
            }
        }
        try {
            int listIndex = AppData.INSTANCE.getAllChannels().indexOf(channel);
            int position;
            if (listIndex >= 0) {
                position = listIndex;
            } else {
                position = mainActivity.selectedChannelIndex;
                if (position < 0) {
                    position = 0;
                }
            }
            int channelNumber = position + 1;
            String label = "CH " + channelNumber + ": " + channel.getName();
            TextView osdChannelName = (TextView) mainActivity.getPlayerView().findViewById(R.id.osdChannelName);
            if (osdChannelName != null) {
                osdChannelName.setText(resolution.length() != 0 ? label + " \u2022 " + resolution : label);
            }
            // The popup number is rewritten only when the user is not typing a channel number, the
            // popup is visible, and it is not showing a "CAT " category label.
            if (mainActivity.channelNumberInput.length() == 0) {
                View popup = mainActivity.getPlayerView().findViewById(R.id.tvChannelPopup);
                if (popup != null && popup.getVisibility() == 0) {
                    TextView numberView = (TextView) popup.findViewById(R.id.tvPopupChannelNumber);
                    if (numberView != null && !StringUtilsKt.startsWith(numberView.getText().toString(), "CAT ", false)) {
                        // The number is kept at 1 or more and padded to two digits, so 7 becomes
                        // "07". 123 stays "123", because the pad count is negative and the loop
                        // does not run.
                        String number = String.valueOf(channelNumber < 1 ? 1 : channelNumber);
                        // Pad the channel number to two digits
                        StringBuilder padded = new StringBuilder(2);
                        for (int pad = 2 - number.length(); pad > 0; pad--) {
                            padded.append('0');
                        }
                        padded.append(number);
                        numberView.setText("CH " + padded + (resolution.length() != 0 ? " \u2022 ".concat(resolution) : ""));
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Cancels any running animation first. An immediate hide, or a view that is already not
     * visible, goes straight to GONE with alpha, offset and scale reset. Otherwise it animates out
     * over 240 ms: sliding 120 px left, shrinking to 92% and fading, then GONE. That path leaves
     * alpha at 0 and the offset in place, which showViewAnimated corrects because the view is then
     * no longer visible.
     */
    public static final void hideViewAnimated(MainActivity mainActivity, final View view, boolean immediate) {
        try {
            view.animate().cancel();
            if (immediate || view.getVisibility() != 0) {
                view.setVisibility(8);
                view.setAlpha(1.0f);
                view.setTranslationX(0.0f);
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
                return;
            }
            view.animate().alpha(0.0f).translationX(-120.0f).scaleX(0.92f).scaleY(0.92f).setDuration(240L).setInterpolator(new AccelerateInterpolator(1.2f)).withEndAction(new Runnable() {
                @Override
                public final void run() {
                    view.setVisibility(8);
                }
            }).start();
        } catch (Throwable ignored) {
            // If the animation API throws, the view is still hidden, so the caller's intent holds.
            view.setVisibility(8);
        }
    }

    /**
     * Raises the view above its siblings. A hidden or nearly transparent view (alpha under 0.2,
     * for example one caught mid fade-out) gets the full 280 ms entrance from 140 px left, 92%
     * scale and alpha 0. A view that is already showing only gets a 140 ms pulse back from 96%
     * scale.
     */
    public static final void showViewAnimated(MainActivity mainActivity, View view) {
        try {
            view.animate().cancel();
            view.bringToFront();
            if (view.getVisibility() != 0 || view.getAlpha() < 0.2f) {
                view.setAlpha(0.0f);
                view.setTranslationX(-140.0f);
                view.setScaleX(0.92f);
                view.setScaleY(0.92f);
                view.setVisibility(0);
                view.animate().alpha(1.0f).translationX(0.0f).scaleX(1.0f).scaleY(1.0f).setDuration(280L).setInterpolator(new DecelerateInterpolator(1.5f)).withEndAction(null).start();
                return;
            }
            view.setAlpha(1.0f);
            view.setTranslationX(0.0f);
            view.setScaleX(0.96f);
            view.setScaleY(0.96f);
            view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(140L).setInterpolator(new DecelerateInterpolator()).withEndAction(null).start();
        } catch (Throwable ignored) {
            // If animating fails, the view is at least made visible (0 is View.VISIBLE).
            view.setVisibility(0);
        }
    }

    /**
     * Chooses the URL to play. For a live, unlocked channel, a candidate from the same playlist as
     * the current source wins, then the auto-tuned cache, then the fastestMirrors mapping. The
     * chosen URL is played silently, known alternates are merged into the channel's backups, and
     * failoverUrls is rebuilt with the chosen URL first for failover.
     */
    public static final void playChannel(MainActivity mainActivity, Channel channel, long startPosition) {
        // Cancels every outstanding job and empties the tried set, so failover for this channel
        // starts from nothing.
        cancelStreamJobs(mainActivity);
        mainActivity.triedUrls.clear();
        String normalizedName = PlaybackControllerBase.normalizeChannelName(mainActivity, channel.getName());
        String url = channel.getUrl();
        if (!PlaybackControllerBase.isVodUrl(mainActivity, channel.getUrl()) && !channel.isLocked()) {
            // playlistByStreamUrl maps a stream URL to its playlist. This finds the playlist of the
            // stream that is playing now.
            String sourcePlaylist = (String) mainActivity.playlistByStreamUrl.get(mainActivity.currentSource);
            String matchedUrl = null;
            if (sourcePlaylist != null && sourcePlaylist.length() != 0) {
                Set urlsForName = mainActivity.streamUrlsByName.get(normalizedName);
                Iterable knownUrls = urlsForName != null ? ListUtils.toList(urlsForName) : null;
                if (knownUrls == null) {
                    knownUrls = EmptyList.INSTANCE;
                }
                // Candidates come in this order: the channel URL, its backups, then URLs known
                // under the normalized name in streamUrlsByName. Duplicates are dropped and the
                // first occurrence is kept.
                ArrayList candidates = new ArrayList();
                if (channel.getUrl().length() > 0) candidates.add(channel.getUrl());
                for (String backup : channel.getBackupUrls()) {
                    if (!candidates.contains(backup)) candidates.add(backup);
                }
                for (String known : (Iterable<String>) knownUrls) {
                    if (!candidates.contains(known)) candidates.add(known);
                }
                // Prefer a URL that belongs to the same playlist as the current source
                for (Object candidate : candidates) {
                    String candidateUrl = (String) candidate;
                    // A candidate must share the current playlist, must not be in deadUrls
                    // (the set saved as DEAD_CHANNELS) and must not be locked.
                    if (RequestSigner.areEqual(mainActivity.playlistByStreamUrl.get(candidateUrl), sourcePlaylist) && !mainActivity.deadUrls.contains(candidateUrl) && !PlaylistUtils.isLockedChannel(channel.getName(), candidateUrl)) {
                        matchedUrl = candidateUrl;
                        break;
                    }
                }
            }
            if (matchedUrl == null || matchedUrl.length() == 0) {
                String cachedUrl = mainActivity.autoTunedUrls.get(normalizedName);
                if (cachedUrl != null && cachedUrl.length() != 0 && !mainActivity.deadUrls.contains(cachedUrl) && !PlaylistUtils.isLockedChannel(channel.getName(), cachedUrl)) {
                    // The channel object itself is updated, so later lookups and backup merging
                    // see the chosen URL as the channel's URL.
                    channel.setUrl(cachedUrl);
                    mainActivity.latencyByUrl.put(cachedUrl, 45L);
                    url = cachedUrl;
                } else if (mainActivity.fastestMirrors.containsKey(channel.getUrl())) {
                    url = mainActivity.fastestMirrors.get(channel.getUrl());
                    if (url == null) {
                        url = channel.getUrl();
                    }
                    mainActivity.latencyByUrl.put(url, 55L);
                }
            } else {
                channel.setUrl(matchedUrl);
                mainActivity.latencyByUrl.put(matchedUrl, 45L);
                url = matchedUrl;
            }
        }
        // silent is true, so no "Switching Server" message appears for a normal channel change.
        PlaybackControllerBase.playStream(mainActivity, url, true, startPosition);
        Set urlsForName = mainActivity.streamUrlsByName.get(normalizedName);
        Iterable knownUrls = urlsForName != null ? ListUtils.toList(urlsForName) : null;
        if (knownUrls == null) {
            knownUrls = EmptyList.INSTANCE;
        }
        // After playback starts, alternates known for this name are added as backups. The current
        // URL, existing backups, dead URLs and locked URLs are excluded.
        for (String known : (Iterable<String>) knownUrls) {
            if (!RequestSigner.areEqual(known, channel.getUrl()) && !channel.getBackupUrls().contains(known) && !mainActivity.deadUrls.contains(known) && !PlaylistUtils.isLockedChannel(channel.getName(), known)) {
                channel.getBackupUrls().add(known);
            }
        }
        // For live, non-DASH channels, the candidate list is the chosen URL, then the channel URL,
        // then backups that are not dead. With more than one candidate, a PlaylistLoadCoroutine
        // runs in the background as retryJob. With a single candidate, prefetchNearbyChannels runs for
        // the selected index instead.
        if (!PlaybackControllerBase.isVodUrl(mainActivity, channel.getUrl()) && !PlaybackControllerBase.isDashStream(mainActivity, channel.getUrl())) {
            ArrayList serverList = new ArrayList();
            if (url.length() > 0) serverList.add(url);
            if (channel.getUrl().length() > 0 && !serverList.contains(channel.getUrl())) serverList.add(channel.getUrl());
            for (String backup : channel.getBackupUrls()) {
                if (!serverList.contains(backup) && !mainActivity.deadUrls.contains(backup)) {
                    serverList.add(backup);
                }
            }
            mainActivity.latencyByUrl.clear();
            mainActivity.latencyByUrl.put(url, 55L);
            synchronized (mainActivity.failoverUrls) {
                mainActivity.failoverUrls.clear();
                mainActivity.failoverUrls.addAll(serverList);
            }
            PlaybackControllerBase.hideServerLists(mainActivity);
            if (serverList.size() > 1) {
                mainActivity.retryJob = CoroutineLauncher.launch(ActivityExtensions.lifecycleScope(mainActivity), DispatcherHolder.io, new PlaylistLoadCoroutine(mainActivity, serverList, channel, null), 2);
                return;
            } else {
                PlaybackControllerBase.hideServerLists(mainActivity);
                prefetchNearbyChannels(mainActivity, mainActivity.selectedChannelIndex);
                return;
            }
        }
        // For VOD and DASH channels the candidate list is built the same way under its lock, but
        // no background job is started.
        synchronized (mainActivity.failoverUrls) {
            mainActivity.failoverUrls.clear();
            mainActivity.failoverUrls.add(url);
            if (!RequestSigner.areEqual(channel.getUrl(), url) && !mainActivity.deadUrls.contains(channel.getUrl())) {
                mainActivity.failoverUrls.add(channel.getUrl());
            }
            for (String backup : channel.getBackupUrls()) {
                if (!mainActivity.failoverUrls.contains(backup) && !mainActivity.deadUrls.contains(backup)) {
                    mainActivity.failoverUrls.add(backup);
                }
            }
        }
        mainActivity.latencyByUrl.clear();
        mainActivity.latencyByUrl.put(url, 45L);
        PlaybackControllerBase.hideServerLists(mainActivity);
    }

    /**
     * Cancels every job this class tracks, including retryJob and qualityLimiterJob, which playStream
     * leaves alone. It also cancels every job in pendingResults and then empties that list.
     */
    public static final void cancelStreamJobs(MainActivity mainActivity) {
        ArrayList pendingResults = mainActivity.pendingResults;
        Job startWatchdogJob = mainActivity.startWatchdogJob;
        if (startWatchdogJob != null) {
            ResourceReleaser.cancel(startWatchdogJob);
        }
        Job bufferWatchdogJob = mainActivity.bufferWatchdogJob;
        if (bufferWatchdogJob != null) {
            ResourceReleaser.cancel(bufferWatchdogJob);
        }
        Job trackCheckJob = mainActivity.trackCheckJob;
        if (trackCheckJob != null) {
            ResourceReleaser.cancel(trackCheckJob);
        }
        Job recoveryJob = mainActivity.recoveryJob;
        if (recoveryJob != null) {
            ResourceReleaser.cancel(recoveryJob);
        }
        Job bufferMonitorJob = mainActivity.bufferMonitorJob;
        if (bufferMonitorJob != null) {
            ResourceReleaser.cancel(bufferMonitorJob);
        }
        Job retryJob = mainActivity.retryJob;
        if (retryJob != null) {
            ResourceReleaser.cancel(retryJob);
        }
        Job backupCheckJob = PlaybackControllerBase.backupCheckJob;
        if (backupCheckJob != null) {
            ResourceReleaser.cancel(backupCheckJob);
        }
        Job qualityLimiterJob = PlaybackControllerBase.qualityLimiterJob;
        if (qualityLimiterJob != null) {
            ResourceReleaser.cancel(qualityLimiterJob);
        }
        Iterator it = pendingResults.iterator();
        while (it.hasNext()) {
            ResourceReleaser.cancel((Job) it.next());
        }
        pendingResults.clear();
    }

    /**
     * Returns a latency in milliseconds, or -1 when the URL is unusable. Locked URLs return -1
     * without any network call. VOD, DASH and the listed host return 45 without probing. Other
     * URLs get a GET request carrying the URL's app_header_ parameters as request headers.
     */
    public static final long measureLatency(MainActivity mainActivity, String url, int timeout) {
        String cleanUrl = PlaybackControllerBase.cleanUrl(url);
        if (StringHelper.contains(cleanUrl, "locked=1", true) || StringHelper.contains(cleanUrl, "locked.m3u8", true)) {
            return -1L;
        }
        if (PlaybackControllerBase.isVodUrl(mainActivity, cleanUrl) || PlaybackControllerBase.isDashStream(mainActivity, cleanUrl) || StringHelper.contains(cleanUrl, "media-host.example", true)) {
            return 45L;
        }
        LinkedHashMap headers = new LinkedHashMap();
        try {
            Uri uri = Uri.parse(url);
            if (uri.isHierarchical()) {
                // A parameter such as "app_header_Referer=abc" becomes the request header
                // "Referer: abc"; a missing value becomes an empty string.
                for (String paramName : uri.getQueryParameterNames()) {
                    if (StringUtilsKt.startsWith(paramName, "app_header_", false)) {
                        String headerName = StringHelper.removePrefix(paramName, "app_header_");
                        String headerValue = uri.getQueryParameter(paramName);
                        if (headerValue == null) {
                            headerValue = "";
                        }
                        headers.put(headerName, headerValue);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        // The mobile and device headers go only to the host of a server the backend named, never
        // to a host that another playlist names.
        String host = Uri.parse(cleanUrl).getHost();
        boolean backendHost = false;
        synchronized (mainActivity.dynamicServers) {
            for (DynamicServer server : mainActivity.dynamicServers) {
                backendHost |= host != null && host.equalsIgnoreCase(Uri.parse(server.getUrl()).getHost());
            }
        }
        // The app key, mobile and device headers are added only when the URL did not already
        // supply them, so a URL can override each one.
        if (!headers.containsKey("X-Chitra-App")) {
            headers.put("X-Chitra-App", "YOUR_APP_KEY");
        }
        if (backendHost && !headers.containsKey("X-User-Mobile")) {
            headers.put("X-User-Mobile", AppData.INSTANCE.getUserMobile());
        }
        if (backendHost && !headers.containsKey("X-Device-Id")) {
            headers.put("X-Device-Id", mainActivity.deviceId);
        }
        // The first try asks for bytes 0-64, so the server sends a short body. If that fails
        // (result not above 0), a plain GET is tried with half the timeout, so 4,000 ms becomes
        // 2,000 ms.
        long latency = pingUrl(cleanUrl, mainActivity, url, headers, true, timeout);
        if (latency > 0) {
            return latency;
        }
        return pingUrl(cleanUrl, mainActivity, url, headers, false, timeout / 2);
    }

    /**
     * Opens a connection to target, which is the cleaned URL. originalUrl is used only to decide
     * on the Range header. Returns the time to the response status, clamped to at least 1 ms, for
     * codes 200 to 399, and -1 for any other code or error. Redirects are followed, so the timing
     * covers the whole redirect chain.
     */
    public static final long pingUrl(String target, MainActivity mainActivity, String originalUrl, LinkedHashMap headers, boolean useRange, int timeout) {
        long startTime = System.currentTimeMillis();
        long result = -1L;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(target);
            // Both branches open the connection the same way; HttpsURLConnection is a subclass, so
            // the later code treats both as HttpURLConnection.
            if (StringUtilsKt.startsWith(target, "https", true)) {
                URLConnection urlConnection = url.openConnection();
                connection = (HttpsURLConnection) urlConnection;
            } else {
                URLConnection urlConnection = url.openConnection();
                connection = (HttpURLConnection) urlConnection;
            }
            connection.setInstanceFollowRedirects(true);
            connection.setRequestMethod("GET");
            // DASH URLs get no Range header, even on the first attempt.
            if (useRange && !PlaybackControllerBase.isDashStream(mainActivity, originalUrl)) {
                connection.setRequestProperty("Range", "bytes=0-64");
            }
            connection.setRequestProperty("Connection", "close");
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            boolean hasUserAgent = false;
            for (Object item : headers.entrySet()) {
                Map.Entry entry = (Map.Entry) item;
                String headerName = (String) entry.getKey();
                String headerValue = (String) entry.getValue();
                connection.setRequestProperty(headerName, headerValue);
                if (StringUtilsKt.equalsIgnoreCase(headerName, "User-Agent")) {
                    hasUserAgent = true;
                }
            }
            if (!hasUserAgent) {
                // When no header from the URL sets a User-Agent, a default one built from
                // getAppVersion is sent.
                connection.setRequestProperty("User-Agent", "TvPlayer-IPTV/" + mainActivity.getAppVersion() + " (Android; ExoPlayer)");
            }
            connection.connect();
            int responseCode = connection.getResponseCode();
            long elapsed = System.currentTimeMillis() - startTime;
            // Clamped so that a success is always positive, because measureLatency treats any
            // value above 0 as success.
            if (elapsed < 1) {
                elapsed = 1;
            }
            if (200 <= responseCode && responseCode < 400) {
                result = elapsed;
            }
        } catch (Throwable ignored) {
            // If the failure happened before a connection object existed, there is nothing to
            // close, so the method returns -1 at once.
            if (connection == null) {
                return result;
            }
        }
        try {
            connection.disconnect();
        } catch (Throwable ignored) {
        }
        return result;
    }

    /**
     * For example, "x?drmScheme=c&a=1" becomes "x?a=1". "a.mpd?drmLicense=k&drmScheme=w" loses
     * both parameters, leaving "a.mpd?", and the trailing '?' is then removed.
     */
    public static final String cleanUrl(String url) {
        // Removes DRM and header query parameters, then tidies the leftover separators
        return StringUtilsKt.replace(StringHelper.removeSuffix(StringHelper.removeSuffix(drmAndHeaderParamRegex.replace(url, ""), "?"), "&"), "?&", "?");
    }

    /**
     * Copies the URL's app_header_ parameters into streamHeaders, which is cleared first so
     * headers from the previous stream do not carry over. It builds a MediaItem for the cleaned
     * URL with a MIME type and a Widevine or ClearKey configuration. For ClearKey with inline keys
     * it creates a local DRM session provider. It then picks a DASH, HLS or progressive factory by
     * URL.
     */
    public static final BaseMediaSource buildMediaSource(MainActivity mainActivity, String url) {
        DefaultLoadErrorHandlingPolicy loadErrorPolicy = mainActivity.loadErrorPolicy;
        MediaItem.Builder builder = new MediaItem.Builder();
        ConcurrentHashMap streamHeaders = mainActivity.streamHeaders;
        streamHeaders.clear();
        String drmScheme;
        String drmLicense = null;
        try {
            Uri uri = Uri.parse(url);
            // A non-hierarchical URI has no query parameters to read, so it gets the defaults:
            // ClearKey scheme and no license.
            if (!uri.isHierarchical()) {
                drmScheme = "clearkey";
                drmLicense = null;
            } else {
                for (String paramName : uri.getQueryParameterNames()) {
                    if (StringUtilsKt.startsWith(paramName, "app_header_", false)) {
                        String headerName = StringHelper.removePrefix(paramName, "app_header_");
                        String headerValue = uri.getQueryParameter(paramName);
                        if (headerValue != null) {
                            streamHeaders.put(headerName, headerValue);
                        }
                    }
                }
                drmLicense = uri.getQueryParameter("drmLicense");
                drmScheme = uri.getQueryParameter("drmScheme");
                if (drmScheme == null) {
                    drmScheme = "clearkey";
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
            drmScheme = "clearkey";
        }
        String cleanUrl = PlaybackControllerBase.cleanUrl(url);
        builder.setUri(cleanUrl);
        // Only URLs that isVodUrl does not flag get the live speed-adjustment settings.
        if (!PlaybackControllerBase.isVodUrl(mainActivity, cleanUrl)) {
            builder.setLiveConfiguration(liveConfig);
        }
        if (StringHelper.contains(cleanUrl, ".mpd", true)) {
            builder.setMimeType("application/dash+xml");
        } else if (StringHelper.contains(cleanUrl, ".m3u8", true)) {
            builder.setMimeType("application/x-mpegURL");
        }
        // A DrmConfiguration is attached only when a license parameter is present. Without one,
        // the item carries no DRM.
        if (drmLicense != null && drmLicense.length() != 0) {
            if (StringHelper.contains(drmScheme, "widevine", true)) {
                try {
                    Map<String, String> licenseHeaders = new LinkedHashMap<>();
                    // License URL may carry "|name=value" request headers
                    if (StringHelper.contains(drmLicense, "|", false)) {
                        List parts = StringHelper.split(drmLicense, new String[]{"|"});
                        drmLicense = (String) parts.get(0);
                        int size = parts.size();
                        for (int i = 1; i < size; i++) {
                            String part = (String) parts.get(i);
                            if (StringHelper.contains(part, "=", false)) {
                                licenseHeaders.put(StringHelper.substringBefore(part, "="), StringHelper.substringAfter(part, "=", part));
                            }
                        }
                    }
                    // Multi-session is turned on, so one session manager can hold keys for several
                    // key IDs, for example separate audio and video keys.
                    MediaItem.DrmConfiguration.Builder drmConfigBuilder = new MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID).setLicenseUri(drmLicense).setMultiSession(true);
                    if (!licenseHeaders.isEmpty()) {
                        drmConfigBuilder.setLicenseRequestHeaders(licenseHeaders);
                    }
                    builder.setDrmConfiguration(drmConfigBuilder.build());
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            } else if (StringHelper.contains(drmScheme, "clearkey", true)) {
                // This ClearKey configuration has no license URI. The keys come from the local
                // callback built further down.
                builder.setDrmConfiguration(new MediaItem.DrmConfiguration.Builder(C.CLEARKEY_UUID).build());
            }
        }
        MediaItem mediaItem = builder.build();
        // The URL is parsed again for the key material, with the same defaults: ClearKey when no
        // scheme is given, and no license for a non-hierarchical URI.
        String keyScheme = "clearkey";
        String keyLicense = null;
        try {
            Uri uri = Uri.parse(url);
            if (uri.isHierarchical()) {
                keyLicense = uri.getQueryParameter("drmLicense");
                keyScheme = uri.getQueryParameter("drmScheme");
                if (keyScheme == null) {
                    keyScheme = "clearkey";
                }
            } else {
                keyScheme = "clearkey";
                keyLicense = null;
            }
        } catch (Throwable ignored) {
        }
        DrmManagerProvider drmProvider;
        // Because the scheme defaults to ClearKey, a URL that carries only drmLicense is treated
        // as ClearKey here.
        if (keyLicense != null && keyLicense.length() != 0 && StringHelper.contains(keyScheme, "clearkey", true)) {
            try {
                // Three license forms are accepted. A JSON object that already has "keys" is used
                // as it is. A JSON map of hex key ID to hex key is converted into a key set. A
                // "kid:key" hex pair is converted the same way. Anything else becomes empty, which
                // means no DRM provider.
                if (StringUtilsKt.startsWith(keyLicense, "{", false)) {
                    // A plain {kid: key} hex map is converted into a ClearKey JSON key set
                    if (!StringHelper.contains(keyLicense, "\"keys\"", false)) {
                        JSONObject keyMap = new JSONObject(keyLicense);
                        JSONArray keyArray = new JSONArray();
                        Iterator<String> keys = keyMap.keys();
                        while (keys.hasNext()) {
                            String kidHex = keys.next();
                            String keyHex = keyMap.getString(kidHex);
                            String kid = PlaybackControllerBase.hexToBase64(mainActivity, kidHex);
                            String key = PlaybackControllerBase.hexToBase64(mainActivity, keyHex);
                            // A pair whose ID or key is not valid hex converts to an empty string
                            // and is left out of the key set.
                            if (kid.length() > 0 && key.length() > 0) {
                                JSONObject keyEntry = new JSONObject();
                                keyEntry.put("kty", "oct");
                                keyEntry.put("k", key);
                                keyEntry.put("kid", kid);
                                keyArray.put(keyEntry);
                            }
                        }
                        JSONObject keySet = new JSONObject();
                        keySet.put("keys", keyArray);
                        keySet.put("type", "temporary");
                        keyLicense = keySet.toString();
                    }
                } else if (StringHelper.contains(keyLicense, ":", false)) {
                    // Dashes and surrounding spaces are removed from both halves before
                    // conversion. Only the first two pieces are used, so any further ':' pieces
                    // are ignored.
                    List pair = StringHelper.split(keyLicense, new String[]{":"});
                    if (pair.size() >= 2) {
                        String kidHex = StringHelper.trim(StringUtilsKt.replace((String) pair.get(0), "-", "")).toString();
                        String keyHex = StringHelper.trim(StringUtilsKt.replace((String) pair.get(1), "-", "")).toString();
                        String kid = PlaybackControllerBase.hexToBase64(mainActivity, kidHex);
                        keyLicense = "{\"keys\":[{\"kty\":\"oct\",\"k\":\"" + PlaybackControllerBase.hexToBase64(mainActivity, keyHex) + "\",\"kid\":\"" + kid + "\"}],\"type\":\"temporary\"}";
                    } else {
                        keyLicense = "";
                    }
                } else {
                    keyLicense = "";
                }
                if (keyLicense.length() > 0) {
                    // LocalMediaDrmCallback answers every key request with this JSON key set
                    // instead of contacting a license server.
                    LocalMediaDrmCallback callback = new LocalMediaDrmCallback(Objects.requireNonNull(keyLicense.getBytes(StandardCharsets.UTF_8)));
                    DefaultDrmSessionManager manager = new DefaultDrmSessionManager.Builder().setUuidAndExoMediaDrmProvider(C.CLEARKEY_UUID, FrameworkMediaDrm.DEFAULT_PROVIDER).build(callback);
                    drmProvider = new DrmManagerProvider(manager, 1);
                } else {
                    drmProvider = null;
                }
            } catch (Throwable th) {
                th.printStackTrace();
                drmProvider = null;
            }
        } else {
            drmProvider = null;
        }
        // isDashStream also flags a non-".m3u8" URL that contains "dash" or drmLicense=. Such URLs use the
        // DASH factory even without ".mpd" in them.
        boolean isDash = StringHelper.contains(cleanUrl, ".mpd", true) || PlaybackControllerBase.isDashStream(mainActivity, url);
        boolean isHls = StringHelper.contains(cleanUrl, ".m3u8", true);
        // With a local ClearKey provider, new factories are built for this call only. They share
        // the activity's data source factory and load-error policy, and HLS is allowed chunkless
        // preparation.
        if (drmProvider != null) {
            DashMediaSource.Factory dashFactory = new DashMediaSource.Factory(mainActivity.getDataSourceFactory()).setLoadErrorHandlingPolicy(loadErrorPolicy).setDrmSessionManagerProvider(drmProvider);
            HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(mainActivity.getDataSourceFactory()).setAllowChunklessPreparation(true).setLoadErrorHandlingPolicy(loadErrorPolicy).setDrmSessionManagerProvider(drmProvider);
            ProgressiveMediaSource.Factory progressiveFactory = new ProgressiveMediaSource.Factory(mainActivity.getDataSourceFactory()).setLoadErrorHandlingPolicy(loadErrorPolicy).setDrmSessionManagerProvider(drmProvider);
            BaseMediaSource source;
            if (isDash) {
                source = dashFactory.createMediaSource(mediaItem);
            } else if (isHls) {
                source = hlsFactory.createMediaSource(mediaItem);
            } else {
                source = progressiveFactory.createMediaSource(mediaItem);
            }
            return source;
        }
        // Without a local provider, the activity's pre-built factories are reused.
        // throwUninitialized reports any factory that has not been set up yet.
        if (isDash) {
            DashMediaSource.Factory dashFactory = mainActivity.dashSourceFactory;
            if (dashFactory == null) {
                RequestSigner.throwUninitialized("dashSourceFactory");
                throw null;
            }
            return dashFactory.createMediaSource(mediaItem);
        }
        if (isHls) {
            HlsMediaSource.Factory hlsFactory = mainActivity.hlsSourceFactory;
            if (hlsFactory == null) {
                RequestSigner.throwUninitialized("hlsSourceFactory");
                throw null;
            }
            return hlsFactory.createMediaSource(mediaItem);
        }
        ProgressiveMediaSource.Factory progressiveFactory = mainActivity.progressiveSourceFactory;
        if (progressiveFactory == null) {
            RequestSigner.throwUninitialized("progressiveSourceFactory");
            throw null;
        }
        return progressiveFactory.createMediaSource(mediaItem);
    }

    /**
     * Sets the OSD scroll view, the OSD list container and the portrait scroll view to GONE when
     * they exist. It does nothing once the activity is finishing.
     */
    public static final void hideServerLists(MainActivity mainActivity) {
        try {
            if (mainActivity.isFinishing() || mainActivity.isDestroyed()) return;
            View osdScroll = mainActivity.serverScrollViewOsd;
            if (osdScroll != null) {
                osdScroll.setVisibility(8);
            }
            View osdList = mainActivity.serverListContainerOsd;
            if (osdList != null) {
                osdList.setVisibility(8);
            }
            View portraitScroll = mainActivity.serverScrollViewPortrait;
            if (portraitScroll != null) {
                portraitScroll.setVisibility(8);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Locked channels show the locked dialog instead. Otherwise the previous probe is cancelled
     * and a ChannelProbe starts in the background as recoveryJob, so playStream and
     * cancelStreamJobs will cancel it.
     */
    public static final void searchActiveLink(MainActivity mainActivity, String reason) {
        Channel channel = mainActivity.currentChannel;
        if (channel == null) {
            return;
        }
        if (channel.isLocked() || PlaylistUtils.isLockedChannel(channel.getName(), channel.getUrl())) {
            PlaybackControllerBase.showLockedDialog(mainActivity);
            return;
        }
        PlayerScreenHelper.showOsdMessage(mainActivity, "Searching active stream link...", true);
        Job recoveryJob = mainActivity.recoveryJob;
        if (recoveryJob != null) {
            recoveryJob.cancel(null);
        }
        mainActivity.recoveryJob = CoroutineLauncher.launch(ActivityExtensions.lifecycleScope(mainActivity), DispatcherHolder.io, new ChannelProbe(channel, mainActivity, reason, null), 2);
    }

    /**
     * Negative times are shown as zero. For example, 3,725,000 ms is 3,725 s, which is 1 h 2 m 5 s
     * and gives "01:02:05". 65,000 ms has no hours and gives "01:05".
     */
    public static final String formatTime(MainActivity mainActivity, long millis) {
        long totalSeconds = millis / 1000;
        if (totalSeconds < 0) {
            totalSeconds = 0;
        }
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", Arrays.copyOf(new Object[]{Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(seconds)}, 3));
        }
        return String.format(Locale.US, "%02d:%02d", Arrays.copyOf(new Object[]{Long.valueOf(minutes), Long.valueOf(seconds)}, 2));
    }

    /**
     * Searches the category map for the first list that contains the channel and caches the answer
     * under the channel's URL, or its name when the URL is empty. Channels that share a URL
     * therefore share a cached result. Entries stay until the number of categories changes, and a
     * cached empty string returns null.
     */
    public static final String getCategoryName(MainActivity mainActivity, Channel channel) {
        String categoryName;
        if (channel == null) {
            return null;
        }
        AppData appData = AppData.INSTANCE;
        int categoryCount = appData.getCategoryMap().size();
        int cachedCount = cachedCategoryCount;
        ConcurrentHashMap cache = categoryNameCache;
        if (categoryCount != cachedCount) {
            cache.clear();
            cachedCategoryCount = categoryCount;
        }
        CharSequence cacheKey = channel.getUrl();
        if (cacheKey.length() == 0) {
            cacheKey = channel.getName();
        }
        String cached = (String) cache.get(cacheKey);
        if (cached != null) {
            if (cached.length() == 0) {
                return null;
            }
            return cached;
        }
        Map.Entry entry = null;
        Iterator<Map.Entry<String, List<Channel>>> iterator = appData.getCategoryMap().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<Channel>> candidate = iterator.next();
            if (candidate.getValue().contains(channel)) {
                entry = candidate;
                break;
            }
        }
        if (entry == null || (categoryName = (String) entry.getKey()) == null) {
            categoryName = "";
        }
        cache.put(cacheKey, categoryName);
        if (categoryName.length() == 0) {
            return null;
        }
        return categoryName;
    }

    /**
     * Returns bits per second over a window of at most 8 s. The rate is total bytes times 8,
     * divided by the time since the oldest sample, with the divisor at least 1 s. For example,
     * 1,000,000 bytes with the oldest sample 4 s ago gives 2,000,000. The result is 0 when no
     * samples remain or anything fails.
     */
    public static final long estimateBandwidth(MainActivity mainActivity) {
        ArrayDeque samples = bandwidthSamples;
        long result = 0;
        try {
            long now = System.currentTimeMillis();
            // Drop samples older than the 8 second window
            while (!samples.isEmpty() && now - ((Number) ((Pair) samples.first()).getFirst()).longValue() > 8000) {
                samples.removeFirst();
            }
            if (!samples.isEmpty()) {
                Iterator iterator = samples.iterator();
                long totalBytes = 0;
                while (iterator.hasNext()) {
                    totalBytes += ((Number) ((Pair) iterator.next()).getSecond()).longValue();
                }
                result = (long) (((totalBytes * 8.0d) / Math.max(1.0d, (now - Math.max(now - 8000, ((Number) ((Pair) samples.first()).getFirst()).longValue())) / 1000.0d)));
            }
        } catch (Throwable ignored) {
        }
        return result;
    }

    /**
     * Removes dashes and surrounding spaces, reads each pair of hex digits (either case) as one
     * byte, and returns URL-safe Base64 with no padding and no line wraps. Flag 11 is URL_SAFE,
     * NO_WRAP and NO_PADDING combined. An odd length or any non-hex digit gives an empty string.
     * For example, "0a1B" becomes the bytes 0x0A and 0x1B.
     */
    public static final String hexToBase64(MainActivity mainActivity, String value) {
        try {
            String hex = StringHelper.trim(StringUtilsKt.replace(value, "-", "")).toString();
            if (hex.length() % 2 == 0) {
                byte[] bytes = new byte[hex.length() / 2];
                int i = 0;
                int lastIndex = RequestSigner.progressionLastElement(0, hex.length() - 1, 2);
                if (lastIndex >= 0) {
                    while (true) {
                        int highDigit = Character.digit(hex.charAt(i), 16);
                        int lowDigit = Character.digit(hex.charAt(i + 1), 16);
                        if (highDigit == -1 || lowDigit == -1) {
                            return "";
                        }
                        bytes[i / 2] = (byte) ((highDigit << 4) + lowDigit);
                        if (i == lastIndex) {
                            break;
                        }
                        i += 2;
                    }
                }
                return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            }
        } catch (Throwable ignored) {
        }
        return "";
    }

    /**
     * Any cleaned URL containing ".mpd", or "dash" in the host or path and no ".m3u8", counts as DASH.
     * drmLicense= is checked on the raw URL, ignoring case, because cleanUrl removes that
     * parameter.
     * An ".m3u8" URL with drmLicense= is no DASH either.
     */
    public static final boolean isDashStream(MainActivity mainActivity, String url) {
        String lowerUrl = PlaybackControllerBase.cleanUrl(url).toLowerCase(Locale.ROOT);
        return StringHelper.contains(lowerUrl, ".mpd", false) || !StringHelper.contains(lowerUrl, ".m3u8", false) && (StringHelper.contains(lowerUrl, "dash", false) || StringHelper.contains(url, "drmLicense=", true));
    }

    /**
     * An empty url falls back to the channel's URL. The content counts as VOD if the URL looks
     * like VOD, if the category name contains a movie, VOD, series, natok or drama keyword, or if
     * the current player item has a known duration over 60 s and is not live. The constant is
     * C.TIME_UNSET.
     */
    public static final boolean isVodContent(Channel channel, MainActivity mainActivity, String url) {
        if (url.length() == 0 && channel != null && (url = channel.getUrl()) == null) {
            url = "";
        }
        if (PlaybackControllerBase.isVodUrl(mainActivity, url)) {
            return true;
        }
        if (channel != null) {
            String categoryName = PlaybackControllerBase.getCategoryName(mainActivity, channel);
            String lowerCategory = categoryName != null ? categoryName.toLowerCase(Locale.ROOT) : "";
            if (StringHelper.contains(lowerCategory, "movie", false) || StringHelper.contains(lowerCategory, "vod", false) || StringHelper.contains(lowerCategory, "series", false) || StringHelper.contains(lowerCategory, "natok", false) || StringHelper.contains(lowerCategory, "drama", false)) {
                return true;
            }
        }
        return mainActivity.hasExoPlayer() && mainActivity.getExoPlayer().getDuration() != C.TIME_UNSET && mainActivity.getExoPlayer().getDuration() > 60000 && !mainActivity.getExoPlayer().isCurrentMediaItemLive();
    }

    /**
     * These are plain substring checks on the lowercased, cleaned URL. "vod", "movie" or "series"
     * anywhere, including the host, marks the URL as VOD, as do the listed file extensions.
     */
    public static final boolean isVodUrl(MainActivity mainActivity, String url) {
        String lowerUrl = PlaybackControllerBase.cleanUrl(url).toLowerCase(Locale.ROOT);
        return StringHelper.contains(lowerUrl, ".mp4", false) || StringHelper.contains(lowerUrl, ".mkv", false) || StringHelper.contains(lowerUrl, "vod", false) || StringHelper.contains(lowerUrl, "movie", false) || StringHelper.contains(lowerUrl, "series", false) || StringHelper.contains(lowerUrl, ".avi", false) || StringHelper.contains(lowerUrl, ".mov", false) || StringHelper.contains(lowerUrl, ".flv", false) || StringHelper.contains(lowerUrl, ".webm", false);
    }

    /**
     * Builds the key used for autoTunedUrls and streamUrlsByName. It removes two marker strings
     * (one of them the marker shown in the locked-channel dialog title), lowercases, and strips
     * bracketed tags, bare resolution words and punctuation. For example, "Sony HD [Backup]"
     * becomes "sony" and "Star Sports 1 (HD)" becomes "starsports1". A name that reduces to
     * nothing, such as "HD", falls back to its trimmed lowercase form, "hd".
     */
    public static final String normalizeChannelName(MainActivity mainActivity, String name) {
        try {
            String stripped = StringHelper.trim(StringUtilsKt.replace(StringUtilsKt.replace(name, "\ud83d\udd12", ""), "\u00f0\u0178\u201d\u2019", "")).toString();
            Locale locale = Locale.getDefault();
            String lowerName = stripped.toLowerCase(locale);
            String withoutTags = qualityTagRegex.replace(lowerName, "");
            String withoutResolution = resolutionTagRegex.replace(withoutTags, "");
            String result = StringHelper.trim(nonAlnumRegex.replace(withoutResolution, "")).toString();
            if (result.length() == 0) {
                String trimmed = StringHelper.trim(name).toString();
                Locale fallbackLocale = Locale.getDefault();
                result = trimmed.toLowerCase(fallbackLocale);
            }
            return result;
        } catch (Throwable ignored) {
            String trimmed = StringHelper.trim(name).toString();
            Locale locale = Locale.getDefault();
            return trimmed.toLowerCase(locale);
        }
    }

    /**
     * Ignored while auto-tune runs or while the activity is going away. It cancels the pending
     * prefetchNearbyChannels job, shows the dialog for locked channels, resets retryCount so failover
     * gets a fresh three attempts, and plays the channel. A PlayChannelTask is posted with the
     * previous channel's position, which is taken only when the previous source was VOD.
     */
    public static final void selectChannel(final MainActivity mainActivity, final Channel channel) {
        if (mainActivity.isAutoTuning || mainActivity.isFinishing() || mainActivity.isDestroyed()) {
            return;
        }
        Job prefetchJob = mainActivity.prefetchJob;
        if (prefetchJob != null) {
            ResourceReleaser.cancel(prefetchJob);
        }
        if (channel.isLocked() || PlaylistUtils.isLockedChannel(channel.getName(), channel.getUrl())) {
            PlaybackControllerBase.showLockedDialog(mainActivity);
            return;
        }
        try {
            final Channel previousChannel = mainActivity.currentChannel;
            final String previousSource = mainActivity.currentSource;
            long currentPos;
            if (previousChannel != null && mainActivity.hasExoPlayer() && PlaybackControllerBase.isVodUrl(mainActivity, previousSource)) {
                try {
                    currentPos = mainActivity.getExoPlayer().getCurrentPosition();
                } catch (Throwable ignored) {
                    currentPos = 0L;
                }
            } else {
                currentPos = 0L;
            }
            mainActivity.currentChannel = channel;
            mainActivity.retryCount = 0;
            mainActivity.selectedChannelIndex = AppData.INSTANCE.getCurrentTabList().indexOf(channel);
            // Only VOD URLs resume from a saved position; live channels always start at 0.
            long startPosition = PlaybackControllerBase.isVodUrl(mainActivity, channel.getUrl()) ? PlayerScreenHelper.getSavedPlaybackPosition(channel, mainActivity, channel.getUrl()) : 0L;
            PlaybackControllerBase.playChannel(mainActivity, channel, startPosition);
            mainActivity.getPlayerView().post(new PlayChannelTask(mainActivity, channel, previousChannel, currentPos, previousSource));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Warms the DNS cache for a stream's host. For example, a second call for the same host 60 s
     * later is skipped, and one after 180 s resolves again. The time is stored before the lookup,
     * so a failed lookup still counts toward the throttle. Errors are swallowed.
     */
    public static final void prefetchHost(String url) {
        try {
            String host = new URL(PlaybackControllerBase.cleanUrl(url)).getHost();
            if (host != null) {
                if (StringHelper.isBlank(host)) {
                    return;
                }
                long now = System.currentTimeMillis();
                ConcurrentHashMap resolvedTimes = hostLastResolved;
                Long lastResolved = (Long) resolvedTimes.get(host);
                // Resolve each host at most once every three minutes
                if (now - (lastResolved != null ? lastResolved.longValue() : 0L) >= 180000) {
                    resolvedTimes.put(host, Long.valueOf(now));
                    InetAddress.getByName(host);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Posts an PlayingRowRefresh with mode 17 and the playingUrl onto the recycler view's queue, only
     * while the activity is alive and has a player view.
     */
    public static final void markPlayingUrl(MainActivity mainActivity, String playingUrl) {
        if (mainActivity.isFinishing() || mainActivity.isDestroyed()) return;
        if (mainActivity.hasPlayerView()) {
            mainActivity.getRecyclerView().post(new PlayingRowRefresh(17, mainActivity, playingUrl));
        }
    }

    /**
     * Counts consecutive playback failures. With retryCount at 0, the calls return true, then
     * true, and the third call resets the count to 0 and returns false. That third call also
     * cancels the server check, stops the player, and shows the offline message and notice with
     * the loading overlay hidden.
     */
    public static final boolean recordPlaybackFailure(MainActivity mainActivity) {
        int failures = mainActivity.retryCount + 1;
        mainActivity.retryCount = failures;
        if (failures < 3) {
            return true;
        }
        mainActivity.retryCount = 0;
        Job backupCheckJob = PlaybackControllerBase.backupCheckJob;
        if (backupCheckJob != null) {
            backupCheckJob.cancel(null);
        }
        try {
            if (mainActivity.hasExoPlayer()) {
                mainActivity.getExoPlayer().stop();
            }
        } catch (Throwable ignored) {
        }
        PlayerScreenHelper.showOsdMessage(mainActivity, "Stream Offline", false);
        mainActivity.getPlayerErrorNotice().setText(mainActivity.getString(R.string.stream_offline));
        mainActivity.getPlayerErrorNotice().setVisibility(0);
        mainActivity.getPlayerLoadingOverlay().setVisibility(8);
        return false;
    }

    /**
     * Prepares the player for url. It hides the controller unless the screen is landscape and not
     * in TV mode. It resets a player that has an error or is in state 4 (STATE_ENDED), applies the
     * start cap once, builds the media source and starts playback. A start position is honoured
     * only for VOD content. An OutOfMemoryError gets one retry under a tighter cap, and any other
     * error is reported and otherwise ignored.
     */
    public static final void preparePlayer(MainActivity mainActivity, String url, long startPosition) {
        if (mainActivity.isFinishing() || mainActivity.isDestroyed() || !mainActivity.hasExoPlayer()) return;
        try {
            mainActivity.getPlayerView().setControllerAutoShow(false);
            if (!mainActivity.isLandscape || mainActivity.isTvMode) {
                mainActivity.getPlayerView().hideController();
            }
            boolean resetPlayer;
            try {
                resetPlayer = mainActivity.getExoPlayer().getPlayerError() != null || mainActivity.getExoPlayer().getPlaybackState() == Player.STATE_ENDED;
            } catch (Throwable ignored) {
                resetPlayer = true;
            }
            if (resetPlayer) {
                try {
                    mainActivity.getExoPlayer().stop();
                    mainActivity.getExoPlayer().clearMediaItems();
                } catch (Throwable ignored) {
                }
            }
            Job qualityLimiterJob = PlaybackControllerBase.qualityLimiterJob;
            if (qualityLimiterJob != null) {
                ResourceReleaser.cancel(qualityLimiterJob);
            }
            // Start at SD once so playback begins quickly
            if (sdCapApplied || lowBandwidthMode || mainActivity.dataSaverEnabled) {
                // While low mode or dataSaverEnabled is active, their own caps are in force and the
                // flag stays unset. The one-time start cap can therefore still apply once both
                // have cleared.
                if (!lowBandwidthMode && !mainActivity.dataSaverEnabled) {
                    sdCapApplied = true;
                }
            } else {
                try {
                    mainActivity.getTrackSelector().setParameters(mainActivity.getTrackSelector().buildUponParameters().setMaxVideoSize(854, 480).setMaxVideoBitrate(900000).build());
                    sdCapApplied = true;
                } catch (Throwable ignored) {
                }
            }
            BaseMediaSource mediaSource = buildMediaSource(mainActivity, url);
            // The VOD check uses activity.currentChannel, which selectChannel sets before calling
            // playChannel. A live stream therefore always starts from its default position, even
            // when a position is passed in.
            if (startPosition <= 0 || !PlaybackControllerBase.isVodContent(mainActivity.currentChannel, mainActivity, url)) {
                startPosition = 0;
            }
            if (startPosition > 0) {
                mainActivity.getExoPlayer().setMediaSource(mediaSource, startPosition);
            } else {
                // Passing true resets the position, so a live stream starts at its default live
                // point rather than at a position left over from the previous item.
                mainActivity.getExoPlayer().setMediaSource(mediaSource, true);
            }
            mainActivity.getExoPlayer().setPlayWhenReady(true);
            mainActivity.getExoPlayer().prepare();
            // The resume message appears only for positions over 3 s, so a resume within the first
            // few seconds shows no message.
            if (startPosition > 3000 && !mainActivity.isAutoTuning) {
                PlayerScreenHelper.showOsdMessage(mainActivity, "Resuming from ".concat(PlaybackControllerBase.formatTime(mainActivity, startPosition)), false);
            }
        } catch (OutOfMemoryError oom) {
            System.gc();
            try {
                mainActivity.getExoPlayer().stop();
                mainActivity.getExoPlayer().clearMediaItems();
                // The retry uses a lower 750 kbps cap at 480p than the normal start cap, to cut
                // memory use for the rebuilt source.
                mainActivity.getTrackSelector().setParameters(mainActivity.getTrackSelector().buildUponParameters().setMaxVideoSize(854, 480).setMaxVideoBitrate(750000).build());
                mainActivity.getExoPlayer().setMediaSource(buildMediaSource(mainActivity, url), true);
                mainActivity.getExoPlayer().setPlayWhenReady(true);
                mainActivity.getExoPlayer().prepare();
                RequestSigner.sendReport(mainActivity, "OOM_RECOVERED", "Recovered from OutOfMemoryError during playback", url);
            } catch (Throwable ignored) {
            }
        } catch (Throwable th) {
            th.printStackTrace();
            String message = th.getMessage();
            RequestSigner.sendReport(mainActivity, "PLAYBACK_INIT_EXCEPTION", message == null ? "Unknown init error" : message, url);
        }
    }

    /**
     * Posts a CategoryPopupTask carrying categoryIndex, categoryCount, channelCount and the categoryName onto the player
     * view's queue, only while the activity is alive and has a recycler view.
     */
    public static final void showCategoryInfo(int channelCount, int categoryIndex, int categoryCount, MainActivity mainActivity, String categoryName) {
        if (mainActivity.isFinishing() || mainActivity.isDestroyed()) return;
        if (mainActivity.hasRecyclerView()) {
            mainActivity.getPlayerView().post(new CategoryPopupTask(categoryIndex, categoryCount, channelCount, mainActivity, categoryName));
        }
    }

    /**
     * If the dialog cannot be shown, a short toast carries the locked notice instead.
     */
    public static final void showLockedDialog(MainActivity mainActivity) {
        try {
            MainScreenSetup.showDialog(mainActivity, "\ud83d\udd12 Channel Locked", "This channel is protected. Please apply a valid Promo Code or upgrade your package to unlock premium channels.", null, "OK", false, new NoOpDialogAction(2), 20);
        } catch (Throwable ignored) {
            Toast.makeText(mainActivity, "\ud83d\udd12 This channel is locked!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the current tab list so the background job works on a fixed snapshot. It then cancels
     * the previous job and launches PrefetchNeighborStreams with the index as prefetchJob, which
     * selectChannel also cancels.
     */
    public static final void prefetchNearbyChannels(MainActivity mainActivity, int index) {
        List tabChannels = new ArrayList(AppData.INSTANCE.getCurrentTabList());
        Job prefetchJob = mainActivity.prefetchJob;
        if (prefetchJob != null) {
            ResourceReleaser.cancel(prefetchJob);
        }
        mainActivity.prefetchJob = CoroutineLauncher.launch(ActivityExtensions.lifecycleScope(mainActivity), DispatcherHolder.io, new PrefetchNeighborStreams(mainActivity, tabChannels, null, index), 2);
    }
}
