/*
 * Both helpers wait, then re-prepare the player on the current source. VOD resumes at the player's
 * current position, and other content starts at 0. An empty source or a cancelled coroutine does
 * nothing.
 */
package unnamed

import com.example.chitraiptv.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.time.Duration.Companion.milliseconds
import kotlin.coroutines.Continuation

/**
 * The job PlayerEventListener launches after a playback error: selector 0 retryAfterNetworkError (weak
 * network retry), any other retryAfterPlaybackError.
 */
class DelayedTrackCheck(
    private val activity: MainActivity,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val selector: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) =
        if (selector == 0) scope.retryAfterNetworkError(activity) else scope.retryAfterPlaybackError(activity)
}

internal suspend fun CoroutineScope.retryAfterNetworkError(activity: MainActivity) {
    delay(1500.milliseconds)
    if (isActive && activity.currentSource.isNotEmpty()) {
        // A failed read becomes null, and so does a position of 0 or less, so either case restarts
        // from 0.
        val lastPos = try { activity.exoPlayer.currentPosition.takeIf { it > 0 } } catch (_: Throwable) { null }
        val isVod = PlaybackControllerBase.isVodContent(activity.currentChannel, activity, activity.currentSource)
        PlaybackControllerBase.preparePlayer(activity, activity.currentSource, if (isVod && lastPos != null && lastPos > 0) lastPos else 0L)
    }
}

internal suspend fun CoroutineScope.retryAfterPlaybackError(activity: MainActivity) {
    delay(2500.milliseconds)
    if (isActive && activity.currentSource.isNotEmpty()) {
        // Unlike the 1.5 s variant, this read of the position is not wrapped in a try.
        val lastPos = activity.exoPlayer.currentPosition
        val isVod = PlaybackControllerBase.isVodContent(activity.currentChannel, activity, activity.currentSource)
        PlaybackControllerBase.preparePlayer(activity, activity.currentSource, if (isVod && lastPos > 0L) lastPos else 0L)
    }
}
