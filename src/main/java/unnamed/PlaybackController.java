/*
 * The player's static entry points: all of PlaybackControllerBase, plus initPlayer, which builds
 * the player once in onCreate. The activity keeps what it builds (track selector, bandwidth meter,
 * data source and media source factories, ExoPlayer), and PlaybackControllerBase prepares each
 * stream with them.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.ResolvingDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.dash.DashMediaSource;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;

import com.example.chitraiptv.MainActivity;
import com.example.chitraiptv.R;

import java.util.HashMap;

public abstract class PlaybackController extends PlaybackControllerBase {

    /**
     * Data saver (DATA_SAVER_ENABLED, kept in dataSaverEnabled) caps the video at 854x480 and 1.2
     * Mbps from the start, as the drawer's Data Saver item does. Every HTTP request of a stream
     * carries the headers buildMediaSource read from that stream's app_header_ parameters.
     */
    public static final void initPlayer(MainActivity activity) {
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(activity);
        SharedPreferences prefs = activity.getSharedPreferences("AppPrefs", 0);
        activity.dataSaverEnabled = prefs.getBoolean("DATA_SAVER_ENABLED", false);
        if (activity.dataSaverEnabled) {
            trackSelector.setParameters(trackSelector.buildUponParameters()
                    .setMaxVideoSize(854, 480)
                    .setMaxVideoBitrate(1_200_000)
                    .build());
        }
        activity.trackSelector = trackSelector;

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(activity).build();
        bandwidthMeter.addEventListener(new Handler(Looper.getMainLooper()), activity.bandwidthListener);
        activity.bandwidthMeter = bandwidthMeter;

        // The same default User-Agent as pingUrl's probes, and the 8 s timeouts of the app's
        // other requests.
        DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent("TvPlayer-IPTV/" + activity.getAppVersion() + " (Android; ExoPlayer)")
                .setConnectTimeoutMs(8000)
                .setReadTimeoutMs(8000)
                .setAllowCrossProtocolRedirects(true);
        activity.resolvingDataSourceFactory = new ResolvingDataSource.Factory(httpFactory,
                dataSpec -> activity.streamHeaders.isEmpty()
                        ? dataSpec
                        : dataSpec.withAdditionalHeaders(new HashMap<String, String>(activity.streamHeaders)));
        activity.dashSourceFactory = new DashMediaSource.Factory(activity.resolvingDataSourceFactory)
                .setLoadErrorHandlingPolicy(activity.loadErrorPolicy);
        activity.hlsSourceFactory = new HlsMediaSource.Factory(activity.resolvingDataSourceFactory)
                .setAllowChunklessPreparation(true)
                .setLoadErrorHandlingPolicy(activity.loadErrorPolicy);
        activity.progressiveSourceFactory = new ProgressiveMediaSource.Factory(activity.resolvingDataSourceFactory)
                .setLoadErrorHandlingPolicy(activity.loadErrorPolicy);

        ExoPlayer exoPlayer = new ExoPlayer.Builder(activity)
                .setTrackSelector(trackSelector)
                .setBandwidthMeter(bandwidthMeter)
                .build();
        exoPlayer.addListener(new PlayerEventListener(activity));
        activity.exoPlayer = exoPlayer;
        activity.getPlayerView().setPlayer(exoPlayer);

        // The player buttons, by ControlClickListener action code.
        setControl(activity, R.id.btnFullscreen, 5);
        setControl(activity, R.id.btnPrev, 6);
        setControl(activity, R.id.btnNext, 7);
        setControl(activity, R.id.btnPlayPause, 8);
        setControl(activity, R.id.btnChannelList, 9);
        setControl(activity, R.id.btnCloseOverlay, 10);
        setControl(activity, R.id.btnMute, 11);
        setControl(activity, R.id.btnZoom, 12);
    }

    private static void setControl(MainActivity activity, int viewId, int action) {
        View button = activity.getPlayerView().findViewById(viewId);
        if (button != null) {
            button.setOnClickListener(new ControlClickListener(activity, action));
        }
    }
}
