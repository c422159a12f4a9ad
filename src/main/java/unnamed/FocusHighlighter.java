/*
 * Focus styling of the cards and rows built in code for D-pad use: the expiry warning card (0) and
 * the notice cards (1) of the announcements dialog, and the server rows (2) and custom playlist
 * rows (3) of the Server Switch dialog. All of them are bg_glass_card views, and focus swaps in
 * the active card, as the channel rows do.
 */
package unnamed;

import android.view.View;

import com.example.chitraiptv.R;

public final class FocusHighlighter implements View.OnFocusChangeListener {
    public final View view;
    public final int id;

    public FocusHighlighter(View view, int id) {
        this.view = view;
        this.id = id;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        view.setBackgroundResource(hasFocus ? R.drawable.bg_glass_card_active : R.drawable.bg_glass_card);
    }
}
