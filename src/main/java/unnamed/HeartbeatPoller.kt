/*
 * Runs a background task for MainActivity in one of two modes, chosen by the constructor. The
 * counter mode loops while the scope is active: it sends a signed GET heartbeat and shows user
 * counts or a stop message on the main thread. It triggers a playlist reload every twelfth pass
 * and waits 15 seconds between passes. The other mode reads activity state on the main thread,
 * caches a name-to-items map in categoryCache, and hands the map to an IO task.
 */
package unnamed

import android.net.Uri
import com.example.chitraiptv.AppData.INSTANCE as AppData
import com.example.chitraiptv.MainActivity
import kotlin.Pair
import kotlin.time.Duration.Companion.seconds
import java.net.HttpURLConnection
import java.net.URL
import java.util.LinkedHashMap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import org.json.JSONObject

class HeartbeatPoller private constructor(
    private val variant: Int,
    private val activity: MainActivity,
    private val counter: Ref.IntRef?
) {
    /**
     * Only this constructor supplies the counter, which the polling loop changes in place, so the
     * count lives in the caller's Ref.
     */
    constructor(activity: MainActivity, counter: Ref.IntRef) : this(0, activity, counter)

    constructor(activity: MainActivity) : this(1, activity, null)

    suspend operator fun invoke(scope: CoroutineScope) {
        if (variant == 0) {
            while (scope.isActive) {
                var conn: HttpURLConnection? = null
                try {
                    // Each query value is URI-encoded, so spaces or symbols in the mobile number,
                    // device id, model or version cannot break the query string.
                    val heartbeatUrl = "https://portal.example/api.php?action=heartbeat" +
                        "&mobile=${Uri.encode(AppData.userMobile)}" +
                        "&device_id=${Uri.encode(activity.deviceId)}" +
                        "&device_model=${Uri.encode(activity.deviceModel)}" +
                        "&app_version=${Uri.encode(activity.getAppVersion())}"
                    conn = URL(heartbeatUrl).openConnection() as HttpURLConnection
                    conn.requestMethod = "GET"
                    conn.connectTimeout = 6000
                    conn.readTimeout = 6000
                    conn.setRequestProperty("X-App-Signature", RequestSigner.sign(activity))
                    val resp = conn.inputStream.bufferedReader().use { it.readText() }

                    // A reply that is not JSON is ignored, but the loop still counts the pass and
                    // waits.
                    if (resp.startsWith("{")) {
                        val json = JSONObject(resp)
                        // A missing status defaults to success, so only an explicit error can stop
                        // polling.
                        val status = json.optString("status", "success")
                        val msg = json.optString("message", "")

                        // A blocked device or a reached user limit stops the heartbeat for good.
                        if (status == "error" && (msg.contains("blocked", ignoreCase = true) || msg.contains("limit reached", ignoreCase = true))) {
                            withContext(Dispatchers.Main, MessageTask(activity, msg, null, 1))
                            break
                        }

                        val totalUsers = json.optInt("total_users", 0)
                        val liveUsers = json.optInt("live_users", 0)
                        withContext(Dispatchers.Main) { UserCountsLambda(activity, totalUsers, liveUsers).run() }
                    }
                } catch (e: Throwable) {
                    // Any failure, including a connect or read timeout after 6 seconds, is logged
                    // and polling goes on.
                    e.printStackTrace()
                } finally {
                    // The disconnect runs after a failure and after the break, releasing the
                    // connection before the next pass.
                    try {
                        conn?.disconnect()
                    } catch (ignored: Throwable) {
                    }
                }
                // Every 12 heartbeats the playlist is reloaded.
                val heartbeatCount = counter!!
                // The counter goes up after every pass, failed or not; for example, at 11 this
                // pass makes it 12, which resets it to 0 and starts a reload.
                heartbeatCount.element++
                if (heartbeatCount.element >= 12) {
                    heartbeatCount.element = 0
                    PlaylistUtils.startPeriodicLoad(activity)
                }
                delay(15.seconds)
            }
        } else {
            try {
                // The Refs start empty so AppBackgroundTask can fill them on the main thread; if
                // any stay empty, the early return skips caching.
                val playlistUrl = Ref.ObjectRef<String>()
                playlistUrl.element = ""
                val allChannels = Ref.ObjectRef<List<String>>()
                allChannels.element = emptyList()
                val pairs = Ref.ObjectRef<List<Pair<String, List<String>>>>()
                pairs.element = emptyList()
                withContext(Dispatchers.Main, AppBackgroundTask(activity, playlistUrl, allChannels, pairs, null, 2))
                if (allChannels.element.isEmpty() || playlistUrl.element.isEmpty()) {
                    return
                }
                // LinkedHashMap keeps the order of the pairs, and a duplicate name keeps its last
                // items.
                val categoryMap = LinkedHashMap<String, List<String>>()
                for ((category, channels) in pairs.element) {
                    categoryMap[category] = channels
                }
                activity.categoryCache[playlistUrl.element] = Pair(allChannels.element, categoryMap)
                withContext(Dispatchers.IO, SuspendTask(categoryMap, activity, null, 6))
            } catch (ignored: Throwable) {
            }
        }
    }
}
