/*
 * Focus styling of a channel row in the overlay list, the same three states onBindViewHolder
 * draws: focused (active card, focus green), playing (active card, red) or plain (card, white).
 * Moving the focus through the list also restarts the overlay's auto-hide, so the overlay stays
 * open while the user browses it with the remote.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.example.chitraiptv.Channel;
import com.example.chitraiptv.MainActivity;
import com.example.chitraiptv.R;

public final class ChannelFocusListener implements View.OnFocusChangeListener {
    public final ChannelListAdapter adapter;
    public final Channel channel;

    public ChannelFocusListener(ChannelListAdapter adapter, Channel channel) {
        this.adapter = adapter;
        this.channel = channel;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        TextView textView = (TextView) view;
        MainActivity activity = adapter.activity;
        Channel currentChannel = activity.currentChannel;
        if (hasFocus) {
            textView.setBackgroundResource(R.drawable.bg_glass_card_active);
            textView.setTextColor(ChannelListAdapter.FOCUSED_COLOR);
            PlayerScreenHelper.scheduleOverlayHide(activity);
        } else if (RequestSigner.areEqual(currentChannel != null ? currentChannel.getUrl() : null, channel.getUrl())) {
            textView.setBackgroundResource(R.drawable.bg_glass_card_active);
            textView.setTextColor(ChannelListAdapter.PLAYING_COLOR);
        } else {
            textView.setBackgroundResource(R.drawable.bg_glass_card);
            textView.setTextColor(-1);
        }
    }
}
