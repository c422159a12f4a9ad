/*
 * Holds the suspended state of PlaylistUtils.fetchAllPlaylists. Its fields keep that function's
 * locals (activity, stream map, channel list, URL set and iterator) across a suspension, so it can
 * resume where it stopped.
 */
package unnamed

import com.example.chitraiptv.MainActivity
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class StreamTuneContinuation(completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var activity: MainActivity? = null
    var streamMap: ConcurrentHashMap<String, String>? = null
    var channels: List<Any?>? = null
    var urls: Set<Any?>? = null
    var iterator: Iterator<Any?>? = null
    var result: Any? = null
    var label: Int = 0

    /**
     * Stores the result and sets the top bit of label before re-entering fetchAllPlaylists with
     * this same object, the Kotlin suspend convention for recognizing a resumed call.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return PlaylistUtils.fetchAllPlaylists(null, this)
    }
}
