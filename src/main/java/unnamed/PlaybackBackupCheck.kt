/*
 * Runs one of two delayed checks for a single source, chosen by variant. Variant 0 waits 12
 * seconds and asks PlaybackControllerBase to retry with a backup if playback is not ready or no
 * frame was drawn. Any other variant waits 180 ms and then shows the loading overlay.
 */
package unnamed

import android.view.View
import androidx.media3.common.Player
import com.example.chitraiptv.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.time.Duration.Companion.milliseconds

internal class PlaybackBackupCheck(
    private val variant: Int,
    private val activity: MainActivity,
    private val source: String,
) : suspend (CoroutineScope) -> Unit {
    /** The form PlaybackControllerBase launches: activity, source, the unused continuation, then the variant. */
    constructor(activity: MainActivity, source: String, @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?, variant: Int) :
        this(variant, activity, source)

    override suspend fun invoke(scope: CoroutineScope) = scope.run()

    suspend fun CoroutineScope.run() {
        if (variant == 0) {
            delay(12000.milliseconds)
            // Cancelling the scope during the delay skips the action. The currentSource match
            // makes checks left over from an earlier source do nothing.
            if (isActive
                && activity.hasExoPlayer()
                && !activity.isAutoTuning
                && activity.currentSource == source
                && (activity.exoPlayer.playbackState != Player.STATE_READY || !activity.firstFrameRendered)
            ) {
                PlaybackControllerBase.retryWithBackup(activity, "Backup did not start")
            }
        } else {
            delay(180.milliseconds)
            // The finishing and destroyed checks keep the overlay from being touched on an
            // activity that is going away.
            if (isActive
                && !activity.isFinishing
                && !activity.isDestroyed
                && !activity.firstFrameRendered
                && activity.currentSource == source
            ) {
                activity.playerLoadingOverlay.visibility = View.VISIBLE
            }
        }
    }
}
