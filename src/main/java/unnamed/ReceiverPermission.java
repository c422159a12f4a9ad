/*
 * The permission that guards broadcast receivers registered as not exported, as androidx.core
 * ContextCompat obtains it (package-private there).
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import androidx.core.content.ContextCompat;

public final class ReceiverPermission {
    private ReceiverPermission() {
    }

    /** The app's own not-exported receiver permission; the app must declare it. */
    public static String obtainAndCheck(Context context) {
        String permission = context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            throw new RuntimeException("Permission " + permission + " is required by your application to receive broadcasts, please add it to your manifest");
        }
        return permission;
    }
}
