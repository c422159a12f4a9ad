/*
 * Cancels the pending job, hides the seek message text and, outside TV mode, shows the progress
 * bar again. It does nothing once the activity is finishing or destroyed or has no player view,
 * and it swallows any throwable.
 */
package unnamed

import android.view.View
import android.widget.TextView
import androidx.media3.ui.R
import com.example.chitraiptv.MainActivity

class SeekMessageHider(private val activity: MainActivity) {
    fun run() {
        try {
            if (activity.isFinishing || activity.isDestroyed || !activity.hasPlayerView()) return
            val pendingHide = activity.seekMessageHideJob
            pendingHide?.cancel(null)
            val progressBar = activity.getPlayerView().findViewById<View>(R.id.exo_progress)
            // The progress bar id comes from media3's R, while this view id comes from the app's
            // own R.
            val seekBubble = activity.getPlayerView().findViewById<TextView>(com.example.chitraiptv.R.id.seekMessageText)
            seekBubble?.visibility = View.GONE
            if (!activity.isTvMode && progressBar != null) {
                progressBar.visibility = View.VISIBLE
            }
        } catch (_: Throwable) {
        }
    }
}
