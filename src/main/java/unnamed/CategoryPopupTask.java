/*
 * Posted by PlaybackControllerBase.showCategoryInfo after a category change by the remote: shows the
 * category in the channel popup, "CAT n" (n counted from 1), its name and, from channelCount, its channel
 * count, and hides the popup after a while as the channel popup is hidden.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.chitraiptv.MainActivity;
import com.example.chitraiptv.R;
import kotlinx.coroutines.Job;

public final class CategoryPopupTask implements Runnable {
    public final int categoryIndex;
    public final int categoryCount;
    public final int channelCount;
    public final MainActivity activity;
    public final String categoryName;

    public CategoryPopupTask(int categoryIndex, int categoryCount, int channelCount, MainActivity activity, String categoryName) {
        this.categoryIndex = categoryIndex;
        this.categoryCount = categoryCount;
        this.channelCount = channelCount;
        this.activity = activity;
        this.categoryName = categoryName;
    }

    @Override
    public final void run() {
        if (activity.isFinishing() || activity.isDestroyed() || !activity.hasPlayerView()) return;
        activity.reattachChannelPopup();
        View popup = activity.getPlayerView().findViewById(R.id.tvChannelPopup);
        if (popup == null) return;
        ((TextView) popup.findViewById(R.id.tvPopupChannelNumber)).setText("CAT " + (categoryIndex + 1));
        ((TextView) popup.findViewById(R.id.tvPopupChannelName)).setText(categoryName);
        ((TextView) popup.findViewById(R.id.tvPopupCategory)).setText(channelCount + " channels");
        ((ImageView) popup.findViewById(R.id.tvPopupLogo)).setImageResource(R.drawable.app_logo);
        PlaybackControllerBase.showViewAnimated(activity, popup);
        Job previousJob = activity.channelPopupHideJob;
        if (previousJob != null) {
            previousJob.cancel(null);
        }
        activity.channelPopupHideJob = CoroutineLauncher.launch(ActivityExtensions.getLifecycleScope(activity), DispatcherHolder.main, new DelayedViewUpdate(1, null, popup, activity), 2);
    }
}
