/*
 * Cancels the coroutine jobs kept in MainActivity and PlaybackControllerBase fields, and switches whether the window's content fits inside the system bars.
 */
package unnamed;

import android.view.Window;
import androidx.core.view.WindowCompat;
import java.util.concurrent.CancellationException;
import kotlinx.coroutines.Job;

public final class ResourceReleaser {
    private ResourceReleaser() {
    }

    public static void cancel(Job job) {
        job.cancel((CancellationException) null);
    }

    public static void setFitsSystemWindows(Window window, boolean fits) {
        WindowCompat.setDecorFitsSystemWindows(window, fits);
    }
}
