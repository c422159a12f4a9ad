/*
 * Saves the playback position for one item under four keys at once, so a lookup by channel URL,
 * video id, current source or last source finds the same value. The VOD resume map is written on
 * every call, and any exception is swallowed, so a failed save never reaches the caller.
 */
package unnamed

import android.content.Context
import androidx.media3.common.C
import com.example.chitraiptv.Channel
import com.example.chitraiptv.MainActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import com.google.gson.Gson

/**
 * The job PlayerScreenHelper.savePlaybackPosition launches on the IO dispatcher: savePositions with
 * the snapshot it was given. The duration comes before the position here.
 */
class PlaybackPositionSaver(
    private val activity: MainActivity,
    private val duration: Long,
    private val currentPos: Long,
    private val channel: Channel,
    private val videoIdKey: String,
    private val currentSourceKey: String,
    private val lastSourceKey: String,
    private val resumePositions: Map<*, *>,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) = savePositions(
        activity, currentPos, duration, channel, videoIdKey, currentSourceKey, lastSourceKey,
        resumePositions as Map<String, Long>
    )
}

internal fun savePositions(
    activity: MainActivity,
    position: Long,
    duration: Long,
    currentChannelRef: Channel,
    videoIdKey: String,
    currentSourceKey: String,
    lastSourceKey: String,
    resumePositions: Map<String, Long>
) {
    try {
        val prefs = activity.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        // Near-finished playback clears the saved position. For example, with a duration of 600000
        // ms the threshold is 590000, so a position of 592000 removes all four keys. Items of 30 s
        // or less never qualify.
        if (duration != C.TIME_UNSET && duration > 30000 && position >= duration - 10000) {
            editor?.remove("LAST_PLAYED_POSITION_${currentChannelRef.url}")
            editor?.remove("LAST_PLAYED_POSITION_$videoIdKey")
            editor?.remove("LAST_PLAYED_POSITION_$currentSourceKey")
            editor?.remove("LAST_PLAYED_POSITION_$lastSourceKey")
        } else if (position > 3000) {
            editor?.putLong("LAST_PLAYED_POSITION_${currentChannelRef.url}", position)
            editor?.putLong("LAST_PLAYED_POSITION_$videoIdKey", position)
            editor?.putLong("LAST_PLAYED_POSITION_$currentSourceKey", position)
            editor?.putLong("LAST_PLAYED_POSITION_$lastSourceKey", position)
        }
        editor?.putString("VOD_RESUME_MAP", Gson().toJson(resumePositions))
        editor?.apply()
    } catch (_: Exception) { }
}
