/*
 * Watches playback in one of two modes picked by the constructor. The two-argument constructor
 * sets mode 0, a buffering timeout. run waits 1200 ms and shows a buffering status if the player
 * is still in state 2. It then waits out the rest of timeoutMillis. If the player is still
 * buffering with playWhenReady set, it either fails over to another source or reports a failure.
 * The one-argument constructor sets mode 1, which polls for up to a minute until the network
 * returns, then restarts the current source. Every check first needs the scope to still be active.
 */
package unnamed

import android.view.View
import com.example.chitraiptv.MainActivity
import kotlin.time.DurationUnit
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope as LaunchScope

// Mode 0 watches for a stalled buffer, mode 1 restarts playback once the network is back.
class BufferWatchdog private constructor(
    private val switchIndex: Int,
    private val activity: MainActivity,
    private val timeoutMillis: Long
) : suspend (LaunchScope) -> Unit {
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

    override suspend fun invoke(scope: LaunchScope) = run(scope)

    suspend fun run(scope: LaunchScope) {
        when (switchIndex) {
            0 -> {
                val firstDelay = 1200
                DelayHelper.delay(DurationHelper.intToDuration(firstDelay, DurationUnit.MILLISECONDS))
                // State 2 is the player's buffering state.
                if (MapBuilder.isActive(scope) && activity.hasExoPlayer() && activity.getExoPlayer().playbackState == 2) {
                    PlayerScreenHelper.showOsdMessage(activity, "Buffering...", true)
                }
                // With timeoutMillis 15000, the second wait is 13800 ms, so the final check lands
                // 15000 ms after run starts.
                val remainingDelay = timeoutMillis - firstDelay
                DelayHelper.delay(DurationHelper.longToDuration(remainingDelay, DurationUnit.MILLISECONDS))
                if (MapBuilder.isActive(scope) && activity.hasExoPlayer() && activity.getExoPlayer().playbackState == 2 && activity.getExoPlayer().playWhenReady) {
                    val timeoutNotice = activity.startWatchdogJob
                    // Cancels any pending error-hide job before the failure path takes over the
                    // notice.
                    timeoutNotice?.cancel(null)
                    // Iterates failoverUrls while holding the list's own monitor.
                    val isLikelyOffline = synchronized(activity.failoverUrls) {
                        activity.failoverUrls.any { candidate ->
                            !activity.triedUrls.contains(candidate) && !RequestSigner.areEqual(candidate, activity.currentSource)
                        }
                    }
                    // True when some synced entry is neither already seen nor the current source,
                    // so there is still somewhere to fail over to.
                    if (isLikelyOffline) {
                        PlaybackControllerBase.retryWithBackup(activity, "Buffer timeout")
                    } else {
                        PlaybackControllerBase.searchActiveLink(activity, "Buffer timeout")
                    }
                }
            }
            else -> {
                var elapsedMs = 0L
                val maxRunDuration = 60000L
                val initialDelay = 5000
                while (MapBuilder.isActive(scope)) {
                    // Polling every 5000 ms against a 60000 ms cap gives at most 12 attempts.
                    if (elapsedMs >= maxRunDuration) {
                        return
                    }
                    DelayHelper.delay(DurationHelper.intToDuration(initialDelay, DurationUnit.MILLISECONDS))
                    elapsedMs += initialDelay
                    // Time still counts while the network is down, so the cap bounds the whole
                    // wait.
                    if (!activity.isNetworkAvailable()) continue
                    val playerReady = activity.hasExoPlayer() && activity.currentSource.length > 0
                    if (playerReady) {
                        activity.getPlayerErrorNotice().visibility = View.GONE
                        PlayerScreenHelper.hideOsdMessage(activity)
                        // If reading the position throws, playback restarts from 0.
                        val savedPositionMs = try {
                            activity.getExoPlayer().currentPosition
                        } catch (e: Throwable) {
                            0L
                        }
                        val usedDirectPlayer = PlaybackControllerBase.isVodContent(activity.currentChannel, activity, activity.currentSource)
                        // Resumes at the saved position only when isVodContent allows it and the
                        // position is positive; otherwise it starts from 0.
                        PlaybackControllerBase.preparePlayer(
                            activity,
                            activity.currentSource,
                            if (usedDirectPlayer && savedPositionMs > 0L) savedPositionMs else 0L
                        )
                        // Restarts once and stops polling.
                        return
                    }
                }
            }
        }
    }
}
