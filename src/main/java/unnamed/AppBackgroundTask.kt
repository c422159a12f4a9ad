/*
 * These helpers serve the main activity. They send a token to a backend, react to a playlist URL
 * change, snapshot category data, and apply a repaired stream URL to a channel. The snapshot
 * copies the shared channel lists, so later changes to those lists do not alter it. The
 * repaired-URL step updates the channel, the shared online set, the activity's token and URL
 * caches, and persisted state together.
 */
package unnamed

import android.content.SharedPreferences
import androidx.core.content.edit
import com.example.chitraiptv.AppData.INSTANCE as AppData
import com.example.chitraiptv.Channel
import com.example.chitraiptv.MainActivity
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * The job that runs one of the helpers below, picked by the selector given at construction:
 * 0 registerFcmToken (NotificationHelper.saveFcmToken), 2 collectCategoryPairs into the three refs
 * HeartbeatPoller passes, 3 applyHealedUrl for the channel ChannelHealthCheck probed (the healed
 * URL is the found ref's element, null when no candidate answered). reloadPlaylistOnChange (1) is
 * called directly.
 */
class AppBackgroundTask private constructor(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val selector: Int
) : suspend (CoroutineScope) -> Unit {

    constructor(
        prefs: SharedPreferences,
        mobile: String,
        deviceId: String,
        fcmToken: String,
        @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
        selector: Int
    ) : this(prefs, mobile, deviceId, fcmToken, selector)

    constructor(
        activity: MainActivity,
        playlistRef: Ref.ObjectRef<*>,
        channelsRef: Ref.ObjectRef<*>,
        pairsRef: Ref.ObjectRef<*>,
        @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
        selector: Int
    ) : this(activity, playlistRef, channelsRef, pairsRef, selector)

    constructor(
        found: Ref.ObjectRef<String?>,
        channel: Channel,
        activity: MainActivity,
        normalizedName: String,
        @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
    ) : this(found, channel, activity, normalizedName, 3)

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        when (selector) {
            0 -> registerFcmToken(fourth as String, second as String, third as String, first as SharedPreferences)
            2 -> collectCategoryPairs(first as MainActivity)?.let { (playlist, channels, pairs) ->
                (second as Ref.ObjectRef<Any?>).element = playlist
                (third as Ref.ObjectRef<Any?>).element = channels
                (fourth as Ref.ObjectRef<Any?>).element = pairs
            }
            else -> applyHealedUrl(fourth as String, third as MainActivity, second as Channel, (first as Ref.ObjectRef<String?>).element)
        }
    }
}

/**
 * Posts the token, mobile number and device id as a JSON body. The token is stored as
 * LAST_SENT_FCM_TOKEN only when a 200 response body contains a success status, so a failed send
 * leaves the stored value unchanged. Every error is swallowed, and the connection is always
 * disconnected.
 */
internal fun registerFcmToken(
    fcmToken: String,
    mobile: String,
    deviceId: String,
    prefs: SharedPreferences
) {
    var connection: HttpURLConnection? = null
    try {
        val url = URL("https://backend.example/api.php")
        connection = if (url.protocol.equals("https", ignoreCase = true)) url.openConnection() as HttpsURLConnection else url.openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.connectTimeout = 8000
        connection.readTimeout = 8000
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        connection.setRequestProperty("Accept", "application/json")
        connection.doOutput = true
        val payload = JSONObject().apply {
            put("action", "register_fcm_token")
            put("mobile", mobile)
            put("device_id", deviceId)
            put("fcm_token", fcmToken)
        }.toString()
        connection.outputStream.use { os ->
            os.write(payload.toByteArray(Charsets.UTF_8))
            os.flush()
        }
        if (connection.responseCode == 200) {
            val response = try { connection.inputStream.bufferedReader().use { it.readText() } } catch (_: Throwable) { "" }
            if (response.contains("\"status\":\"success\"")) {
                prefs.edit { putString("LAST_SENT_FCM_TOKEN", fcmToken) }
            }
        }
    } catch (_: Throwable) {
    } finally {
        try {
            connection?.disconnect()
        } catch (_: Throwable) {
        }
    }
}

internal fun reloadPlaylistOnChange(
    activity: MainActivity,
    oldPlaylistUrl: String,
    newPlaylistUrl: String,
    prefs: SharedPreferences
) {
    // Any running sync is cancelled and its retry count reset before the UI and session state are
    // refreshed.
    activity.syncRetryJob?.cancel(null)
    activity.syncRetryCount = 0
    MainScreenSetup.updateAppInfoText(activity)
    MainScreenSetup.setupScrollingNotice(activity)
    activity.scheduleNoticeTimer()
    RequestSigner.updateSessionState(activity)
    RequestSigner.showSyncedAccount(activity)
    if (activity.isPendingNotice) {
        activity.isPendingNotice = false
        activity.showMultiNotices()
    }
    // If the URL is unchanged and channels are already loaded, the loaded channels are simply
    // shown again. Otherwise the category cache and the cached category map are dropped before a fresh
    // load, so data from the old playlist is not reused.
    if (oldPlaylistUrl == newPlaylistUrl && AppData.allChannels.isNotEmpty()) {
        PlaylistUtils.displayLoadedChannels(activity)
    } else {
        activity.categoryCache.clear()
        prefs.edit { remove("CACHED_CATEGORY_MAP") }
        PlaylistUtils.loadPlaylist(activity, activity.playlistUrl)
    }
}

/**
 * Returns null when either category map or channel list is empty. Otherwise it returns the
 * playlist URL, every channel, and each filtered category with its channels, in filtered order.
 * Categories missing from the map are skipped.
 */
internal fun collectCategoryPairs(activity: MainActivity): Triple<String, List<Channel>, List<Pair<String, List<Channel>>>>? {
    if (AppData.categoryMap.isEmpty() || AppData.allChannels.isEmpty()) return null
    val capturedPlaylist = activity.playlistUrl
    val capturedAllChannels = ArrayList(AppData.allChannels)
    @Suppress("UNCHECKED_CAST") val categories = PlayerScreenHelper.getFilteredCategories(activity) as List<String>
    val capturedPairs = ArrayList<Pair<String, List<Channel>>>()
    for (category in categories) {
        AppData.categoryMap[category]?.let { categoryChannels ->
            capturedPairs.add(category to ArrayList(categoryChannels))
        }
    }
    return Triple(capturedPlaylist, capturedAllChannels, capturedPairs)
}

internal fun applyHealedUrl(
    normalizedName: String,
    activity: MainActivity,
    channel: Channel,
    healedUrl: String?
) {
    if (healedUrl != null) {
        // The old URL is kept as a backup unless it is already listed or excluded. The healed URL
        // is then removed from the backups, so the new primary does not also appear as its own
        // backup.
        if (!channel.backupUrls.contains(channel.url) && !PlaylistUtils.isLockedChannel(channel.name, channel.url)) {
            channel.backupUrls.add(channel.url)
        }
        channel.backupUrls.remove(healedUrl)
        channel.url = healedUrl
        channel.isOnline = true
        AppData.onlineChannelUrls.add(healedUrl)
        activity.deadUrls.remove(healedUrl)
        // An empty normalizedName adds no cache entry.
        if (normalizedName.isNotEmpty()) activity.autoTunedUrls[normalizedName] = healedUrl
        RequestSigner.recordAutoTune(activity, channel.name, healedUrl)
    } else {
        channel.isOnline = false
    }
}
