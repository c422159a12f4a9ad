/*
 * The list an alert dialog shows its items in (appcompat's AlertController.RecycleListView, whose
 * outer class is package-private).
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class RecycleListView extends ListView {
    public RecycleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
