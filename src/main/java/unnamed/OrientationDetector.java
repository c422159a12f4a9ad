/*
 * Rotation sensor listener of the phone layout. After the fullscreen button has locked the
 * orientation (PlayerScreenHelper.toggleOrientation sets manualOrientationChange), it waits until
 * the device is physically held the way the lock asks, then hands the orientation back to the
 * system (the manifest default), so a later real rotation switches fullscreen through
 * onConfigurationChanged.
 */
package unnamed;

import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.example.chitraiptv.MainActivity;

public final class OrientationDetector extends OrientationEventListener {
    /** A lock younger than this is kept, so the turn that follows the button press can finish. */
    public static final long SETTLE_MS = 1000L;
    public final MainActivity activity;

    public OrientationDetector(MainActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public final void onOrientationChanged(int degrees) {
        if (degrees == ORIENTATION_UNKNOWN || activity.isTvMode || activity.isInPip) {
            return;
        }
        // Within 30 degrees of upright or upside down counts as portrait (1), within 30 degrees
        // of either side as landscape (2); angles in between are ignored.
        int orientation;
        if (degrees <= 30 || degrees >= 330 || (degrees >= 150 && degrees <= 210)) {
            orientation = 1;
        } else if ((degrees >= 60 && degrees <= 120) || (degrees >= 240 && degrees <= 300)) {
            orientation = 2;
        } else {
            return;
        }
        activity.lastOrientation = orientation;
        if (activity.manualOrientationChange
                && System.currentTimeMillis() - activity.manualOrientationChangeTime >= SETTLE_MS
                && (orientation == 2) == activity.isLandscape) {
            activity.manualOrientationChange = false;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
}
