/*
 * Callbacks of the main screen that need the activity, picked by the id given at construction:
 * 0 the bandwidth meter's samples (network label and quality cap), 1 the return from the player
 * settings launcher, 2 the playlist file chosen in the system picker, 3 the bottom window inset of
 * the channel grid, 4 and 5 the controller's visibility on TV and on phones.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.media3.exoplayer.upstream.BandwidthMeter;
import androidx.media3.ui.PlayerView;

import com.example.chitraiptv.MainActivity;

import kotlin.Pair;

public final class MainScreenCallbacks implements BandwidthMeter.EventListener, ActivityResultCallback<ActivityResult>,
        OnApplyWindowInsetsListener, PlayerView.ControllerVisibilityListener {
    public final MainActivity activity;
    public final int id;

    public MainScreenCallbacks(MainActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    /**
     * Id 0. Each sample is kept as (time, bytes) for estimateBandwidth's 8 s window, then the
     * estimate drives the network label and the SD cap.
     */
    @Override
    public final void onBandwidthSample(int elapsedMs, long bytesTransferred, long bitrateEstimate) {
        PlaybackControllerBase.bandwidthSamples.add(new Pair<>(System.currentTimeMillis(), bytesTransferred));
        PlaybackControllerBase.updateNetworkSignal(activity, bitrateEstimate);
    }

    /**
     * Id 1: back from the player settings, the preference-driven watermark is applied again. Id 2:
     * a file picked for import becomes the current playlist, added as "Add M3U Link" adds a link;
     * a cancelled pick changes nothing.
     */
    @Override
    public final void onActivityResult(ActivityResult result) {
        if (id == 1) {
            activity.updateWatermark();
            return;
        }
        Intent data = result.getData();
        Uri uri = data != null ? data.getData() : null;
        if (result.getResultCode() == Activity.RESULT_OK && uri != null) {
            ItemActionListener.addPlaylist(activity, "", uri.toString());
        }
    }

    /**
     * Id 3. With edge-to-edge windows the grid would end under the navigation bar, so its bottom
     * padding takes the system bars' bottom inset.
     */
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bars.bottom);
        return insets;
    }

    /**
     * Ids 4 (TV) and 5 (phone). When the controller hides, the on-screen server bar goes with
     * it; on a phone in landscape the system bars, which a touch may have revealed, are hidden
     * again.
     */
    @Override
    public final void onVisibilityChanged(int visibility) {
        if (visibility == View.VISIBLE) {
            return;
        }
        View osdScroll = activity.serverScrollViewOsd;
        if (osdScroll != null) {
            osdScroll.setVisibility(View.GONE);
        }
        if (id == 5 && activity.isLandscape && !activity.isInPip) {
            PlayerScreenHelper.hideSystemBars(activity);
        }
    }
}
