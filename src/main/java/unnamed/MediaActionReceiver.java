/*
 * Receiver of the picture-in-picture buttons. MainActivity registers it for ACTION_PREV,
 * ACTION_NEXT and ACTION_PLAY_PAUSE, and each action does what the matching player button does:
 * the previous or next channel of the current tab with wrap-around, or play/pause.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.chitraiptv.MainActivity;

public final class MediaActionReceiver extends BroadcastReceiver {
    public final int id;
    public final MainActivity activity;

    public MediaActionReceiver(int id, MainActivity activity) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return;
        }
        // The button actions of ControlClickListener: 6 previous, 7 next, 8 play/pause.
        switch (action) {
            case "ACTION_PREV":
                new ControlClickListener(activity, 6).onClick(null);
                break;
            case "ACTION_NEXT":
                new ControlClickListener(activity, 7).onClick(null);
                break;
            case "ACTION_PLAY_PAUSE":
                new ControlClickListener(activity, 8).onClick(null);
                break;
            default:
                break;
        }
    }
}
