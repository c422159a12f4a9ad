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

    public PopupRunnable(PopupHelper helper, int kind) {
        this.kind = kind;
        this.helper = helper;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        PopupHelper helper = this.helper;
        switch (kind) {
            case 0:
                ListPopup list = helper.dropDown;
                if (list != null) {
                    list.setListSelectionHidden(true);
                    list.requestLayout();
                    return;
                }
                return;
            default:
                View dropDownView = helper.dropDown;
                if (dropDownView == null) {
                    return;
                }
                // Shows the popup again only when the list is attached to a window, holds more
                // items than it has child views, and the child count is within maxVisibleItems.
                if (dropDownView.isAttachedToWindow() && helper.dropDown.getCount() > helper.dropDown.getChildCount() && helper.dropDown.getChildCount() <= helper.maxVisibleItems) {
                    // 2 is PopupWindow.INPUT_METHOD_NOT_NEEDED.
                    helper.popupWindow.setInputMethodMode(2);
                    helper.showPopup();
                    return;
                }
                return;
        }
    }
}
