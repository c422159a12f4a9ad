/*
 * Runnable whose kind selects one of two drop-down actions on a PopupHelper. Kind 0 hides the list
 * selection and lays the list out again. Any other kind shows the popup again when the list has
 * more items than child views. Both do nothing while dropDown is null.
 */
package unnamed;

import android.view.View;

public final class PopupRunnable implements Runnable {
    public final int kind;
    public final PopupHelper helper;

    public PopupRunnable(PopupHelper popupHelper, int i) {
        this.kind = i;
        this.helper = popupHelper;
    }

    @Override
    public final void run() {
        int i = this.kind;
        PopupHelper popupHelper = this.helper;
        switch (i) {
            case 0:
                ListPopup listPopup = popupHelper.dropDown;
                if (listPopup != null) {
                    listPopup.setListSelectionHidden(true);
                    listPopup.requestLayout();
                    return;
                }
                return;
            default:
                View dropDownView = popupHelper.dropDown;
                if (dropDownView == null) {
                    return;
                }
                // Shows the popup again only when the list is attached to a window, holds more
                // items than it has child views, and the child count is within maxVisibleItems.
                if (dropDownView.isAttachedToWindow() && popupHelper.dropDown.getCount() > popupHelper.dropDown.getChildCount() && popupHelper.dropDown.getChildCount() <= popupHelper.maxVisibleItems) {
                    // 2 is PopupWindow.INPUT_METHOD_NOT_NEEDED.
                    popupHelper.popupWindow.setInputMethodMode(2);
                    popupHelper.showPopup();
                    return;
                }
                return;
        }
    }
}
