/*
 * The decor view a window's system-bar controller works on (see InsetsControllerApi30).
 */
package unnamed;

import android.view.View;

public final class DecorViewWrapper {
    public final View view;

    public DecorViewWrapper(View view) {
        this.view = view;
    }
}
