/*
 * Builds a notification with androidx.core NotificationCompat.Builder, under the short names
 * NotificationHelper uses: the caller sets the small icon and flags on C, the title (e), text (f),
 * content intent (g) and priority (j) as fields, and a() hands them all to the builder and builds.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import androidx.core.app.NotificationCompat;

public final class NotificationBuilderCompat extends NotificationCompat.Builder {
    /** Collects the small icon and the flags the caller sets directly. */
    public final Notification C = new Notification();
    public CharSequence e;
    public CharSequence f;
    public PendingIntent g;
    public int j;

    public NotificationBuilderCompat(Context context, String channelId) {
        super(context, channelId);
    }

    /** Text cut to the length a notification keeps. */
    public static CharSequence b(CharSequence text) {
        return limitCharSequenceLength(text);
    }

    /** Sets (value true) or clears the notification flags in mask. */
    public void c(int mask, boolean value) {
        C.flags = value ? C.flags | mask : C.flags & ~mask;
    }

    public void d(Bitmap largeIcon) {
        setLargeIcon(largeIcon);
    }

    public void e(m21 style) {
        setStyle(style.a());
    }

    public void e(n21 style) {
        setStyle(style.a());
    }

    public Notification a() {
        setSmallIcon(C.icon);
        setContentTitle(e);
        setContentText(f);
        setContentIntent(g);
        setPriority(j);
        Notification notification = build();
        notification.flags |= C.flags;
        return notification;
    }
}
