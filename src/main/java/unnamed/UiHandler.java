/*
 * A View.OnClickListener whose kind is fixed at construction; kind 1 (the one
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
        AlertDialogController alertController = controller;
        Message message = null;
        if (view == alertController.positiveButton && alertController.positiveButtonMessage != null) {
            message = Message.obtain(alertController.positiveButtonMessage);
        } else if (view == alertController.negativeButton && alertController.negativeButtonMessage != null) {
            message = Message.obtain(alertController.negativeButtonMessage);
        } else if (view == alertController.neutralButton && alertController.neutralButtonMessage != null) {
            message = Message.obtain(alertController.neutralButtonMessage);
        }
        if (message != null) {
            message.sendToTarget();
        }
        alertController.buttonHandlerRef.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, alertController.dialogInterface).sendToTarget();
    }
}
