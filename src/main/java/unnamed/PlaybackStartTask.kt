/*
 * The start watchdog of every playStream, kept in startWatchdogJob: READY, a player error, the next
 * stream or the buffering watchdog cancel it. If none of them did within 25 s (longer than the
 * longest buffering timeout, 22 s for VOD) and url is still the current source, the start failed:
 * a player that was never prepared is prepared again at startPosition, anything else fails over
 * to a backup. The trailing constructor argument, a continuation, is not read.
 */
package unnamed

import androidx.media3.common.Player
import com.example.chitraiptv.MainActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class PlaybackStartTask(
    private val activity: MainActivity,
    private val url: String,
    private val startPosition: Long,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(25_000L)
        if (!scope.isActive || activity.isFinishing || activity.isDestroyed || activity.isAutoTuning) return
        if (activity.currentSource != url || !activity.hasExoPlayer()) return
        val player = activity.exoPlayer
        // Ready with its first frame shown (firstFrameRendered) means the stream started.
        if (player.playbackState == Player.STATE_READY && activity.firstFrameRendered) return
        if (player.playbackState == Player.STATE_IDLE && player.playerError == null) {
            PlaybackControllerBase.preparePlayer(activity, url, startPosition)
        } else {
            PlaybackControllerBase.retryWithBackup(activity, "Stream did not start")
        }
    }
}
