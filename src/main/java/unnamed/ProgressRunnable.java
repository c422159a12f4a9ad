/*
 * Posted by PlaybackControllerBase.postProgressEvent after a category change by the remote: shows the
 * category in the channel popup, "CAT n" (n counted from 1), its name and, from kind, its channel
 * count, and hides the popup after a while as the channel popup is hidden.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.chitraiptv.MainActivity;
import com.example.chitraiptv.R;

public final class ProgressRunnable implements Runnable {
    public final int current;
    public final int total;
    public final int kind;
    public final MainActivity activity;
    public final String message;

    public ProgressRunnable(int current, int total, int kind, MainActivity activity, String message) {
        this.current = current;
        this.total = total;
        this.kind = kind;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        if (activity.isFinishing() || activity.isDestroyed() || !activity.hasPlayerView()) return;
        activity.reattachChannelPopup();
        View popup = activity.getPlayerView().findViewById(R.id.tvChannelPopup);
        if (popup == null) return;
        ((TextView) popup.findViewById(R.id.tvPopupChannelNumber)).setText("CAT " + (current + 1));
        ((TextView) popup.findViewById(R.id.tvPopupChannelName)).setText(message);
        ((TextView) popup.findViewById(R.id.tvPopupCategory)).setText(kind + " channels");
        ((ImageView) popup.findViewById(R.id.tvPopupLogo)).setImageResource(R.drawable.app_logo);
        PlaybackControllerBase.showViewAnimated(activity, popup);
        CancellableJob previousJob = activity.numberResetJob;
        if (previousJob != null) {
            previousJob.cancel(null);
        }
        activity.numberResetJob = CoroutineLauncher.launch(ScopeProvider.scopeOf(activity), MainDispatcherHolder.dispatcher, new DelayedViewUpdate(1, null, popup, activity), 2);
    }
}
