/*
 * Each instance is a suspend body bound to one MainActivity, and the secondary constructor used
 * fixes its mode. The hide path acts only if the activity is not finishing or destroyed and is in
 * TV or landscape layout, then refreshes the watermark. The save loop runs until its scope is
 * cancelled and saves only while the player is playing VOD content and channels are not loading.
 */
package unnamed

import android.view.View
import com.example.chitraiptv.MainActivity
import kotlin.coroutines.Continuation
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

// Mode 0 hides a view after a delay; mode 1 saves the playback position every five seconds.
class PlaybackWatchdogLambda private constructor(
    private val mode: Int,
    private var step: Int,
    private val activity: MainActivity,
    private var target: Any?,
) : suspend (CoroutineScope) -> Any? {
    /**
     * Here step holds the delay in seconds and target holds the view to hide.
     */
    constructor(delaySeconds: Int, view: View, activity: MainActivity) : this(0, delaySeconds, activity, view)
    constructor(activity: MainActivity) : this(1, 0, activity, null)

    /** The form MainActivity launches it in: (seconds, completion, view, activity). */
    constructor(delaySeconds: Int, @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?, view: View, activity: MainActivity) :
        this(delaySeconds, view, activity)

    override suspend fun invoke(scope: CoroutineScope): Any? {
        run(scope)
        return Unit
    }

    suspend fun run(scope: CoroutineScope) {
        if (mode == 0) {
            // For example, step 3 gives a 3000 ms delay.
            delay((step * 1000L).toDuration(DurationUnit.MILLISECONDS))
            if (!(activity.isFinishing || activity.isDestroyed) && (activity.isTvMode || activity.isLandscape)) {
                (target as View).visibility = View.GONE
                activity.updateWatermark()
            }
            return
        }
        target = scope
        var saveCount = 0
        var doSave = false
        while (true) {
            // doSave is false on the first pass, so nothing is saved before the first five-second
            // wait.
            if (doSave) {
                try {
                    if (activity.hasExoPlayer() && activity.exoPlayer.isPlaying && !activity.isAutoTuning) {
                        val channel = activity.currentChannel
                        if (channel != null && PlaybackControllerBase.isVodContent(
                                channel,
                                activity,
                                activity.currentSource
                            )
                        ) {
                            PlayerScreenHelper.savePlaybackPosition(
                                activity,
                                channel,
                                activity.currentSource,
                                activity.exoPlayer.currentPosition
                            )
                            // This counts saves, not seconds, so six saves span about thirty
                            // seconds of playback.
                            saveCount++
                            // After six saves a sync is attempted and the count starts over
                            if (saveCount >= 6) {
                                // A failed sync is ignored and the count still resets.
                                try {
                                    RequestSigner.uploadUserData(activity)
                                } catch (ignored: Throwable) {
                                }
                                saveCount = 0
                            }
                        }
                    }
                } catch (ignored: Throwable) {
                }
            } else {
                saveCount = 0
            }
            // Cancellation ends the loop here or inside delay.
            if (!scope.isActive) return
            delay(5.toDuration(DurationUnit.SECONDS))
            doSave = true
        }
    }
}
