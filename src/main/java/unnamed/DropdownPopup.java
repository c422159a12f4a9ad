/*
 * An AppSpinner's drop-down list (AppCompatSpinner.DropdownPopup, package-private there): show
 * shows it with the spinner's text direction and alignment and the spinner's selection checked.
 */
package unnamed;

import android.content.Context;
import android.widget.ListView;

import androidx.appcompat.widget.ListPopupWindow;

public class DropdownPopup extends ListPopupWindow {
    private final AppSpinner spinner;

    public DropdownPopup(Context context, AppSpinner spinner) {
        super(context);
        this.spinner = spinner;
        setAnchorView(spinner);
        setModal(true);
    }

    public void show(int textDirection, int textAlignment) {
        setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);
        show();
        ListView list = getListView();
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setTextDirection(textDirection);
        list.setTextAlignment(textAlignment);
        setSelection(spinner.getSelectedItemPosition());
    }
}
