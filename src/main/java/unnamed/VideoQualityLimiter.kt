/*
 * Waits 3.5 seconds, then checks that the coroutine is still active and the player still plays
 * channelUrl. If so, it consumes the pending PlaybackControllerBase.sdCapApplied flag and, outside
 * low-bandwidth mode, rewrites the trackSelector size and bitrate limits. The limits are set only
 * when the current tracks offer more than one supported video rendition, and exceptions from
 * either step are swallowed.
 */
package unnamed

import androidx.media3.common.C
import com.example.chitraiptv.MainActivity
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** The job PlayerEventListener launches once the SD cap is pending: limitVideoQuality for that URL. */
class VideoQualityLimiter(
    private val activity: MainActivity,
    private val channelUrl: String,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = activity.limitVideoQuality(channelUrl)
}

// Adjust video quality after a delay using DefaultTrackSelector only.
internal suspend fun MainActivity.limitVideoQuality(channelUrl: String) {
    delay(3500.milliseconds)
    if (!currentCoroutineContext().isActive) return

    // No player: nothing to limit.
    if (!hasExoPlayer()) return
    // Comparing with channelUrl drops a run started for an earlier channel.
    if (currentSource != channelUrl) return

    // Apply the pending cap once, and only when low-bandwidth mode is off
    if (PlaybackControllerBase.sdCapApplied) {
        // Cleared before the other checks, so the flag is consumed even when no cap is applied.
        PlaybackControllerBase.sdCapApplied = false
        if (!PlaybackControllerBase.lowBandwidthMode && hasExoPlayer()) {
            try {
                // Count the supported video renditions
                val player = exoPlayer
                val tracks = player.currentTracks
                var totalVideoTracks = 0
                for (i in 0 until tracks.groups.size) {
                    val group = tracks.groups.get(i)
                    if (group.type != C.TRACK_TYPE_VIDEO || !group.isSupported) {
                        continue
                    }

                    totalVideoTracks += group.length
                    // Counting stops once two renditions are seen; for example, one supported
                    // group of length 3 gives 3 and breaks.
                    if (totalVideoTracks > 1) {
                        break
                    }
                }
                // With a single video rendition there is nothing to choose between
                if (totalVideoTracks <= 1) return
            } catch (ignored: Throwable) {
                // ignored
            }

            try {
                trackSelector.buildUponParameters().apply {
                    // When dataSaverEnabled is true the cap is 854x480 at 1.2 Mbit/s; otherwise it
                    // is 1080p with no bitrate limit.
                    if (dataSaverEnabled) {
                        setMaxVideoSize(854, 480)
                        setMaxVideoBitrate(1_200_000)
                    } else {
                        setMaxVideoSize(1920, 1080)
                        setMaxVideoBitrate(Int.MAX_VALUE)
                    }
                }.build().also { trackSelector.setParameters(it) }
            } catch (ignored: Throwable) {
                // ignored
            }
        }
    }
}
