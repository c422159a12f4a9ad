/*
 * Turns player callbacks into screen updates and recovery steps on the shared MainActivity. Errors
 * pass through a fixed order of checks: offline, locked channel, DRM, behind live window, decoder
 * failure and network hiccups, and then backup sources or a delayed retry. State changes start or
 * cancel watchdog coroutines kept in the activity's job fields (bufferWatchdogJob, recoveryJob, trackCheckJob,
 * startWatchdogJob) and in the static PlaybackControllerBase jobs. All flags, jobs and the current
 * channel and source live on the activity, and most callbacks swallow every exception.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.audiofx.LoudnessEnhancer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;

import com.example.chitraiptv.Channel;
import com.example.chitraiptv.MainActivity;
import com.example.chitraiptv.R;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import com.google.gson.Gson;

public final class PlayerEventListener implements Player.Listener {

    public final MainActivity activity;

    /**
     * The listener keeps only the activity, and each callback reads the current channel and source
     * when it runs.
     */
    public PlayerEventListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        try {
            // While auto-tune runs, errors are ignored, so no notice or retry job starts while it
            // tries the channels.
            if (activity.isAutoTuning) return;

            PlayerScreenHelper.hideOsdMessage(activity);
            
            // Every pending watchdog is cancelled first, so a job armed for the failed stream
            // cannot fire after this handler picks a new path.
            if (activity.startWatchdogJob != null) activity.startWatchdogJob.cancel(null);
            if (activity.bufferWatchdogJob != null) activity.bufferWatchdogJob.cancel(null);
            if (activity.trackCheckJob != null) activity.trackCheckJob.cancel(null);
            if (activity.recoveryJob != null) activity.recoveryJob.cancel(null);
            if (PlaybackControllerBase.backupCheckJob != null) PlaybackControllerBase.backupCheckJob.cancel(null);

            // With no connectivity the player is paused rather than stopped, so it stays prepared.
            // A BufferWatchdog with no timeout argument goes into recoveryJob, and no backup is
            // tried.
            if (!activity.isNetworkAvailable()) {
                activity.getPlayerErrorNotice().setText(activity.getString(R.string.no_internet_connection));
                activity.getPlayerErrorNotice().setVisibility(View.VISIBLE);
                activity.getPlayerLoadingOverlay().setVisibility(View.GONE);
                activity.getExoPlayer().pause();
                activity.recoveryJob = CoroutineLauncher.launch(
                        ActivityExtensions.getLifecycleScope(activity),
                        DispatcherHolder.main,
                        new BufferWatchdog(activity, null),
                        2);
                return;
            }

            // Only the text changes here; visibility is not set, and later branches may return
            // without showing it.
            activity.getPlayerErrorNotice().setText(activity.getString(R.string.stream_offline));

            // A locked channel, flagged on the Channel or matched by name against the source,
            // stops the player and shows the lock dialog instead of retrying.
            if (activity.currentChannel != null && 
                    (activity.currentChannel.isLocked() || PlaylistUtils.isLockedChannel(activity.currentChannel.getName(), activity.currentSource))) {
                activity.getExoPlayer().stop();
                activity.getPlayerLoadingOverlay().setVisibility(View.GONE);
                PlaybackControllerBase.showLockedDialog(activity);
                return;
            }

            int code = error.errorCode;
            // DRM failures are shown and reported but do not return, so they still reach the
            // backup and retry logic below.
            if (code == PlaybackException.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED ||
                    code == PlaybackException.ERROR_CODE_DRM_SYSTEM_ERROR ||
                    code == PlaybackException.ERROR_CODE_DRM_PROVISIONING_FAILED) {
                PlayerScreenHelper.showOsdMessage(activity, "DRM License Error! Switching or reporting...", false);
                RequestSigner.sendReport(activity, "DRM_ERROR",
                        error.getErrorCodeName() + ": " + error.getMessage(), activity.currentSource);
            }

            // A live stream that fell behind its window is rejoined at the live edge by seeking to
            // the default position and preparing again, with no failure recorded.
            if (code == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                activity.getExoPlayer().seekToDefaultPosition();
                activity.getExoPlayer().prepare();
                activity.getExoPlayer().setPlayWhenReady(true);
                return;
            }

            // Decoder errors rebuild the player on the same source: VOD resumes at its current
            // position and live starts at 0.
            if (code == PlaybackException.ERROR_CODE_DECODER_INIT_FAILED ||
                    code == PlaybackException.ERROR_CODE_DECODING_FAILED) {
                long pos = PlaybackControllerBase.isVodContent(activity.currentChannel, activity, activity.currentSource) ? activity.getExoPlayer().getCurrentPosition() : 0;
                PlaybackControllerBase.preparePlayer(activity, activity.currentSource, pos);
                return;
            }

            // Each URL gets at most one quick network retry per 60 000 ms. A failure at t=0
            // retries, another on the same URL at t=30 s skips this block and falls through to
            // backups, and one at t=61 s retries again.
            if (code == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED ||
                    code == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT ||
                    code == PlaybackException.ERROR_CODE_IO_UNSPECIFIED) {
                long now = System.currentTimeMillis();
                if (!RequestSigner.areEqual(activity.currentSource, PlaybackControllerBase.lastRetryUrl) || (now - PlaybackControllerBase.lastRetryTime) >= 60_000) {
                    PlaybackControllerBase.lastRetryUrl = activity.currentSource;
                    PlaybackControllerBase.lastRetryTime = now;
                    // recordPlaybackFailure gates the retry. When it returns false nothing is
                    // scheduled, but the handler still returns.
                    if (PlaybackControllerBase.recordPlaybackFailure(activity)) {
                        PlayerScreenHelper.showOsdMessage(activity, "Weak network — retrying...", false);
                        activity.recoveryJob = CoroutineLauncher.launch(
                                ActivityExtensions.getLifecycleScope(activity),
                                DispatcherHolder.main,
                                new DelayedTrackCheck(activity, null, 0),
                                2);
                    }
                    return;
                }
            }

            // A backup exists when some synced playlist link is neither in triedUrls nor the
            // current source. An empty list means there is none.
            boolean hasBackups;
            synchronized (activity.failoverUrls) {
                if (activity.failoverUrls != null && !activity.failoverUrls.isEmpty()) {
                    hasBackups = false;
                    for (String link : activity.failoverUrls) {
                        if (!activity.triedUrls.contains(link) && !RequestSigner.areEqual(link, activity.currentSource)) {
                            hasBackups = true;
                            break;
                        }
                    }
                } else {
                    hasBackups = false;
                }
            }

            // Backups take priority. Otherwise, if the failure is recorded, the channel is
            // reported with the error code name and a DelayedTrackCheck is queued in recoveryJob.
            if (hasBackups) {
                PlaybackControllerBase.retryWithBackup(activity, "Playback error");
            } else if (PlaybackControllerBase.recordPlaybackFailure(activity)) {
                if (activity.currentChannel != null) {
                    List<Channel> channels = ActivityExtensions.asChannelList(activity.currentChannel);
                    RequestSigner.reportChannels(activity, channels, error.getErrorCodeName());
                }
                activity.recoveryJob = CoroutineLauncher.launch(
                        ActivityExtensions.getLifecycleScope(activity),
                        DispatcherHolder.main,
                        new DelayedTrackCheck(activity, null, 1),
                        2);
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        try {
            // The signal label may be missing from the player layout, hence the null checks.
            TextView signalView = activity.getPlayerView().findViewById(R.id.networkSignal);
            if (playbackState == Player.STATE_BUFFERING) {
                // The Connecting hint is suppressed once firstFrameRendered is set, which
                // onRenderedFirstFrame does, and during auto tuning.
                if (!activity.firstFrameRendered && !activity.isAutoTuning) PlayerScreenHelper.showOsdMessage(activity, "Connecting...", true);
                activity.getPlayerErrorNotice().setVisibility(View.GONE);
                if (signalView != null) signalView.setText(activity.getString(R.string.network_adapting));
                if (signalView != null) signalView.setTextColor(Color.YELLOW);
                // During a tuning run only the UI changes; no watchdog is armed.
                if (activity.isAutoTuning) return;
                if (activity.bufferWatchdogJob != null) activity.bufferWatchdogJob.cancel(null);
                // DASH streams get the same long timeout as VOD.
                boolean vod = PlaybackControllerBase.isVodContent(activity.currentChannel, activity, activity.currentSource) || PlaybackControllerBase.isDashStream(activity, activity.currentSource);
                long bitrate = 0;
                // If the estimate cannot be read it stays 0, which gives live streams the shortest
                // timeout.
                try {
                    bitrate = activity.getBandwidthMeter().getBitrateEstimate();
                } catch (Throwable ignored) {}
                // VOD or DASH waits 22 s, live with an estimate above 0 and up to 3 000 000 bps
                // waits 18 s, and anything else waits 12 s. Live at 2 500 000 bps gives 18000, and
                // at 5 000 000 bps or an unknown 0 it gives 12000.
                long timeoutMs;
                if (vod) {
                    timeoutMs = 22000L;
                } else if (bitrate > 0 && bitrate <= 3000000L) {
                    timeoutMs = 18000L;
                } else {
                    timeoutMs = 12000L;
                }
                // Kept in bufferWatchdogJob so READY, the next buffering event or an error can cancel it.
                activity.bufferWatchdogJob = CoroutineLauncher.launch(
                        ActivityExtensions.getLifecycleScope(activity),
                        DispatcherHolder.main,
                        new BufferWatchdog(activity, timeoutMs, null),
                        2);
            } else if (playbackState == Player.STATE_READY) {
                if (!activity.isAutoTuning) PlayerScreenHelper.hideOsdMessage(activity);
                activity.getPlayerErrorNotice().setVisibility(View.GONE);
                // A successful load resets retryCount.
                activity.retryCount = 0;
                String src = activity.currentSource;
                // Radio and .mp3 sources also clear backupCheckJob and the loading overlay here, which
                // video streams clear in onRenderedFirstFrame.
                if (StringHelper.contains(src, "radio", false) || StringUtilsKt.endsWith(src, ".mp3")) {
                    if (PlaybackControllerBase.backupCheckJob != null) PlaybackControllerBase.backupCheckJob.cancel(null);
                    activity.getPlayerLoadingOverlay().setVisibility(View.GONE);
                }
                // With no bandwidth estimate yet, the label defaults to excellent in green.
                long bitrate = activity.getBandwidthMeter().getBitrateEstimate();
                if (bitrate > 0) {
                    PlaybackControllerBase.updateNetworkSignal(activity, bitrate);
                } else {
                    if (signalView != null) signalView.setText(activity.getString(R.string.network_excellent));
                    if (signalView != null) signalView.setTextColor(0xFF10B981);
                }
                // Playback has recovered, so every watchdog is cancelled. Unless channels are
                // loading, a BrokenTrackCheck then starts in trackCheckJob.
                if (activity.startWatchdogJob != null) activity.startWatchdogJob.cancel(null);
                if (activity.bufferWatchdogJob != null) activity.bufferWatchdogJob.cancel(null);
                if (activity.recoveryJob != null) activity.recoveryJob.cancel(null);
                if (activity.trackCheckJob != null) activity.trackCheckJob.cancel(null);
                if (activity.isAutoTuning) return;
                activity.trackCheckJob = CoroutineLauncher.launch(
                        ActivityExtensions.getLifecycleScope(activity),
                        DispatcherHolder.main,
                        new BrokenTrackCheck(activity, null),
                        2);
            } else if (playbackState == Player.STATE_ENDED) {
                if (activity.isAutoTuning) return;
                Channel current = activity.currentChannel;
                if (current == null) return;
                String playUrl = activity.currentSource;
                ConcurrentHashMap<String, Long> resumePositions = activity.resumePositions;
                // A finished VOD loses its resume point under three keys: the cleaned channel URL,
                // the cleaned current source and a NAME_ key built from the normalized name.
                if (PlaybackControllerBase.isVodContent(current, activity, playUrl)) {
                    PlayerScreenHelper.showOsdMessage(activity, "Playback finished.", false);
                    String channelKey = PlaybackControllerBase.cleanUrl(current.getUrl());
                    String sourceKey = PlaybackControllerBase.cleanUrl(activity.currentSource);
                    String nameKey = "NAME_" + PlaybackControllerBase.normalizeChannelName(activity, current.getName());
                    resumePositions.remove(channelKey);
                    resumePositions.remove(sourceKey);
                    resumePositions.remove(nameKey);
                    // Preferences hold one LAST_PLAYED_POSITION_ entry per key plus the raw URL.
                    // The whole in-memory map is serialized again as VOD_RESUME_MAP so the
                    // removals persist, and apply() writes asynchronously.
                    SharedPreferences prefs = activity.getSharedPreferences("AppPrefs", 0);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.remove("LAST_PLAYED_POSITION_" + current.getUrl());
                    editor.remove("LAST_PLAYED_POSITION_" + channelKey);
                    editor.remove("LAST_PLAYED_POSITION_" + sourceKey);
                    editor.remove("LAST_PLAYED_POSITION_" + nameKey);
                    String json = new Gson().toJson(resumePositions);
                    editor.putString("VOD_RESUME_MAP", json);
                    editor.apply();
                    RequestSigner.uploadUserData(activity);
                } else {
                    // A live stream that ends is treated as a failure and moves on to a backup
                    // source.
                    PlaybackControllerBase.retryWithBackup(activity, "Stream ended");
                }
            }
        } catch (Throwable ignored) {}
    }

    @Override
    public void onIsPlayingChanged(boolean playing) {
        MainActivity activity = this.activity;
        try {
            View playerView = activity.getPlayerView();
            ImageButton playPause = playerView.findViewById(R.id.btnPlayPause);
            if (playPause != null) {
                playPause.setImageResource(
                        playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
            }
            // Any pause or stop outside a tuning run saves the position, passing -1L rather
            // than an explicit position.
            if (!playing && !activity.isAutoTuning) {
                PlayerScreenHelper.savePlaybackPosition(activity, activity.currentChannel, activity.currentSource, -1L);
            }
            // isInPictureInPictureMode needs API 26. The PiP actions are refreshed so they match
            // the play state.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && activity.isInPictureInPictureMode()) {
                activity.updatePipActions();
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onRenderedFirstFrame() {
        MainActivity activity = this.activity;
        // After the first frame, firstFrameRendered is true, which silences the Connecting hint on
        // later buffering.
        activity.firstFrameRendered = true;
        // Loading state is cleared: backupCheckJob, the overlay, retryCount and bufferMonitorJob.
        if (PlaybackControllerBase.backupCheckJob != null) PlaybackControllerBase.backupCheckJob.cancel(null);
        activity.getPlayerLoadingOverlay().setVisibility(View.GONE);
        activity.retryCount = 0;
        if (activity.bufferMonitorJob != null) activity.bufferMonitorJob.cancel(null);

        PlayerScreenHelper.hideOsdMessage(activity);
        PlaybackControllerBase.updateOsdChannelLabel(activity);

        // When sdCapApplied is set, a VideoQualityLimiter for the current source replaces any
        // earlier qualityLimiterJob.
        if (PlaybackControllerBase.sdCapApplied) {
            if (PlaybackControllerBase.qualityLimiterJob != null) PlaybackControllerBase.qualityLimiterJob.cancel(null);
            String src = activity.currentSource;
            PlaybackControllerBase.qualityLimiterJob = CoroutineLauncher.launch(
                    ActivityExtensions.getLifecycleScope(activity),
                    DispatcherHolder.main,
                    new VideoQualityLimiter(activity, src, null),
                    2);
        }

        long bitrate = activity.getBandwidthMeter().getBitrateEstimate();
        if (bitrate > 0) PlaybackControllerBase.updateNetworkSignal(activity, bitrate);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        // The channel label is refreshed on every resolution change as well as on the first frame.
        PlaybackControllerBase.updateOsdChannelLabel(activity);
    }

    @Override
    public void onAudioSessionIdChanged(int audioSessionId) {
        try {
            // 0 is the unset audio session id, so only positive ids get an enhancer.
            if (audioSessionId > 0) {
                MainActivity activity = this.activity;
                // The previous enhancer is released before the new one replaces it, so only one
                // stays attached.
                if (activity.loudnessEnhancer != null) {
                    activity.loudnessEnhancer.release();
                }
                LoudnessEnhancer enhancer = new LoudnessEnhancer(audioSessionId);
                // The gain is in millibels, so 1200 adds 12 dB of loudness.
                enhancer.setTargetGain(1200);
                enhancer.setEnabled(true);
                activity.loudnessEnhancer = enhancer;
            }
        } catch (Throwable t) {
            // If creating or enabling the enhancer throws, the field is cleared.
            activity.loudnessEnhancer = null;
        }
    }
}
