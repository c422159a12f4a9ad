/*
 * A View.OnClickListener of the minified build's merged kind; kind 1 (the one
 * AlertDialogController makes) is the alert dialog's button listener: the clicked button's
 * message is sent, then the dialog is dismissed.
 */
package unnamed;

import android.os.Message;
import android.view.View;

public final class UiHandler implements View.OnClickListener {
    public final int kind;
    public final AlertDialogController controller;

    public UiHandler(int kind, AlertDialogController controller) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        AlertDialogController c = controller;
        Message message = null;
        if (view == c.positiveButton && c.positiveButtonMessage != null) {
            message = Message.obtain(c.positiveButtonMessage);
        } else if (view == c.negativeButton && c.negativeButtonMessage != null) {
            message = Message.obtain(c.negativeButtonMessage);
        } else if (view == c.neutralButton && c.neutralButtonMessage != null) {
            message = Message.obtain(c.neutralButtonMessage);
        }
        if (message != null) {
            message.sendToTarget();
        }
        c.buttonHandlerRef.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, c.dialogInterface).sendToTarget();
    }
}
