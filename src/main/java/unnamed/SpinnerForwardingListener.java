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

    public SpinnerForwardingListener(AppSpinner spinner, AppSpinner src, DropdownPopup popup) {
        super(src);
        this.spinner = spinner;
        this.dropDownListener = popup;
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
        AppSpinner spinner = this.spinner;
        if (!spinner.getInternalPopup().isShowing()) {
            spinner.popup.show(spinner.getTextDirection(), spinner.getTextAlignment());
        }
        return true;
    }
}
