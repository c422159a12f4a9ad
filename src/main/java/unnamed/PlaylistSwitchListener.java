/*
 * Switches the app to another playlist from the Server Switch dialog: the play button and the row
 * of a Main or Switch server (selectors 0 and 1) and of a custom playlist (2 and 3) all do the
 * same. The choice is saved as the current playlist, the cached categories of the old one are
 * dropped, and the new playlist loads (falling back to the Main Server when it has no channels).
 */
package unnamed;

import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.example.chitraiptv.MainActivity;

public final class PlaylistSwitchListener implements View.OnClickListener {
    public final MainActivity activity;
    public final String name;
    public final String url;
    public final int id;

    public PlaylistSwitchListener(MainActivity activity, String name, String url, int id) {
        this.activity = activity;
        this.name = name;
        this.url = url;
        this.id = id;
    }

    @Override
    public final void onClick(View view) {
        switchPlaylist(activity, name, url);
    }

    /**
     * Also used for a newly added M3U link and for an event server.
     */
    public static void switchPlaylist(MainActivity activity, String name, String url) {
        activity.playlistUrl = url;
        activity.playlistName = name;
        SharedPreferences.Editor editor = activity.getSharedPreferences("AppPrefs", 0).edit();
        editor.putString("CURRENT_PLAYLIST_URL", url);
        editor.putString("CURRENT_PLAYLIST_NAME", name);
        editor.remove("CACHED_CATEGORY_MAP");
        editor.apply();
        activity.categoryCache.clear();
        AlertDialog dialog = activity.infoDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        MainScreenSetup.refreshHeader(activity);
        PlayerScreenHelper.showOsdMessage(activity, "Switching to " + name + "...", false);
        PlaylistUtils.refreshPlaylist(activity);
    }
}
