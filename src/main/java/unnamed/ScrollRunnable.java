/*
 * Runnable posted on a view after layout, picked by the id given at construction. 0 caps the
 * notice dialog's scroll area at the given maximum height (45% of the screen).
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

public final class ScrollRunnable implements Runnable {
    public final int maxHeight;
    public final int id;
    public final View view;

    public ScrollRunnable(int maxHeight, int id, View view) {
        this.maxHeight = maxHeight;
        this.id = id;
        this.view = view;
    }

    @Override
    public final void run() {
        if (view.getHeight() > maxHeight) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = maxHeight;
            view.setLayoutParams(params);
        }
    }
}
