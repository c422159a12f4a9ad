/*
 * Fetches the user's account, notice and playlist data with one GET request, then stores it in
 * MainActivity fields, AppData and the "AppPrefs" SharedPreferences. The request carries the
 * mobile number, device details and app version both as encoded query parameters and as headers. A
 * 200 reply whose status is "success" saves package, expiry, notice settings and the server list,
 * picks a current playlist, waits for any notice-hiding job to finish, and then runs
 * AppBackgroundTask on the main dispatcher. Any other outcome either goes to showServerError
 * or ends in retrySync.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.util.Log
import com.example.chitraiptv.AppData.INSTANCE as AppData
import com.example.chitraiptv.DynamicServer
import com.example.chitraiptv.MainActivity
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Fetches account and playlist data from the remote API and stores it in the activity and SharedPreferences. */
class ApiDataFetcher(private val activity: MainActivity) : suspend (CoroutineScope) -> Any? {

    /** The form syncPlaylist launches it in: (activity, completion). */
    constructor(activity: MainActivity, @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?) : this(activity)

    override suspend fun invoke(scope: CoroutineScope): Any? {
        fetch()
        return Unit
    }

    suspend fun fetch() {
        // Starts true, so any path that never reaches a "success" status ends in retrySync: a
        // non-200 code, an unparsable body or a network exception.
        var hasError = true
        // Set only when the server's error message mentions blocking or a reached limit, and in
        // that case the final retry is skipped.
        var isBlockedError = false
        var connection: HttpURLConnection? = null

        try {
            delay(1200.toDuration(DurationUnit.MILLISECONDS))

            // Uri.encode keeps characters such as spaces or & in the values from breaking up the
            // query string.
            val apiUrl =
                "https://api.example/api.php?action=get_android_data" +
                        "&mobile=${Uri.encode(AppData.userMobile)}" +
                        "&device_id=${Uri.encode(activity.deviceId)}" +
                        "&device_model=${Uri.encode(activity.deviceModel)}" +
                        "&app_version=${Uri.encode(activity.appVersion)}"

            // Both branches return an HttpURLConnection. The check only picks the cast, and this
            // https URL always takes the first branch.
            connection = if (apiUrl.startsWith("https", ignoreCase = true)) {
                val httpsCon = URL(apiUrl).openConnection() as HttpsURLConnection
                httpsCon
            } else {
                URL(apiUrl).openConnection() as HttpURLConnection
            }

            connection.apply {
                requestMethod = "GET"
                // Both timeouts are in milliseconds, 10 seconds each. When one expires, the
                // exception is caught below and a retry follows.
                connectTimeout = 10000
                readTimeout = 10000
                setRequestProperty("Cache-Control", "no-cache")
                setRequestProperty("Connection", "close")
                setRequestProperty(
                    "User-Agent",
                    "MediaPlayer/${activity.appVersion} (Android; ExoPlayer)"
                )
                setRequestProperty("X-Client-App", "YOUR_API_KEY")
                setRequestProperty("X-App-Signature", "YOUR_API_KEY")
                setRequestProperty("X-User-Mobile", AppData.userMobile)
                setRequestProperty("X-Device-Id", activity.deviceId)
            }

            // Reading responseCode sends the request. Any code other than 200 skips all processing
            // and leaves hasError true.
            val responseCode = connection.responseCode
            if (responseCode == HttpURLConnection.HTTP_OK) {
                val responseBody = connection.inputStream.bufferedReader().use { it.readText() }
                // JSONObject throws on a body that is not JSON. The exception is caught below
                // while hasError is still true.
                val json = JSONObject(responseBody)

                if (json.optString("status") == "success") {
                    // Once the server reports success, later failures no longer trigger a retry
                    hasError = false
                    val prefs = activity.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                    // The old package is read before it is overwritten, so that both the old and
                    // the new package can be passed to AppBackgroundTask.
                    val oldPkg = prefs.getString("USER_PACKAGE_NAME", "Default") ?: "Default"
                    // The saved expiry, for the package notifications after the sync (StreamMonitorLambda 0).
                    val oldExpiry = prefs.getString("USER_EXPIRY_DATE", "") ?: ""

                    val newPkg = json.optString("package_name", "Default")
                    var newExp = json.optString("expiry_date", "Lifetime")
                    // An empty expiry and the text "null" are both stored as Lifetime.
                    if (newExp.isEmpty() || newExp == "null") {
                        newExp = "Lifetime"
                    }

                    activity.selectedCategory = newPkg
                    activity.planType = newExp

                    // The same two values are saved under two pairs of keys, one with the USER_
                    // prefix and one without.
                    prefs.edit().apply {
                        putString("USER_PACKAGE_NAME", newPkg)
                        putString("USER_EXPIRY_DATE", newExp)
                        putString("PACKAGE_NAME", newPkg)
                        putString("EXPIRY_DATE", newExp)
                        apply()
                    }

                    prefs.edit().apply {
                        // Each notice key is written only when its field is present, so a missing
                        // field keeps the previously stored value.
                        if (json.has("notice_text")) {
                            putString("NOTICE_TEXT", json.optString("notice_text", ""))
                        }
                        if (json.has("notice_status")) {
                            val status = json.optString("notice_status", "")
                            // Only "true" or "1" counts as enabled. For example, "yes" stores
                            // false.
                            putBoolean("NOTICE_STATUS", status == "true" || status == "1")
                        }
                        if (json.has("notices")) {
                            val noticesJson = json.optJSONArray("notices")
                            // If "notices" is present but is not an array, "[]" is stored.
                            putString("MULTI_NOTICES", noticesJson?.toString() ?: "[]")
                        }
                        apply()
                    }

                    // A missing or non-numeric value defaults to 30. The interval is clamped to
                    // 1–1440 minutes and the show time to 5–600 seconds, so 0 minutes becomes 1
                    // and 900 seconds becomes 600.
                    val noticeIntervalMinutes = json.optInt("notice_interval_minutes", 30)
                        .coerceIn(1, 1440)
                    val noticeShowSeconds = json.optInt("notice_show_seconds", 30)
                        .coerceIn(5, 600)
                    prefs.edit().apply {
                        putInt("NOTICE_INTERVAL_MINUTES", noticeIntervalMinutes)
                        putInt("NOTICE_SHOW_SECONDS", noticeShowSeconds)
                        apply()
                    }

                    val playlistsArray = json.optJSONArray("app_playlists")
                    // A missing or empty array leaves both AppData and dynamicServers as they
                    // were.
                    if (playlistsArray != null && playlistsArray.length() > 0) {
                        val playlistsJson = playlistsArray.toString()
                        AppData.setWebJsonData(playlistsJson)
                        // Clearing and refilling happen under a lock on the list itself, so other
                        // code that locks dynamicServers never sees it half rebuilt.
                        synchronized(activity.dynamicServers) {
                            activity.dynamicServers.clear()
                            for (i in 0 until playlistsArray.length()) {
                                val serverJson = playlistsArray.getJSONObject(i)
                                val name = serverJson.optString("name", "Unknown Server")
                                val url = serverJson.optString("url", "")
                                val type = serverJson.optString("type", "Main")
                                // Entries without a url are dropped, so three entries with one
                                // empty url give two servers.
                                if (url.isNotEmpty()) {
                                    activity.dynamicServers.add(DynamicServer(name, url, type))
                                }
                            }
                        }
                    }

                    // A playlist named by the server wins and is saved to prefs. Otherwise the
                    // first synced server is used only when no playlist URL is set yet, and that
                    // choice is not saved.
                    val playlistBeforeSync = activity.playlistUrl
                    val directPlaylist = json.optString("current_playlist_url", "")
                    if (directPlaylist.isNotEmpty()) {
                        activity.playlistUrl = directPlaylist
                        activity.playlistName = json.optString("current_playlist_name", "Main Server")
                        prefs.edit().apply {
                            putString("CURRENT_PLAYLIST_URL", activity.playlistUrl)
                            putString("CURRENT_PLAYLIST_NAME", activity.playlistName)
                            apply()
                        }
                    } else if (activity.dynamicServers.isNotEmpty() && activity.playlistUrl.isBlank()) {
                        activity.playlistUrl = activity.dynamicServers[0].url
                        activity.playlistName = activity.dynamicServers[0].name
                    }

                    // Polls every 500 ms until noticeHideJob is null or inactive, so
                    // AppBackgroundTask never starts while that job is running.
                    while (activity.noticeHideJob?.isActive == true) {
                        delay(500.toDuration(DurationUnit.MILLISECONDS))
                    }

                    withContext(Dispatchers.Main) {
                        reloadPlaylistOnChange(
                            activity,
                            oldPkg,
                            newPkg,
                            prefs
                        )
                        // Label 0 restarts the heartbeat after every sync; when reloadPlaylistOnChange only
                        // showed the loaded channels again, a playlist the sync switched to is re-read.
                        val restart = Ref.BooleanRef().apply { element = true }
                        val reload = Ref.BooleanRef().apply { element = oldPkg == newPkg && activity.playlistUrl != playlistBeforeSync }
                        StreamMonitorLambda(activity, oldPkg, oldExpiry, restart, reload, null, 0).invoke(this)
                    }
                } else {
                    val msg = json.optString("message", "API Error")
                    // The match ignores case. For example, "Device BLOCKED" sets the flag, which
                    // stops the retry.
                    isBlockedError = msg.contains("blocked", true) || msg.contains("limit reached", true)
                    withContext(Dispatchers.Main) {
                        showServerError(isBlockedError, activity, msg)
                    }
                }
            }
        } catch (e: Exception) {
            // Exceptions are only logged. Whether a retry happens depends on hasError, so a
            // failure after a success status does not retry.
            Log.e("MainActivity", "API Fetch Exception: ${e.message}")
        } finally {
            try {
                // Disconnect runs on every path, whether the request succeeded or threw.
                connection?.disconnect()
            } catch (e: Throwable) {
                // failures while closing the connection are ignored
            }
        }

        // This runs after finally, so the connection is already closed when retrySync is called.
        // retrySync may show a toast, so it runs on the main thread.
        withContext(Dispatchers.Main) {
        if (hasError && !isBlockedError) {
            activity.retrySync()
        }
        }
    }
}
