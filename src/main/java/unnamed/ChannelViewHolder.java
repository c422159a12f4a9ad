/*
 * Row holder of ChannelListAdapter: each row is a single TextView built in code.
 */
package unnamed;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ChannelViewHolder extends RecyclerView.ViewHolder {
    public final TextView textView;

    public ChannelViewHolder(TextView textView) {
        super(textView);
        this.textView = textView;
    }
}
