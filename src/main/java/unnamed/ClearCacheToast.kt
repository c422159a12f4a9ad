/*
 * Shows a short toast reporting whether clearing the cache succeeded, only while
 * MainScreenSetup.isAlive accepts the activity.
 */
package unnamed

import android.widget.Toast
import com.example.chitraiptv.MainActivity

internal suspend fun showClearCacheToast(resultCode: Int, activity: MainActivity, toastActivity: MainActivity) {
    // Zero means success; any other code, negative included, reports failure.
    val msg = if (resultCode == 0) "App Cache Cleared" else "Failed to clear cache"
    if (MainScreenSetup.isAlive(activity)) {
        Toast.makeText(toastActivity, msg, Toast.LENGTH_SHORT).show()
    }
}
