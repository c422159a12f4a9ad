/*
 * Shows a seek message in the player overlay in place of the progress bar, then, unless told to
 * keep it, schedules hideAfterDelay to run later. The delayed job is stored in the activity's
 * shared seekMessageHideJob, so each new message cancels the previous one before starting its own.
 */
package unnamed

import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.media3.ui.R
import com.example.chitraiptv.MainActivity
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** The job PlayerScreenHelper.showOsdMessage launches on the main dispatcher: showSeekMessage. */
class ShowSeekMessage(
    private val activity: MainActivity,
    private val message: String,
    private val keepVisible: Boolean,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = showSeekMessage(activity, message, keepVisible)
}

internal suspend fun showSeekMessage(activity: MainActivity, message: String, keepVisible: Boolean) {
    try {
        // Does nothing once the activity is finishing or destroyed, or has no player view, so no
        // view lookup runs on a torn-down screen.
        if (!activity.isFinishing && !activity.isDestroyed && activity.hasPlayerView()) {
            val progressBar = activity.getPlayerView().findViewById<View>(R.id.exo_progress)
            val messageText = activity.getPlayerView().findViewById<TextView>(com.example.chitraiptv.R.id.seekMessageText)
            
            // INVISIBLE rather than GONE, so the progress bar keeps its layout space while the
            // message shows.
            progressBar?.visibility = View.INVISIBLE
            messageText?.visibility = View.VISIBLE
            messageText?.text = message
            
            // Cancelled even when keepVisible is true, so an earlier timer cannot restore the bar
            // over a message meant to stay.
            activity.seekMessageHideJob?.cancel()
            
            if (!keepVisible) {
                 activity.seekMessageHideJob = activity.lifecycleScope.launch {
                     hideAfterDelay(messageText, activity, progressBar)
                 }
            }
        }
    } catch (e: Throwable) {
        // Failures while updating the overlay are ignored.
    }
}
