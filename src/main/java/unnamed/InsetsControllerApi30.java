/*
 * System-bar control of a window through androidx.core WindowInsetsControllerCompat, which itself
 * picks the implementation for the device's API level. The int argument is the build's variant
 * flag and changes nothing here.
 */
package unnamed;

import android.view.Window;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class InsetsControllerApi30 extends AppUtils {
    private final WindowInsetsControllerCompat controller;

    public InsetsControllerApi30(Window window, DecorViewWrapper decorView, int variant) {
        this.controller = WindowCompat.getInsetsController(window, decorView.view);
    }

    @Override
    public void showBars() {
        controller.show(WindowInsetsCompat.Type.systemBars());
    }

    @Override
    public void hideBars() {
        controller.hide(WindowInsetsCompat.Type.systemBars());
    }

    @Override
    public void setTransientBarsBehavior() {
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
