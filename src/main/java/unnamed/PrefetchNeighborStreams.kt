/*
 * Waits, then checks up to four channels next to the given index and warms their hosts. Each URL
 * either reuses a remembered candidate, uses its only mirror, or races all mirrors and stores the
 * best one in activity.fastestMirrors for later calls. Activity state and channel fields are read
 * on the main dispatcher; probes run in parallel on IO.
 */
package unnamed

import com.example.chitraiptv.Channel
import com.example.chitraiptv.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/**
 * The job PlaybackControllerBase.prefetchNearbyChannels launches on a background dispatcher: the prefetch
 * below around the given index.
 */
class PrefetchNeighborStreams(
    private val activity: MainActivity,
    private val channels: List<Channel>,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val centerIndex: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) =
        scope.prefetchNeighborStreams(activity, channels as? ArrayList<Channel> ?: ArrayList(channels), centerIndex)
}

// Prefetches the hosts of the channels around centerIndex; for URLs with several candidates
// the candidate with the lowest measured value is remembered in the activity.
internal suspend fun CoroutineScope.prefetchNeighborStreams(
    activity: MainActivity,
    channels: ArrayList<Channel>,
    centerIndex: Int
) {
    // A pause of 500 ms before any work; cancelling the scope during it ends the call without
    // prefetching.
    delay(500)
    if (channels.isEmpty() || centerIndex < 0) return
    // Nearest neighbours first. For centerIndex 0 with three channels, the offsets give 1, -1, 2,
    // -2 and the filter keeps 1 and 2.
    val neighborIndices = listOf(1, -1, 2, -2).map { centerIndex + it }
    val indicesInRange = neighborIndices.filter { it >= 0 && it < channels.size }
    for (index in indicesInRange) {
        if (!isActive) return
        // Checked before every channel, so the loop stops as soon as the activity begins closing.
        val stillOpen = withContext(Dispatchers.Main) { !activity.isFinishing && !activity.isDestroyed }
        if (!stillOpen) return
        val channel = channels.getOrNull(index) ?: continue
        val url = withContext(Dispatchers.Main) { channel.url }
        
        if (!PlaybackControllerBase.isVodUrl(activity, url) &&
            !PlaybackControllerBase.isDashStream(activity, url) &&
            !channel.isLocked &&
            !PlaylistUtils.isLockedChannel(channel.name, url) &&
            !url.contains("provider-site.example", ignoreCase = true)
        ) {
            // A remembered candidate skips probing entirely; only its host is prefetched.
            val cached = activity.fastestMirrors[url]
            if (cached != null) {
                PlaybackControllerBase.prefetchHost(cached)
                continue
            }
            val candidates = ArrayList<String>()
            withContext(Dispatchers.Main, SuspendTask(channel, candidates, null, 4))
            // With one mirror there is nothing to compare. With none, the probe list is empty,
            // fastest is null and nothing is stored.
            if (candidates.size == 1) {
                PlaybackControllerBase.prefetchHost(candidates.first())
                continue
            }
            val results = candidates.map { candidate ->
                async(Dispatchers.IO) { Pair(candidate, PlaybackControllerBase.measureLatency(activity, candidate, 1500)) }
            }.awaitAll()
            // Results whose second value is outside 1 to 8000 are dropped; among ties minByOrNull
            // keeps the first candidate in list order.
            val fastest = results.filter { it.second in 1L..8000L }.minByOrNull { it.second }
            if (fastest != null) {
                activity.fastestMirrors[url] = fastest.first
            }
        }
    }
}
