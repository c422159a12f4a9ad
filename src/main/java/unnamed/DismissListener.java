/*
 * Dismiss listener of the main screen's dialogs, picked by the id given at construction: 0 the
 * notice dialog, 1 the full-screen image dialog. Every way of closing ends here, and the
 * activity's reference is dropped, so it is held only while the dialog shows.
 */
package unnamed;

import android.content.DialogInterface;

import com.example.chitraiptv.MainActivity;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;
    public final int id;

    public DismissListener(MainActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (id == 0) {
            activity.noticeDialog = null;
        } else {
            activity.imageDialog = null;
        }
    }
}
