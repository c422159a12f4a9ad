/*
 * Watches playback in one of two modes picked by the constructor. The two-argument constructor
 * sets mode 0, a buffering timeout. run waits 1200 ms and shows a buffering status if the player
 * is still buffering. It then waits out the rest of timeoutMillis. If the player is still
 * buffering with playWhenReady set, it either fails over to another source or reports a failure.
 * The one-argument constructor sets mode 1, which polls for up to a minute until the network
 * returns, then restarts the current source. Every check first needs the scope to still be active.
 */
package unnamed

import android.view.View
import androidx.media3.common.Player
import com.example.chitraiptv.MainActivity
import kotlin.coroutines.Continuation
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

// Mode 0 watches for a stalled buffer, mode 1 restarts playback once the network is back.
class BufferWatchdog private constructor(
    private val switchIndex: Int,
    private val activity: MainActivity,
    private val timeoutMillis: Long
) : suspend (CoroutineScope) -> Unit {
    /**
     * Mode 0; timeoutMillis is the total wait measured from the start of run.
     */
    constructor(activity: MainActivity, timeoutMillis: Long) : this(0, activity, timeoutMillis)
    /**
     * Mode 1 never reads timeoutMillis, so it is fixed at zero.
     */
    constructor(activity: MainActivity) : this(1, activity, 0L)

    /** The forms PlayerEventListener launches, each with the unused continuation last. */
    constructor(activity: MainActivity, timeoutMillis: Long, @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?) :
        this(activity, timeoutMillis)

    constructor(activity: MainActivity, @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?) : this(activity)

    override suspend fun invoke(scope: CoroutineScope) = run(scope)

    suspend fun run(scope: CoroutineScope) {
        when (switchIndex) {
            0 -> {
                val firstDelay = 1200
                delay(firstDelay.milliseconds)
                if (scope.isActive && activity.hasExoPlayer() && activity.getExoPlayer().playbackState == Player.STATE_BUFFERING) {
                    PlayerScreenHelper.showOsdMessage(activity, "Buffering...", true)
                }
                // With timeoutMillis 15000, the second wait is 13800 ms, so the final check lands
                // 15000 ms after run starts.
                val remainingDelay = timeoutMillis - firstDelay
                delay(remainingDelay.milliseconds)
                if (scope.isActive && activity.hasExoPlayer() && activity.getExoPlayer().playbackState == Player.STATE_BUFFERING && activity.getExoPlayer().playWhenReady) {
                    // Cancels any pending start watchdog before the failure path takes over the
                    // notice.
                    activity.startWatchdogJob?.cancel(null)
                    // Iterates failoverUrls while holding the list's own monitor.
                    val hasUntriedSource = synchronized(activity.failoverUrls) {
                        activity.failoverUrls.any { candidate ->
                            !activity.triedUrls.contains(candidate) && !RequestSigner.areEqual(candidate, activity.currentSource)
                        }
                    }
                    // True when some synced entry is neither already seen nor the current source,
                    // so there is still somewhere to fail over to.
                    if (hasUntriedSource) {
                        PlaybackControllerBase.retryWithBackup(activity, "Buffer timeout")
                    } else {
                        PlaybackControllerBase.searchActiveLink(activity, "Buffer timeout")
                    }
                }
            }
            else -> {
                var elapsedMs = 0L
                val maxRunDuration = 60000L
                val pollIntervalMs = 5000
                while (scope.isActive) {
                    // Polling every 5000 ms against a 60000 ms cap gives at most 12 attempts.
                    if (elapsedMs >= maxRunDuration) {
                        return
                    }
                    delay(pollIntervalMs.milliseconds)
                    elapsedMs += pollIntervalMs
                    // Time still counts while the network is down, so the cap bounds the whole
                    // wait.
                    if (!activity.isNetworkAvailable()) continue
                    val hasSource = activity.hasExoPlayer() && activity.currentSource.length > 0
                    if (hasSource) {
                        activity.getPlayerErrorNotice().visibility = View.GONE
                        PlayerScreenHelper.hideOsdMessage(activity)
                        // If reading the position throws, playback restarts from 0.
                        val savedPositionMs = try {
                            activity.getExoPlayer().currentPosition
                        } catch (e: Throwable) {
                            0L
                        }
                        val isVod = PlaybackControllerBase.isVodContent(activity.currentChannel, activity, activity.currentSource)
                        // Resumes at the saved position only when isVodContent allows it and the
                        // position is positive; otherwise it starts from 0.
                        PlaybackControllerBase.preparePlayer(
                            activity,
                            activity.currentSource,
                            if (isVod && savedPositionMs > 0L) savedPositionMs else 0L
                        )
                        // Restarts once and stops polling.
                        return
                    }
                }
            }
        }
    }
}
