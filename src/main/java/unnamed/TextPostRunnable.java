/*
 * Runnable posted on a text view, picked by the id given at construction. 0 selects the view
 * again after showScrollingNotice cleared it, which restarts the notice bar's marquee.
 */
package unnamed;

import android.widget.TextView;

public final class TextPostRunnable implements Runnable {
    public final TextView textView;
    public final int id;

    public TextPostRunnable(TextView textView, int id) {
        this.textView = textView;
        this.id = id;
    }

    @Override
    public final void run() {
        textView.setSelected(true);
    }
}
