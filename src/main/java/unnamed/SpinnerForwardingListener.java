package unnamed;

import androidx.appcompat.view.menu.ShowableListMenu;
import androidx.appcompat.widget.ForwardingListener;

/**
 * Forwarding listener tied to an AppSpinner, which returns the spinner's drop-down callback and
 * opens its popup on demand.
 */
public final class SpinnerForwardingListener extends ForwardingListener {
    public final AppSpinner spinner;
    public final DropdownPopup dropDownListener;

    public SpinnerForwardingListener(AppSpinner appSpinner, AppSpinner appSpinner2, DropdownPopup popupCallback) {
        super(appSpinner2);
        this.spinner = appSpinner;
        this.dropDownListener = popupCallback;
    }

    @Override
    public final ShowableListMenu getPopup() {
        return this.dropDownListener;
    }

    /**
     * Opens the popup through popup.show with the spinner's text direction and alignment only when it is
     * not already showing. It reports true in both cases.
     */
    @Override
    public final boolean onForwardingStarted() {
        AppSpinner appSpinner = this.spinner;
        if (!appSpinner.getInternalPopup().isShowing()) {
            appSpinner.popup.show(appSpinner.getTextDirection(), appSpinner.getTextAlignment());
        }
        return true;
    }
}
