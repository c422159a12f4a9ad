/*
 * Long-press on a channel row: opens the channel's options (rename, report dead, delete), which
 * ChannelOptionsListener carries out by the chosen index.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.example.chitraiptv.Channel;
import com.example.chitraiptv.MainActivity;

/**
 * Builds the options dialog only while MainScreenSetup.isAlive accepts the adapter's activity, and
 * returns true in either case so every long press is consumed.
 */
public final class ChannelLongClickListener implements View.OnLongClickListener {
    public final ChannelListAdapter adapter;
    public final Channel channel;

    public ChannelLongClickListener(ChannelListAdapter adapter, Channel channel) {
        this.adapter = adapter;
        this.channel = channel;
    }

    @Override
    public final boolean onLongClick(View view) {
        MainActivity activity = adapter.activity;
        if (!MainScreenSetup.isAlive(activity)) {
            return true;
        }
        // ChannelOptionsListener receives the tapped item's index, so reordering these three
        // labels changes which action each runs.
        new AlertDialog.Builder(activity)
                .setTitle(channel.getName())
                .setItems(new String[]{"Edit Name", "Report Dead Channel", "Delete Channel"},
                        new ChannelOptionsListener(activity, channel, activity))
                .show();
        // Returning true marks the long press as handled, so the row's ordinary click does not
        // also fire.
        return true;
    }
}
