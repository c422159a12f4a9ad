/*
 * The builder of appcompat AlertDialogs, with setView returning this type so a builder can be kept
 * in a variable of this name.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import androidx.appcompat.app.AlertDialog;

public final class AlertDialogBuilder extends AlertDialog.Builder {
    public AlertDialogBuilder(Context context) {
        super(context);
    }

    @Override
    public AlertDialogBuilder setView(View view) {
        super.setView(view);
        return this;
    }
}
