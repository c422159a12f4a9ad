/*
 * Click listener picked by the id given at construction: 0 opens the notice photo (arg, its URL)
 * full screen from the notice dialog of the activity (owner); 2 plays the channel (arg) of a list
 * row of the adapter (owner) and closes the channel overlay when it is open.
 */
package unnamed;

import android.view.View;

import com.example.chitraiptv.Channel;
import com.example.chitraiptv.MainActivity;
import com.example.chitraiptv.R;

public final class ChannelClickListener implements View.OnClickListener {
    public final int id;
    public final Object owner;
    public final Object arg;

    public ChannelClickListener(int id, Object owner, Object arg) {
        this.id = id;
        this.owner = owner;
        this.arg = arg;
    }

    @Override
    public final void onClick(View view) {
        if (id == 0) {
            ((MainActivity) owner).showImageDialog((String) arg);
            return;
        }
        MainActivity activity = ((ChannelListAdapter) owner).activity;
        PlaybackControllerBase.selectChannel(activity, (Channel) arg);
        View overlay = activity.hasPlayerView() ? activity.getPlayerView().findViewById(R.id.overlayChannelContainer) : null;
        if (overlay != null && overlay.getVisibility() == View.VISIBLE) {
            PlayerScreenHelper.closeChannelOverlay(activity);
        }
    }
}
