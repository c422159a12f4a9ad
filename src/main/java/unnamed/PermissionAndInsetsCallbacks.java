/*
 * Stateless callbacks of the main screen, picked by the id given at construction: 13 receives the
 * answer to the notification permission request, 14 keeps the portrait header below the status
 * bar of an edge-to-edge window.
 */
package unnamed;

import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class PermissionAndInsetsCallbacks implements ActivityResultCallback<Boolean>, OnApplyWindowInsetsListener {
    public final int id;

    public PermissionAndInsetsCallbacks(int id) {
        this.id = id;
    }

    /**
     * Id 13. The request is made once: the asked flag is saved before the launch and the update
     * channel already exists, so either answer leaves nothing more to do here.
     */
    @Override
    public final void onActivityResult(Boolean granted) {
    }

    /**
     * Id 14. The header's top padding becomes the status-bar (system bars) top inset; its other
     * paddings stay as laid out.
     */
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(view.getPaddingLeft(), bars.top, view.getPaddingRight(), view.getPaddingBottom());
        return insets;
    }
}
