/*
 * The list inside a drop-down popup (appcompat's DropDownListView, package-private there): while
 * its selection is hidden it behaves as in touch mode, so no selected item is drawn.
 */
package unnamed;

import android.content.Context;
import android.widget.ListView;

public class ListPopup extends ListView {
    private boolean listSelectionHidden;

    public ListPopup(Context context) {
        super(context);
    }

    public void setListSelectionHidden(boolean hidden) {
        this.listSelectionHidden = hidden;
    }

    @Override
    public boolean isInTouchMode() {
        return listSelectionHidden || super.isInTouchMode();
    }
}
