/*
 * Player listener of Smart Auto Tune (ChannelTuner): completes the readiness signal with true when
 * the player reaches STATE_READY and with false on a playback error. Only the first outcome
 * counts; ChannelTuner removes the listener after its wait.
 */
package unnamed

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import kotlinx.coroutines.CompletableDeferred

class PlayerListener(private val ready: CompletableDeferred<Boolean>) : Player.Listener {

    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_READY) ready.complete(true)
    }

    override fun onPlayerError(error: PlaybackException) {
        ready.complete(false)
    }
}
