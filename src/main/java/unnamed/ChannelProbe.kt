/*
 * The link search PlaybackControllerBase.searchActiveLink starts when a channel's stream failed:
 * collects the channel's candidate URLs (its URL, backups and the same channel on other servers,
 * locked ones left out), probes them all at once, records the results in latencyByUrl, and hands
 * the fastest reachable one that is neither playing nor already tried ("" when none) to
 * StreamMonitorLambda on the main thread, which plays it or reports the channel dead with reason.
 * The trailing constructor argument, a continuation, is not read.
 */
package unnamed

import com.example.chitraiptv.Channel
import com.example.chitraiptv.MainActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

class ChannelProbe(
    private val channel: Channel,
    private val activity: MainActivity,
    private val reason: String,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val candidates = ArrayList<String>()
        ChannelTaskLambda(2, channel, candidates, activity).run()
        val current = activity.currentSource
        val results = candidates.map { url ->
            scope.async(Dispatchers.IO) { measureChannelLatency(activity, url, current) }
        }.awaitAll()
        if (!scope.isActive) return
        results.forEach { (url, latencyMs) -> activity.latencyByUrl[url] = latencyMs }
        val tried = synchronized(activity.triedUrls) { activity.triedUrls.toSet() }
        // Only 1..8000 ms counts as reachable, as everywhere else in failover.
        val best = results.filter { (url, latencyMs) -> latencyMs in 1L..8000L && url != current && url !in tried }
            .minByOrNull { it.second }?.first ?: ""
        withContext(Dispatchers.Main) {
            if (scope.isActive && !activity.isFinishing && !activity.isDestroyed) {
                StreamMonitorLambda(best, activity, channel, candidates, reason, null).invoke(this)
            }
        }
    }
}
