/*
 * Once a live stream that is not DASH has played for two seconds, this checks the player's track
 * groups and fails over if the output does not count as healthy. It runs as a coroutine, so the
 * isActive check after the delay lets a cancelled check return without touching the player. A
 * failover goes to an untried synced source when one exists, and to a search for a working link
 * otherwise.
 */
package unnamed

import androidx.media3.common.C
import androidx.media3.common.Player
import com.example.chitraiptv.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.time.Duration.Companion.milliseconds
import kotlin.coroutines.Continuation

/** The job PlayerEventListener launches once a live stream is ready: brokenTrackCheck. */
class BrokenTrackCheck(
    private val activity: MainActivity,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = scope.brokenTrackCheck(activity)
}

internal suspend fun CoroutineScope.brokenTrackCheck(activity: MainActivity) {
    // VOD and DASH sources return here, before the delay, so only other live streams are ever
    // checked.
    if (PlaybackControllerBase.isVodContent(activity.currentChannel, activity, activity.currentSource) ||
        PlaybackControllerBase.isDashStream(activity, activity.currentSource)) return

    delay(2000.milliseconds)
    if (isActive && activity.hasExoPlayer() && activity.exoPlayer.playbackState == Player.STATE_READY) {
        var hasVid = false
        var hasAud = false
        for (group in activity.exoPlayer.currentTracks.groups) {
            if (group.type == C.TRACK_TYPE_VIDEO && group.isSupported) hasVid = true
            if (group.type == C.TRACK_TYPE_AUDIO && group.isSupported) hasAud = true
        }
        val healthyOutput = (hasVid && hasAud && activity.firstFrameRendered)
        // Sources whose text contains "radio" or ends in ".mp3" never trigger a failover, whatever
        // tracks they report.
        val isRadioOrAudioStream = activity.currentSource.contains("radio") || activity.currentSource.endsWith(".mp3")
        if (!healthyOutput && !isRadioOrAudioStream) {
            var hasUntriedSource = false
            // Another synced source exists that is neither already tried nor the current one
            synchronized(activity.failoverUrls) {
                // The scan runs under the list's own lock, so it reads the list as one unchanging
                // snapshot.
                hasUntriedSource = activity.failoverUrls.any { !activity.triedUrls.contains(it) && it != activity.currentSource }
            }
            if (hasUntriedSource) {
                PlaybackControllerBase.retryWithBackup(activity, "Broken A/V Track")
            } else {
                PlaybackControllerBase.searchActiveLink(activity, "Broken A/V Track")
            }
        }
    }
}
