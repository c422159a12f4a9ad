/*
 * Waits 4.5 seconds, then hides the overlay with PlaybackControllerBase.hideViewAnimated, unless the
 * activity or scope has ended meanwhile.
 */
package unnamed

import android.view.View
import com.example.chitraiptv.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.time.DurationUnit
import kotlin.time.toDuration

// Updates the overlay only if the scope and activity are still alive and no input is pending.
suspend fun CoroutineScope.hideOverlayAfterDelay(activity: MainActivity, overlay: View) {
    delay(4500.toDuration(DurationUnit.MILLISECONDS))
    // Even a single character in channelNumberInput skips the update, and nothing here schedules a
    // retry.
    if (isActive && !activity.isFinishing && !activity.isDestroyed && activity.channelNumberInput.length == 0) {
        PlaybackControllerBase.hideViewAnimated(activity, overlay, false)
    }
}
