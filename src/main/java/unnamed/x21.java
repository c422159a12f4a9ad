/*
 * Posts a notification through androidx.core NotificationManagerCompat, under the short names
 * NotificationHelper calls it by: new x21(context).a(id, notification).
 */
package unnamed;

import android.app.Notification;
import android.content.Context;
import androidx.core.app.NotificationManagerCompat;

public final class x21 {
    private final NotificationManagerCompat manager;

    public x21(Context context) {
        this.manager = NotificationManagerCompat.from(context);
    }

    /** Posts notification under id; a later post with the same id replaces it. */
    public void a(int id, Notification notification) {
        manager.notify(id, notification);
    }
}
