/*
 * Watches a TV-mode stream and, if playback stalls in buffering, switches to the best unseen
 * alternative source. It polls the player every four seconds while the activity stays on this url
 * and returns once the player is ready. Otherwise it marks the url as seen and picks a fallback by
 * its stored stat.
 */
package unnamed

import com.example.chitraiptv.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.coroutines.Continuation
import kotlin.time.Duration.Companion.milliseconds

class BufferMonitor(
    private val activity: MainActivity,
    private val url: String
) : suspend (CoroutineScope) -> Unit {

    /** The form PlaybackControllerBase launches, with the unused continuation last. */
    constructor(activity: MainActivity, url: String, @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?) : this(activity, url)

    override suspend fun invoke(scope: CoroutineScope) {
        var elapsedMs = 0L
        // Starting at -1 means a first sample of zero still counts as growth.
        var lastBufferedMs = -1L
        val pollIntervalMs = 4000L
        val noBufferThresholdMs = 8000L

        if (!scope.isActive || !activity.isTvMode) return

        if (activity.isAutoTuning ||
            activity.currentSource != url ||
            activity.firstFrameRendered) {
            return
        }

        delay(pollIntervalMs.milliseconds)

        while (true) {
            elapsedMs += pollIntervalMs

            if (activity.firstFrameRendered) return

            // 1 = idle, 2 = buffering, 3 = ready
            val state = try {
                activity.exoPlayer.playbackState
            } catch (e: Throwable) { 1 }

            if (state == 3) {
                return  // Playing fine
            }

            if (state == 2) {
                var bufferedMs = 0L
                try {
                    bufferedMs = activity.exoPlayer.totalBufferedDuration
                } catch (_: Throwable) {}

                val bufferGrowing = bufferedMs > lastBufferedMs

                // A growing buffer gets until 12000 ms of polling, a stalled one until 8000: at
                // the second poll (8000) growth keeps waiting while a stall falls through to the
                // fallback.
                if (bufferGrowing && elapsedMs < noBufferThresholdMs + 4000L ||
                    !bufferGrowing && elapsedMs < noBufferThresholdMs
                ) {
                    lastBufferedMs = bufferedMs
                    if (scope.isActive && activity.isTvMode &&
                        !activity.isAutoTuning &&
                        activity.currentSource == url &&
                        !activity.firstFrameRendered
                    ) {
                        delay(pollIntervalMs.milliseconds)
                        continue
                    }
                    return
                }
            }
            // Any state other than buffering or ready, including a failed read treated as idle,
            // goes straight to the fallback.
            break
        }

        activity.triedUrls.add(url)  // mark this source as failed

        var workingAlternative: String? = null
        // If recordPlaybackFailure returns false, the source stays marked but no alternative is tried.
        if (!PlaybackControllerBase.recordPlaybackFailure(activity)) return

        val alreadySeen = synchronized(activity.triedUrls) {
            activity.triedUrls.toSet()
        }

        synchronized(activity.failoverUrls) {
            // Picks the unseen source with the smallest stat, treating missing stats as largest;
            // only stats from 1 to 8000 are accepted, so 0 or 9000 shows the message instead.
            val candidate = activity.failoverUrls
                .filter { it != url && it !in alreadySeen }
                .minByOrNull { activity.latencyByUrl[it] ?: Long.MAX_VALUE }

            if (candidate != null) {
                val rtt = activity.latencyByUrl[candidate] ?: -1L
                // Accepted range: 1..8000
                if (rtt in 1..8000L) {
                    workingAlternative = candidate
                }
            }
        }

        if (workingAlternative != null) {
            PlaybackControllerBase.playStreamWithResume(activity, workingAlternative, 0, 6)
        } else {
            PlaybackControllerBase.searchActiveLink(activity, "No video")
        }
    }
}
