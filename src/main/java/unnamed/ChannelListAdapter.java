/*
 * Binds a list of Channel objects to RecyclerView rows built in code as single TextViews. Each row
 * shows a 1-based number and the channel name, an optional Live/Off suffix and a [PLAYING] tag.
 * The activity's currentChannel and the row's focus decide the background and text colour. Focus,
 * click and long-click listeners are attached again on every bind, so recycled views always point
 * at the channel they now show.
 */
package unnamed;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.chitraiptv.Channel;
import com.example.chitraiptv.MainActivity;
import com.example.chitraiptv.R;

import java.util.ArrayList;
import java.util.List;

public final class ChannelListAdapter extends RecyclerView.Adapter {
    public final MainActivity activity;
    /**
     * The constructor keeps the caller's list as given. setChannels stores a private ArrayList
     * copy instead.
     */
    public List channels;
    public static final int LIVE_COLOR = Color.parseColor("#10B981");
    public static final int OFFLINE_COLOR = Color.parseColor("#64748B");
    public static final int PLAYING_COLOR = Color.parseColor("#EF4444");
    public static final int FOCUSED_COLOR = Color.parseColor("#34D399");

    public ChannelListAdapter(MainActivity mainActivity, List channels) {
        super();
        this.activity = mainActivity;
        this.channels = channels;
    }

    /**
     * Copies the list, so later changes to the caller's list are not seen until the next call. Any
     * exception from the refresh notification is swallowed.
     */
    public final void setChannels(List channels) {
        this.channels = new ArrayList(channels);

        try {
            super.notifyDataSetChanged();
        } catch (Throwable th) {
        }
    }

    /**
     * The shown list.
     */
    public final List getItems() {
        return this.channels;
    }

    @Override
    public final int getItemCount() {
        return this.channels.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChannelViewHolder channelViewHolder = (ChannelViewHolder) holder;

        TextView textView = channelViewHolder.textView;
        // An out-of-range position returns early and leaves the recycled view's old text and
        // listeners in place.
        if (position >= 0 && position < this.channels.size()) {
            Channel channel = (Channel) this.channels.get(position);
            MainActivity mainActivity = this.activity;
            Channel currentChannel = mainActivity.currentChannel;
            // A row counts as current when RequestSigner.areEqual accepts the active channel's URL and
            // this row's URL. With no active channel, null is compared.
            boolean isCurrent = RequestSigner.areEqual(currentChannel != null ? currentChannel.getUrl() : null, channel.getUrl());

            // Numbering is 1-based. Example: position 0, name "News", online, not playing gives
            // "1. News ● Live", with only " ● Live" coloured green.
            SpannableStringBuilder rowText = new SpannableStringBuilder(((long) (position + 1)) + ". " + channel.getName());
            // The Live/Off suffix is added only for URLs that PlaybackControllerBase.isVodUrl
            // rejects.
            if (!PlaybackControllerBase.isVodUrl(mainActivity, channel.getUrl())) {
                int suffixStart = rowText.length();
                if (channel.isOnline()) {
                    rowText.append(" ● Live");
                    // Each span starts at the length before the append, so only the suffix is
                    // coloured. Flag 33 is passed to every setSpan here.
                    rowText.setSpan(new ForegroundColorSpan(LIVE_COLOR), suffixStart, rowText.length(), 33);
                } else {
                    rowText.append(" ○ Off");
                    rowText.setSpan(new ForegroundColorSpan(OFFLINE_COLOR), suffixStart, rowText.length(), 33);
                }
            }

            int playingColor = PLAYING_COLOR;
            if (isCurrent) {
                int tagStart = rowText.length();
                rowText.append("  [PLAYING]");
                rowText.setSpan(new ForegroundColorSpan(playingColor), tagStart, rowText.length(), 33);
            }

            textView.setText(rowText);
            // Focus wins over playing state: a focused current row gets the focus colour, not the
            // playing red.
            if (textView.hasFocus()) {
                textView.setBackgroundResource(R.drawable.bg_glass_card_active);
                textView.setTextColor(FOCUSED_COLOR);
            } else if (isCurrent) {
                textView.setBackgroundResource(R.drawable.bg_glass_card_active);
                textView.setTextColor(playingColor);
            } else {
                textView.setBackgroundResource(R.drawable.bg_glass_card);
                textView.setTextColor(-1);
            }

            textView.setOnFocusChangeListener(new ChannelFocusListener(this, channel));
            textView.setOnClickListener(new ChannelClickListener(2, this, channel));
            textView.setOnLongClickListener(new ChannelLongClickListener(this, channel));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(parent.getContext());
        // The row matches the parent's width and wraps its content height. Margins and padding are
        // raw pixel values, not dp.
        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(-1, -2);
        marginLayoutParams.topMargin = 8;
        marginLayoutParams.bottomMargin = 8;
        marginLayoutParams.leftMargin = 8;
        marginLayoutParams.rightMargin = 8;
        textView.setLayoutParams(marginLayoutParams);
        textView.setPadding(32, 24, 32, 24);
        textView.setTextColor(-1);
        textView.setTextSize(14.0f);
        textView.setBackgroundResource(R.drawable.bg_glass_card);
        // Rows must be focusable for the focus styling and focus listener set in onBindViewHolder
        // to ever fire.
        textView.setFocusable(true);
        textView.setClickable(true);
        return new ChannelViewHolder(textView);
    }
}
