/*
 * System-bar control for API 35 and up; the same as InsetsControllerApi30, since
 * WindowInsetsControllerCompat picks the implementation for the API level itself.
 */
package unnamed;

import android.view.Window;

public final class InsetsControllerApi35 extends InsetsControllerApi30 {
    public InsetsControllerApi35(Window window, DecorViewWrapper decorView, int variant) {
        super(window, decorView, variant);
    }
}
