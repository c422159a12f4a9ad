/*
 * Closes the dialog it was built with when its view is clicked: the "Close" label of the Server
 * Switch dialog (selector 0).
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    public final DialogInterface dialog;
    public final int id;

    public DismissClickListener(DialogInterface dialog, int id) {
        this.dialog = dialog;
        this.id = id;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
