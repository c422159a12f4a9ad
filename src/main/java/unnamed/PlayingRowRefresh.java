/*
 * Posted by PlaybackControllerBase.markPlayingUrl when the playing stream URL changed (a channel was
 * started or failed over to a backup). The lists mark the playing row by URL, so both adapters
 * re-bind, and the channel list scrolls to the row that now plays playingUrl. selector 17 is the
 * only one used.
 */
package unnamed;

import com.example.chitraiptv.AppData;
import com.example.chitraiptv.Channel;
import com.example.chitraiptv.MainActivity;
import java.util.ArrayList;
import java.util.List;

public final class PlayingRowRefresh implements Runnable {
    public final int selector;
    public final MainActivity activity;
    public final String playingUrl;

    public PlayingRowRefresh(int selector, MainActivity activity, String playingUrl) {
        this.selector = selector;
        this.activity = activity;
        this.playingUrl = playingUrl;
    }

    @Override
    public final void run() {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        List<Channel> tabList = new ArrayList<>(AppData.INSTANCE.getCurrentTabList());
        int index = -1;
        for (int i = 0; i < tabList.size(); i++) {
            if (tabList.get(i).getUrl().equals(playingUrl)) {
                index = i;
                break;
            }
        }
        if (activity.hasAdapter()) activity.getAdapter().notifyDataSetChanged();
        if (activity.hasOverlayAdapter()) activity.getOverlayAdapter().notifyDataSetChanged();
        if (index >= 0 && activity.hasRecyclerView()) activity.getRecyclerView().scrollToPosition(index);
    }
}
