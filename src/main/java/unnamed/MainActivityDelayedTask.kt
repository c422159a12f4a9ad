/*
 * Suspending helpers, started from MainActivity coroutines, mostly wait a fixed delay and then act
 * on the activity's state as it is at that moment, so they see anything that changed during the
 * wait, such as extra digits typed into channelNumberInput. The channel-number helpers read and
 * reset that shared input buffer, then pick a channel from an AppData list. The promo helper
 * POSTs signed JSON to the backend API after reading preferences on the main thread. The playlist
 * helpers copy shared collections before handing them to background work.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Toast
import com.example.chitraiptv.AppData.INSTANCE as AppData
import com.example.chitraiptv.MainActivity
import com.example.chitraiptv.R
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import unnamed.PlayerScreenHelper.hideOsdMessage
import unnamed.PlayerScreenHelper.closeChannelOverlay
import unnamed.PlayerScreenHelper.showOsdMessage
import com.google.gson.Gson

/**
 * The delayed job that MainActivity and PlayerScreenHelper launch; the selector given at
 * construction picks the helper below: 0 delayedChannelSelect, 1 delayedSyncCheck,
 * 2 hideControllerAfterSeekForward, 3 hideControllerAfterSeekBack, 4 hideSwipeIndicatorAfterDelay,
 * 5 channelNumberEntry, 6 restoreOverlayAfterDelay.
 */
class MainActivityDelayedTask(
    private val activity: MainActivity,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val selector: Int
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? = when (selector) {
        0 -> delayedChannelSelect(activity)
        1 -> delayedSyncCheck(activity)
        2 -> hideControllerAfterSeekForward(activity)
        3 -> hideControllerAfterSeekBack(activity)
        4 -> hideSwipeIndicatorAfterDelay(activity)
        5 -> channelNumberEntry(activity)
        6 -> restoreOverlayAfterDelay(activity)
        else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
    }
}

/**
 * Waits 1.8 s so more digits can arrive, then treats the buffer as a 1-based index into
 * AppData.allChannels; for example, input "12" gives index 11. Empty or non-numeric input becomes
 * 0 and so index -1, which always ends in the not-found branch. The buffer is cleared before the
 * lookup, so the next digit starts a new number.
 */
suspend fun delayedChannelSelect(activity: MainActivity) {
        kotlinx.coroutines.delay(1800)
        val num = activity.channelNumberInput.toIntOrNull() ?: 0
        activity.channelNumberInput = ""
        val targetIdx = num - 1
        // The bounds check and the read sit in one block that holds the list's monitor.
        val targetChannel = synchronized(AppData.allChannels) {
            if (targetIdx in 0 until AppData.allChannels.size) AppData.allChannels[targetIdx]
            else null
        }
        if (targetChannel != null) {
            PlaybackController.selectChannel(activity, targetChannel)
        } else {
            Toast.makeText(activity, "Channel $num not found!", Toast.LENGTH_SHORT).show()
            val playerView = activity.getPlayerView()
            // findViewById can return null, and then the popup hide is skipped.
            val popup = playerView.findViewById<View>(R.id.tvChannelPopup)
            popup?.let { PlaybackController.hideViewAnimated(activity, it, false) }
        }
    }

/**
 * After 5 s, a playlist sync runs only if the activity is still alive, no channels have loaded,
 * the network is available and no offline login is in progress; otherwise nothing happens.
 */
suspend fun delayedSyncCheck(activity: MainActivity) {
    kotlinx.coroutines.delay(5000)
    if (!activity.isFinishing && !activity.isDestroyed && AppData.allChannels.isEmpty() && activity.isNetworkAvailable()) {
        if (!activity.isOfflineLoginInProgress) activity.syncPlaylist()
    }
}

/**
 * Both controller helpers clear the OSD message and hide the player controls 1.5 s after they
 * start.
 */
suspend fun hideControllerAfterSeekForward(activity: MainActivity) {
    kotlinx.coroutines.delay(1500)
    hideOsdMessage(activity)
    activity.getPlayerView().hideController()
}

suspend fun hideControllerAfterSeekBack(activity: MainActivity) {
    kotlinx.coroutines.delay(1500)
    hideOsdMessage(activity)
    activity.getPlayerView().hideController()
}

suspend fun hideSwipeIndicatorAfterDelay(activity: MainActivity) {
    kotlinx.coroutines.delay(1500)
    activity.findViewById<View>(R.id.swipeIndicatorContainer)?.visibility = View.GONE
}

/**
 * Unlike delayedChannelSelect, this indexes AppData.currentTabList and checks the range 1..size
 * first. With 50 channels, input "51", "0" or a non-number shows "Invalid Channel" for 1.5 s
 * before it is hidden. A valid number selects the channel and shows its number and name.
 */
suspend fun channelNumberEntry(activity: MainActivity) {
    kotlinx.coroutines.delay(1300)
    val targetNumber = activity.channelNumberInput.toIntOrNull()
    activity.channelNumberInput = ""
    if (targetNumber != null && targetNumber > 0 && targetNumber <= AppData.currentTabList.size) {
        // getOrNull returns null if the list has shrunk since the range check, and then nothing is
        // shown.
        val targetChannel = AppData.currentTabList.getOrNull(targetNumber - 1)
        if (targetChannel != null) {
            PlaybackController.selectChannel(activity, targetChannel)
            showOsdMessage(activity, "CH $targetNumber: ${targetChannel.name}", false)
        }
    } else {
        showOsdMessage(activity, "Invalid Channel", false)
        kotlinx.coroutines.delay(1500)
        hideOsdMessage(activity)
    }
}

/**
 * Waits 5 s, then restores the overlay.
 */
suspend fun restoreOverlayAfterDelay(activity: MainActivity) {
    kotlinx.coroutines.delay(5000)
    closeChannelOverlay(activity)
}

/**
 * Tries finishAndRemoveTask first, falls back to finish if that throws, and ignores any failure of
 * the fallback.
 */
suspend fun finishAfterDelay(activity: Activity) {
    kotlinx.coroutines.delay(2500)
    try { activity.finishAndRemoveTask() }
    catch (_: Throwable) {
        try { activity.finish() }
        catch (_: Throwable) {}
    }
}

/**
 * Returns true only when a mobile number is set, the server answers 200 and the body is not blank;
 * any exception gives false. An empty pending code is still sent.
 */
suspend fun redeemPendingPromoCode(activity: MainActivity): Boolean {
    if (AppData.userMobile.isEmpty()) return false
    // Builds the JSON request body and returns it with the pending promo code
    val params = withContext(Dispatchers.Main) { 
        // The preferences and deviceId are read inside the main-dispatcher block, and only the
        // finished body and code leave it.
        val prefs = activity.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        val pendingCode = prefs.getString("PENDING_PROMO_CODE", "") ?: ""
        Pair(
            Gson().toJson(mapOf("action" to "redeem_promo_code", "mobile" to AppData.userMobile, "code" to pendingCode, "device_id" to activity.deviceId)),
            pendingCode
        )
    }

    var conn: HttpURLConnection? = null
    return try {
        val urlObj = URL("https://backend.example/api.php")
        // https URLs are cast to HttpsURLConnection; both branches yield the base type used below.
        conn = if (urlObj.protocol.equals("https", ignoreCase = true)) urlObj.openConnection() as HttpsURLConnection else urlObj.openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.connectTimeout = 8000
        conn.readTimeout = 8000
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        conn.setRequestProperty("Accept", "application/json")
        conn.setRequestProperty("X-App-Signature", RequestSigner.sign(activity))
        conn.setRequestProperty("User-Agent", "StreamPlayer/" + activity.getAppVersion() + " (Android " + android.os.Build.VERSION.RELEASE + "; " + android.os.Build.MODEL + ")")
        conn.doOutput = true

        conn.outputStream.use { os ->
            os.write(params.first.toByteArray(Charsets.UTF_8))
            os.flush()
        }
        // Only a 200 counts; any other code returns false and leaves the stored code in place.
        if (conn.responseCode == 200) {
            val response = conn.inputStream.bufferedReader().use { it.readText() }
            // The stored code is removed as soon as a 200 arrives and a code was read. So a 200
            // with a blank body still clears it while returning false.
            if (params.second.isNotEmpty()) {
                activity.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).edit().remove("PENDING_PROMO_CODE").apply()
            }
            response.trim().isNotEmpty()
        } else false
    } catch (e: Throwable) { e.printStackTrace(); false } finally { try { conn?.disconnect() } catch (_: Throwable) {} }
}

/**
 * Copies the shared collections into new ones and reads the auto-tune count on the calling thread,
 * then runs postSyncData on the IO dispatcher with those copies. Later additions or removals in
 * the originals do not reach the task.
 */
suspend fun syncBackgroundData(activity: MainActivity) {
    val recent = ArrayList(AppData.recentChannels)
    val favorites = ArrayList(AppData.favoriteChannels)
    val custom = HashMap(AppData.customPlaylists)
    val onlineUrls = ArrayList(AppData.onlineChannelUrls)
    val autoTuneMap = HashMap(activity.autoTunedUrls)
    val deadUrls = ArrayList(activity.deadUrls)
    val vodPositions = HashMap(activity.resumePositions)
    val autoTuneCount = activity.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).getInt("AUTO_TUNE_COUNT", 0)
    
    withContext(Dispatchers.IO) {
        PlaylistUtils.postSyncData(autoTuneMap, custom, deadUrls, vodPositions, autoTuneCount, activity, recent, favorites, onlineUrls)
    }
}

/**
 * Waits 5 s, then fetches all playlists whether or not some are already loaded.
 */
suspend fun fetchPlaylistsAfterDelay(activity: MainActivity) {
    kotlinx.coroutines.delay(5000)
    PlaylistUtils.fetchAllPlaylists(activity)
}
