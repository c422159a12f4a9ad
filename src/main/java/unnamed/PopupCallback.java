/*
 * An AppSpinner's drop-down list (AppCompatSpinner.DropdownPopup, package-private there), under
 * the minified names its callers use: a tells whether it is showing, m shows it with the
 * spinner's text direction and alignment and the spinner's selection checked.
 */
package unnamed;

import android.content.Context;
import android.widget.ListView;

import androidx.appcompat.widget.ListPopupWindow;

public class PopupCallback extends ListPopupWindow {
    private final AppSpinner spinner;

    public PopupCallback(Context context, AppSpinner spinner) {
        super(context);
        this.spinner = spinner;
        setAnchorView(spinner);
        setModal(true);
    }

    public boolean a() {
        return isShowing();
    }

    public void m(int textDirection, int textAlignment) {
        setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);
        show();
        ListView list = getListView();
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setTextDirection(textDirection);
        list.setTextAlignment(textAlignment);
        setSelection(spinner.getSelectedItemPosition());
    }
}
