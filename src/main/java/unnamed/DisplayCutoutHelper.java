/*
 * Sets the display-cutout mode of window attributes (API 28 and up): the default mode, or
 * short-edges mode so the fullscreen player also uses the area beside a notch.
 */
package unnamed;

import android.view.WindowManager;

public final class DisplayCutoutHelper {
    private DisplayCutoutHelper() {
    }

    public static void applyDefaultCutoutMode(WindowManager.LayoutParams params) {
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
    }

    public static void applyShortEdgesCutoutMode(WindowManager.LayoutParams params) {
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
