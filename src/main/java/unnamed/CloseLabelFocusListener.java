/*
 * Focus styling of the plain "Close" label of the Server Switch dialog (selector 2): the active
 * card shows behind it while it has D-pad focus, and it goes back to no background on blur.
 */
package unnamed;

import android.view.View;

import com.example.chitraiptv.R;

public final class CloseLabelFocusListener implements View.OnFocusChangeListener {
    public final View view;
    public final int id;

    public CloseLabelFocusListener(View view, int id) {
        this.view = view;
        this.id = id;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            view.setBackgroundResource(R.drawable.bg_glass_card_active);
        } else {
            view.setBackgroundColor(0);
        }
    }
}
