/*
 * Wipes user data when invoked. It releases the active players, the channel history and any
 * pending job, then removes a fixed list of AppPrefs keys. After that it empties the in-memory
 * collections on the AppData singleton and on the activity, and resets the playlist to a built-in
 * default. Finally it refreshes the header and activity state, shows a toast and reloads the
 * playlist. activity carries all of this state, while activityContext is used only for the toast.
 * The result is always true.
 */
package unnamed;

import android.content.SharedPreferences;
import android.widget.Toast;

import com.example.chitraiptv.AppData;
import com.example.chitraiptv.MainActivity;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.Job;

public final class ClearUserDataAction implements Function0 {
    
    public final MainActivity activity;
    public final MainActivity activityContext;

    public ClearUserDataAction(MainActivity activity, MainActivity activityContext) {
        this.activity = activity;
        this.activityContext = activityContext;
    }

    @Override
    public final Object invoke() {
        MainActivity activity = this.activity;
        MainActivity activityContext = this.activityContext;

        // Players and background work are released first, before the data they may use is cleared.
        PlaybackControllerBase.cancelStreamJobs(activity);
                Job bufferWatchdogJob = activity.bufferWatchdogJob;
                if (bufferWatchdogJob != null) {
                    ResourceReleaser.cancel(bufferWatchdogJob);
                }
                Job seekMessageHideJob = activity.seekMessageHideJob;
                if (seekMessageHideJob != null) {
                    ResourceReleaser.cancel(seekMessageHideJob);
                }

                // Only the listed keys are removed, so any other AppPrefs entries survive the
                // wipe.
                SharedPreferences prefs = activity.getSharedPreferences("AppPrefs", 0);
                SharedPreferences.Editor editor = prefs.edit();
                
                editor.remove("RECENT_CHANNELS");
                editor.remove("FAVORITE_CHANNELS");
                editor.remove("CUSTOM_PLAYLISTS");
                editor.remove("LAST_PLAYED_URL");
                editor.remove("ONLINE_CHANNELS");
                editor.remove("DEAD_CHANNELS");
                editor.remove("AUTO_TUNED_CHANNEL_MAP");
                editor.remove("VOD_RESUME_MAP");
                editor.remove("CACHED_CATEGORY_MAP");
                editor.remove("WEB_JSON_DATA");
                editor.remove("EDITED_NAMES");
                editor.remove("DELETED_URLS");
                editor.remove("CURRENT_PLAYLIST_URL");
                editor.remove("CURRENT_PLAYLIST_NAME");
                editor.remove("GLOBAL_MASTER_POOL");
                editor.remove("STREAM_SERVER_MAP");
                
                // apply writes to disk in the background, while the in-memory clearing below
                // happens immediately.
                editor.apply();

                AppData.INSTANCE.getRecentChannels().clear();
                AppData.INSTANCE.getFavoriteChannels().clear();
                AppData.INSTANCE.getOnlineChannelUrls().clear();
                
                activity.deadUrls.clear();
                activity.autoTunedUrls.clear();
                activity.resumePositions.clear();
                activity.pendingTokens.clear();
                
                AppData.INSTANCE.getEditedChannelNames().clear();
                AppData.INSTANCE.getDeletedChannelUrls().clear();
                AppData.INSTANCE.getCustomPlaylists().clear();
                
                activity.categoryCache.clear();
                activity.categoryNames.clear();
                AppData.INSTANCE.setWebJsonData("");
                
                // The default URL and name are assigned before refreshHeader and refreshPlaylist
                // run, so any read of these fields by those calls gets the defaults.
                activity.playlistUrl = "https://stream-host.example/playing.m3u";
                activity.playlistName = "Main Server";
                activity.streamUrlsByName.clear();
                activity.playlistByStreamUrl.clear();

                MainScreenSetup.refreshHeader(activity);
                RequestSigner.uploadUserData(activity);

                Toast.makeText(activityContext, "User Data Cleared Successfully. Reloading Main Server...", Toast.LENGTH_SHORT).show();

                // The reload comes last, after every cache and preference has been cleared.
                PlaylistUtils.refreshPlaylist(activity);

        return true;
    }
}
