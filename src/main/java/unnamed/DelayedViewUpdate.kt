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
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * The job PopupUpdateTask launches after showing the channel popup (selector 1, the only one
 * created): hideOverlayAfterDelay hides that popup again after 4.5 s unless digits are pending.
 */
class DelayedViewUpdate(
    private val selector: Int,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val view: View,
    private val activity: MainActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = when (selector) {
        1 -> scope.hideOverlayAfterDelay(activity, view)
        else -> throw IllegalArgumentException("Unknown delayed view update $selector")
    }
}

suspend fun hideAfterDelay(messageText: TextView?, activity: MainActivity, progressBar: View?) {
    delay(2.toDuration(DurationUnit.SECONDS))
    // Safe calls let either view be null without failing.
    messageText?.setVisibility(View.GONE)
    // In TV mode the overlay's visibility is left unchanged.
    if (!activity.isTvMode) {
        progressBar?.setVisibility(View.VISIBLE)
    }
}
