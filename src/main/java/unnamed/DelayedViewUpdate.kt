/*
 * Waits two seconds, then hides the help text and, outside TV mode, shows the zapping overlay in
 * its place.
 */
package unnamed

import android.view.View
import android.widget.TextView
import com.example.chitraiptv.MainActivity
import kotlinx.coroutines.delay
import kotlin.time.DurationUnit
import kotlin.time.toDuration

suspend fun hideAfterDelay(helpText: TextView?, activity: MainActivity, helpZappingOverlay: View?) {
    delay(2.toDuration(DurationUnit.SECONDS))
    // Safe calls let either view be null without failing.
    helpText?.setVisibility(View.GONE)
    // In TV mode the overlay's visibility is left unchanged.
    if (!activity.isTvMode) {
        helpZappingOverlay?.setVisibility(View.VISIBLE)
    }
}
