/*
 * The "Save" action of the Edit Channel Name dialog (selector 1). A blank name is refused and the
 * dialog stays open. Otherwise the channel takes the new name, the name is kept in
 * AppData.editedChannelNames under the channel URL (the playlist parser applies it again on every
 * load), the map is saved as EDITED_NAMES in the background, and both channel lists redraw.
 */
package unnamed;

import android.widget.EditText;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwnerKt;

import com.example.chitraiptv.AppData;
import com.example.chitraiptv.Channel;
import com.example.chitraiptv.MainActivity;

import java.util.HashMap;

import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.Dispatchers;

public final class ChannelRenameCallback implements Function0<Object> {
    public final EditText nameInput;
    public final Channel channel;
    public final MainActivity activity;
    public final MainActivity context;
    public final int id;

    public ChannelRenameCallback(EditText nameInput, Channel channel, MainActivity activity, MainActivity context, int id) {
        this.nameInput = nameInput;
        this.channel = channel;
        this.activity = activity;
        this.context = context;
        this.id = id;
    }

    @Override
    public final Object invoke() {
        String newName = StringHelper.trim(nameInput.getText().toString()).toString();
        if (newName.length() == 0) {
            Toast.makeText(context, "Please enter a channel name.", Toast.LENGTH_SHORT).show();
            return false;
        }
        channel.setName(newName);
        AppData.INSTANCE.getEditedChannelNames().put(channel.getUrl(), newName);
        HashMap<String, String> names = new HashMap<>(AppData.INSTANCE.getEditedChannelNames());
        CoroutineLauncher.launch(LifecycleOwnerKt.getLifecycleScope(activity), Dispatchers.getIO(),
                new SuspendTask(7, activity, names), 2);
        if (activity.hasAdapter()) {
            activity.getAdapter().notifyDataSetChanged();
        }
        if (activity.hasOverlayAdapter()) {
            activity.getOverlayAdapter().notifyDataSetChanged();
        }
        Toast.makeText(context, "Channel renamed to " + newName, Toast.LENGTH_SHORT).show();
        return true;
    }
}
