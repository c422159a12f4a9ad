/*
 * Brings the screen up to date once a channel has started playing, provided the activity is still
 * open and that channel is still the current one. The run has three guarded stages. First come the
 * liveness checks. Next it saves a playback position for previousChannel. Last it does the UI work: it
 * hides the overlay and controller, fills the on-screen channel number and playlist text, records
 * the channel as recent and as last played, and queues a PopupUpdateTask. Any exception ends the
 * run silently, and a failure in the last stage skips whatever UI steps remain.
 */
package unnamed;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.chitraiptv.AppData;
import com.example.chitraiptv.Channel;
import com.example.chitraiptv.MainActivity;
import com.example.chitraiptv.R;

public final class PlayChannelTask implements Runnable {

    public final MainActivity activity;
    public final Channel channel;
    public final Channel previousChannel;
    public final long previousPosition;
    public final String previousSource;

    public PlayChannelTask(MainActivity activity, Channel channel, Channel previousChannel, long previousPosition, String previousSource) {
        this.activity = activity;
        this.channel = channel;
        this.previousChannel = previousChannel;
        this.previousPosition = previousPosition;
        this.previousSource = previousSource;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        Channel channel = this.channel;
        try {
            // The task ends with no effect if the activity is closing or another channel became
            // current while this task waited. Any exception thrown by these checks also ends it.
            if (activity.isFinishing() || activity.isDestroyed()) return;
            if (!RequestSigner.areEqual(activity.currentChannel, channel)) return;
        } catch (Throwable th) {
            return;
        }

        Channel previousChannel = this.previousChannel;
        long previousPosition = this.previousPosition;
        String previousSource = this.previousSource;

        try {
            // The position is stored under previousChannel rather than channel, and only when previousPosition is
            // positive. If saving throws, the task returns before any UI is changed.
            if (previousChannel != null && previousPosition > 0) {
                PlayerScreenHelper.savePlaybackPosition(activity, previousChannel, previousSource, previousPosition);
            }
        } catch (Throwable th) {
            return;
        }

        try {
            PlayerScreenHelper.closeChannelOverlay(activity);
            activity.getPlayerView().setControllerAutoShow(false);
            // The controller is hidden in portrait and always in TV mode. In landscape outside TV
            // mode it keeps its current state, but it will no longer show itself on touch.
            if (!activity.isLandscape || activity.isTvMode) {
                activity.getPlayerView().hideController();
            }
            if (activity.isTvMode) {
                View topHeader = activity.findViewById(R.id.topHeader);
                if (topHeader != null) topHeader.setVisibility(View.GONE);
                View progressBar = activity.getPlayerView().findViewById(androidx.media3.ui.R.id.exo_progress);
                if (progressBar != null) progressBar.setVisibility(View.GONE);
                ImageButton btnPlayPause = activity.getPlayerView().findViewById(R.id.btnPlayPause);
                if (btnPlayPause != null) btnPlayPause.setVisibility(View.GONE);
                ImageButton btnZoom = activity.getPlayerView().findViewById(R.id.btnZoom);
                if (btnZoom != null) btnZoom.setVisibility(View.GONE);
                ImageButton btnMute = activity.getPlayerView().findViewById(R.id.btnMute);
                if (btnMute != null) btnMute.setVisibility(View.GONE);
            }
            Integer allIndex = AppData.INSTANCE.getAllChannels().indexOf(channel);
            // Suppose the channel is at position 4 of the full list: the OSD shows CH 5. If the
            // channel is absent, selectedChannelIndex is used instead, and a negative value falls
            // back to 0, which shows CH 1.
            if (allIndex < 0) {
                allIndex = null;
            }
            int index = allIndex != null ? allIndex : (activity.selectedChannelIndex >= 0 ? activity.selectedChannelIndex : 0);
            int displayIndex = index + 1;
            String categoryName = PlaybackControllerBase.getCategoryName(activity, channel);
            TextView osdChannelName = activity.getPlayerView().findViewById(R.id.osdChannelName);
            if (osdChannelName != null) {
                osdChannelName.setText("CH " + displayIndex + ": " + channel.getName());
            }
            TextView osdPlaylistName = activity.getPlayerView().findViewById(R.id.osdPlaylistName);
            if (osdPlaylistName != null) {
                // A null category name is shown as All.
                osdPlaylistName.setText("Playlist: " + (categoryName == null ? "All" : categoryName));
            }
            MainScreenSetup.addRecentChannel(activity, channel);
            SharedPreferences prefs = activity.getSharedPreferences("AppPrefs", 0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("LAST_PLAYED_URL", channel.getUrl());
            editor.apply();
            PlaybackControllerBase.markPlayingUrl(activity, channel.getUrl());
            
            // The activity is checked again because it may have closed during the work above. The
            // popup update runs later from the player view's queue and gets the same number and
            // category the OSD received.
            if (!activity.isFinishing() && !activity.isDestroyed() && activity.hasPlayerView()) {
                activity.getPlayerView().post(new PopupUpdateTask(activity, displayIndex, channel, categoryName));
            }
        } catch (Throwable t) {
        }
    }
}
