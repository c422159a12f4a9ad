/*
 * Picture-in-picture builders (API 26 and up) under the names MainActivity calls them by: a
 * PictureInPictureParams builder and a RemoteAction for the PiP buttons.
 */
package unnamed;

import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.graphics.drawable.Icon;

public final class ChannelCompat {
    private ChannelCompat() {
    }

    public static PictureInPictureParams.Builder pipBuilder() {
        return new PictureInPictureParams.Builder();
    }

    public static RemoteAction createAction(Icon icon, CharSequence title, CharSequence contentDescription, PendingIntent intent) {
        return new RemoteAction(icon, title, contentDescription, intent);
    }
}
