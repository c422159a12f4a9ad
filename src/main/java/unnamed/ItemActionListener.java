/*
 * The two buttons of the Server Switch dialog that change the custom playlists. Built with a
 * playlist's key and URL it is the red delete button of that row; built with the two text fields
 * it is "Add M3U Link", which adds the link under the typed name (or "Playlist n") and switches to
 * it (addPlaylist, which a picked local file takes too). Either way AppData.customPlaylists is
 * saved as CUSTOM_PLAYLISTS and the dialog closes.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwnerKt;

import com.example.chitraiptv.AppData;
import com.example.chitraiptv.MainActivity;

import java.util.HashMap;
import java.util.Map;

import kotlinx.coroutines.Dispatchers;

public final class ItemActionListener implements View.OnClickListener {
    public final MainActivity activity;
    /** Delete: the playlist's key and URL. */
    public final String key;
    public final String url;
    /** Add: the link and name fields. */
    public final EditText urlInput;
    public final EditText nameInput;

    public ItemActionListener(MainActivity activity, String key, String url, MainActivity owner) {
        this.activity = activity;
        this.key = key;
        this.url = url;
        this.urlInput = null;
        this.nameInput = null;
    }

    /** playlists: the custom playlists the dialog shows, the ones addPlaylist counts for a default name. */
    public ItemActionListener(EditText urlInput, EditText nameInput, MainActivity activity, Map<String, String> playlists) {
        this.activity = activity;
        this.key = null;
        this.url = null;
        this.urlInput = urlInput;
        this.nameInput = nameInput;
    }

    @Override
    public final void onClick(View view) {
        if (urlInput == null) {
            AppData.INSTANCE.getCustomPlaylists().remove(key);
            savePlaylists(activity);
            Toast.makeText(activity, "Playlist deleted", Toast.LENGTH_SHORT).show();
            return;
        }
        String link = StringHelper.trim(urlInput.getText().toString()).toString();
        if (!StringUtilsKt.startsWith(link, "http://", true) && !StringUtilsKt.startsWith(link, "https://", true)) {
            Toast.makeText(activity, "Please enter a valid http(s) playlist link.", Toast.LENGTH_SHORT).show();
            return;
        }
        addPlaylist(activity, StringHelper.trim(nameInput.getText().toString()).toString(), link);
    }

    /**
     * Adds the playlist under the name (blank: "Playlist n", n counting the custom playlists but
     * the __META_ entries), saves the custom playlists and switches to it; also the way a picked
     * local file becomes the current playlist.
     */
    public static void addPlaylist(MainActivity activity, String name, String link) {
        if (name.length() == 0) {
            name = "Playlist " + (AppData.INSTANCE.getCustomPlaylists().keySet().stream()
                    .filter(key -> !StringUtilsKt.startsWith(key, "__META_", false)).count() + 1);
        }
        AppData.INSTANCE.getCustomPlaylists().put(name, link);
        savePlaylists(activity);
        Toast.makeText(activity, "Playlist added", Toast.LENGTH_SHORT).show();
        PlaylistSwitchListener.switchPlaylist(activity, name, link);
    }

    private static void savePlaylists(MainActivity activity) {
        HashMap<String, String> copy = new HashMap<>(AppData.INSTANCE.getCustomPlaylists());
        CoroutineLauncher.launch(LifecycleOwnerKt.getLifecycleScope(activity), Dispatchers.getIO(),
                new SuspendTask(8, activity.getSharedPreferences("AppPrefs", 0), copy), 2);
        AlertDialog dialog = activity.infoDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
