/*
 * Sends a dialog cancel to the fragment's onCancel, passing the fragment's own dialog rather than
 * the interface it received.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {

    public final DialogFragment fragment;

    public DialogCancelListener(DialogFragment dialogFragment) {
        fragment = dialogFragment;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Nothing happens if the fragment holds no dialog.
        Dialog dialog = fragment.getDialog();
        if (dialog != null) {
            fragment.onCancel(dialog);
        }
    }
}
