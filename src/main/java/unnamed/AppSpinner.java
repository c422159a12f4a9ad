/*
 * appcompat's AppCompatSpinner with its drop-down popup in reach (the library keeps the popup and
 * getInternalPopup package-private).
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

public class AppSpinner extends AppCompatSpinner {
    public final DropdownPopup popup;

    public AppSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.popup = new DropdownPopup(context, this);
    }

    public DropdownPopup getInternalPopup() {
        return popup;
    }
}
