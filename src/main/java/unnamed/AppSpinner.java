/*
 * appcompat's AppCompatSpinner with its drop-down popup in reach (the library keeps the popup and
 * getInternalPopup package-private). h is the popup, under its minified field name.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

public class AppSpinner extends AppCompatSpinner {
    public final PopupCallback h;

    public AppSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.h = new PopupCallback(context, this);
    }

    public PopupCallback getInternalPopup() {
        return h;
    }
}
