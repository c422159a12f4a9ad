/*
 * System-bar control for API 26 and up; the same as InsetsControllerApi30, since
 * WindowInsetsControllerCompat picks the implementation for the API level itself.
 */
package unnamed;

import android.view.Window;

public final class InsetsControllerApi26 extends InsetsControllerApi30 {
    public InsetsControllerApi26(Window window, DecorViewWrapper decorView, int variant) {
        super(window, decorView, variant);
    }
}
