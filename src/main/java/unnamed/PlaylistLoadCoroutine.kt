/*
 * Waits for the first frame, then probes each server URL concurrently on the IO dispatcher.
 * It records the results in latencyByUrl and passes an ordered list to StreamMonitorLambda on the
 * main thread.
 */
package unnamed

import com.example.chitraiptv.Channel
import com.example.chitraiptv.MainActivity
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/**
 * The job PlaybackControllerBase launches when a channel has several server URLs: rankServerUrls
 * with those URLs for that channel.
 */
class PlaylistLoadCoroutine(
    private val activity: MainActivity,
    private val serverUrls: ArrayList<String>,
    private val channel: Channel,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = activity.rankServerUrls(scope, serverUrls, channel)
}

private suspend fun MainActivity.rankServerUrls(
    scope: CoroutineScope,
    serverUrls: ArrayList<String>,
    channel: Channel,
) {
    // Wait up to 2.5 seconds for the first frame
    var elapsed = 0L
    // The loop polls every 150 ms, which allows at most 17 checks before the 2500 ms cap.
    // Cancelling the scope ends the wait early.
    while (scope.isActive && !firstFrameRendered && elapsed < 2500L) {
        delay(150.milliseconds)
        elapsed += 150L
    }
    if (firstFrameRendered) delay(300.milliseconds)
    if (!scope.isActive) return
    val streamUrl = currentSource
    val results = serverUrls.map { url ->
        scope.async(Dispatchers.IO) { measureChannelLatency(this@rankServerUrls, url, streamUrl) }
    }.awaitAll()
    results.forEach { (url, latency) -> latencyByUrl[url] = latency }
    // URLs are sorted in ascending order of their recorded probe value, with a missing value
    // treated as 0. A list of one or no URLs is not sorted.
    val sortedList = when {
        serverUrls.size <= 1 -> serverUrls.toList()
        else -> serverUrls.sortedBy { latencyByUrl[it] ?: 0L }
    }
    withContext(Dispatchers.Main) {
        StreamMonitorLambda(this@rankServerUrls, sortedList, serverUrls, channel, null).invoke(this)
    }
}
