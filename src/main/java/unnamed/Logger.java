/*
 * Log helpers of the library copies here: an error line, a warning line, and the warning for
 * a map changed while being iterated.
 */
package unnamed;

import android.util.Log;

public final class Logger {
    private static final String TAG = "Logger";

    private Logger() {
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void log(String message) {
        Log.w(TAG, message);
    }

    public static void reportConcurrentModification() {
        Log.w(TAG, "The map was changed while it was being iterated.");
    }
}
