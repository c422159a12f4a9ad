/*
 * A drop-down list popup anchored to a view (appcompat's ListPopupWindow keeps these parts
 * package-private): dropDown is the list once shown, maxVisibleItems how many rows it may show,
 * and showPopup shows the popup below the anchor or updates it in place.
 */
package unnamed;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

public class PopupHelper {
    public final View anchor;
    public final ListAdapter adapter;
    public final PopupWindow popupWindow;
    public ListPopup dropDown;
    public int maxVisibleItems = Integer.MAX_VALUE;

    public PopupHelper(View anchor, ListAdapter adapter) {
        this.anchor = anchor;
        this.adapter = adapter;
        this.popupWindow = new PopupWindow(anchor.getContext());
    }

    public void showPopup() {
        if (dropDown == null) {
            dropDown = new ListPopup(anchor.getContext());
            dropDown.setAdapter(adapter);
            popupWindow.setContentView(dropDown);
        }
        if (popupWindow.isShowing()) {
            popupWindow.update(anchor, -1, -1);
        } else {
            popupWindow.showAsDropDown(anchor);
        }
    }
}
