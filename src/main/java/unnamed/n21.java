/*
 * The big-text style of a notification (androidx.core NotificationCompat.BigTextStyle), under the
 * short names NotificationHelper uses: d is the full text.
 */
package unnamed;

import androidx.core.app.NotificationCompat;

public final class n21 {
    public CharSequence d;

    public NotificationCompat.BigTextStyle a() {
        return new NotificationCompat.BigTextStyle().bigText(d);
    }
}
