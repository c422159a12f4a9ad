/*
 * The big-picture style of a notification (androidx.core NotificationCompat.BigPictureStyle),
 * under the short names NotificationHelper uses: the picture (d), the summary text (c) and whether
 * that summary is set (a).
 */
package unnamed;

import androidx.core.app.NotificationCompat;
import androidx.core.graphics.drawable.IconCompat;

public final class m21 {
    public IconCompat d;
    public CharSequence c;
    public boolean a;

    public NotificationCompat.BigPictureStyle a() {
        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle().bigPicture(d.getBitmap());
        if (a) {
            style.setSummaryText(c);
        }
        return style;
    }
}
