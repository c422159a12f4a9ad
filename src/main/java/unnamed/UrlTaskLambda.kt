/*
 * URL job of Smart Auto Tune, run on the IO dispatcher before a backup stream is tried. Mode 4,
 * the only one created, answers whether the URL is reachable: a latency probe with a 4 s timeout
 * that comes back in 1 to 8000 ms, the range every other health check of the app accepts.
 */
package unnamed

import com.example.chitraiptv.MainActivity

class UrlTaskLambda(private val mode: Int, private val activity: MainActivity, private val url: String) {

    operator fun invoke(): Any = when (mode) {
        4 -> PlaybackControllerBase.measureLatency(activity, url, 4000) in 1L..8000L
        else -> throw IllegalArgumentException("Unknown URL task $mode")
    }
}
