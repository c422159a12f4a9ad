/*
 * These private MainActivity extension helpers show status toasts, forward a saved crash log,
 * build the JSON body for a sync request, sign the user out and check whether the player has
 * buffered enough for background work to run. Several of them share the "AppPrefs" preferences:
 * the crash helper consumes keys that other code writes, buildSyncPayload reads the promo and
 * auto-tune values, and signOut clears every key. The readiness checks combine ExoPlayer's ready
 * state with rising buffer thresholds of 4, 6 and 8 seconds.
 */
package unnamed

import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.core.content.edit
import com.example.chitraiptv.AppData.INSTANCE as AppData
import com.example.chitraiptv.LoginActivity
import com.example.chitraiptv.MainActivity
import com.google.gson.Gson
import java.util.ArrayList
import java.util.HashMap
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * The small main-thread job that ChannelLoader, UpdateCheckTask and the screens launch; the selector
 * given at construction picks the helper below, in file order: 0 showSyncedToast,
 * 1 reportPendingCrash, 2 and 3 the update-check toasts, 4 refreshHeaderAndUi, 5 setSyncFlag,
 * 6 buildSyncPayload, 7 signOut, 8 autoTuneFromStart, 9 isPlaybackReady, 10 lockedChannelNames,
 * 12 hideLoadingOverlay, 13 showLoadFailure, 14 isNotReadyToPlay,
 * 15 currentTabListIfBuffered, and 16 and 17 restartPlaylistIfAlive (17 follows a cached category
 * map that could not be read, 16 one that held no channels; both reload from the network).
 * Selector 11 has no body. The result is the helper's value, Unit for the toasts and actions.
 */
class MainActivityCoroutine(
    private val activity: MainActivity,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val selector: Int
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? = when (selector) {
        0 -> activity.showSyncedToast()
        1 -> activity.reportPendingCrash()
        2 -> activity.showUpdateCheckFailedToast()
        3 -> activity.showUpdateCheckErrorToast()
        4 -> activity.refreshHeaderAndUi()
        5 -> activity.setSyncFlag()
        6 -> activity.buildSyncPayload()
        7 -> activity.signOut()
        8 -> activity.autoTuneFromStart()
        9 -> activity.isPlaybackReady()
        10 -> activity.lockedChannelNames()
        12 -> activity.hideLoadingOverlay()
        13 -> activity.showLoadFailure()
        14 -> activity.isNotReadyToPlay()
        15 -> activity.currentTabListIfBuffered()
        16, 17 -> activity.restartPlaylistIfAlive()
        else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
    }
}

private fun MainActivity.showSyncedToast() {
    Toast.makeText(this, "Synced!", 0).show()
}

private fun MainActivity.reportPendingCrash() {
    try {
        val prefs = getSharedPreferences("AppPrefs", 0)
        val log = prefs.getString("PENDING_CRASH_LOG", null)
        val channel = prefs.getString("PENDING_CRASH_CHANNEL", "")
        if (!log.isNullOrEmpty()) {
            // The keys are removed before sending, so a stored log is reported at most once. Any
            // throwable in this block is swallowed so the caller continues.
            prefs.edit { remove("PENDING_CRASH_LOG"); remove("PENDING_CRASH_CHANNEL") }
            sendCrashReport(this, "CRASH_REPORT", log, channel ?: "")
        }
    } catch (t: Throwable) {
    }
}

private fun MainActivity.showUpdateCheckFailedToast() {
    Toast.makeText(this, "Unable to check for updates right now.", 0).show()
}

private fun MainActivity.showUpdateCheckErrorToast() {
    Toast.makeText(this, "Update check failed. Please check your connection.", 0).show()
}

private fun MainActivity.refreshHeaderAndUi() {
    MainScreenSetup.refreshHeader(this)
    refreshUi()
}

private fun MainActivity.setSyncFlag() {
    MainActivity.setInitialSyncComplete(true)
}

private fun MainActivity.buildSyncPayload(): Pair<String, String> {
    val currentPositions = resumePositions
    val currentDeadUrls = deadUrls
    val currentAutoTuneMap = autoTunedUrls
    val prefs = getSharedPreferences("AppPrefs", 0)
    val pendingCode = prefs.getString("PENDING_PROMO_CODE", null)
        ?: prefs.getString("PROMO_CODE", null)
        ?: prefs.getString("USER_TOKEN", "")
        ?: ""
    val autoTuneCount = prefs.getInt("AUTO_TUNE_COUNT", 0)

    // The HashMap constructor copies the entries, so the meta keys added below never reach
    // AppData.customPlaylists itself.
    val existingCustom = HashMap<String, Any?>(AppData.customPlaylists)
    val gson = Gson()
    // Each cache is serialized to a JSON string under a reserved __META_ key inside custom_url.
    // Empty collections add no key, and an auto-tune count of 0 is likewise omitted.
    if (currentAutoTuneMap.isNotEmpty()) existingCustom["__META_AUTOTUNE_MAP__"] = gson.toJson(HashMap(currentAutoTuneMap))
    if (currentDeadUrls.isNotEmpty()) existingCustom["__META_DEAD_URLS__"] = gson.toJson(ArrayList(currentDeadUrls))
    if (currentPositions.isNotEmpty()) existingCustom["__META_VOD_POS__"] = gson.toJson(HashMap(currentPositions))
    if (autoTuneCount > 0) existingCustom["__META_AUTOTUNE_COUNT__"] = autoTuneCount.toString()

    // The AppData collections are copied into new ArrayLists, so the payload holds a snapshot
    // taken at this moment.
    val payload = mutableMapOf<String, Any?>(
        "action" to "sync_data",
        "mobile" to AppData.userMobile,
        "device_id" to deviceId,
        "device_model" to deviceModel,
        "app_version" to appVersion,
        "current_playlist_url" to playlistUrl,
        "current_playlist_name" to playlistName,
        "recent" to ArrayList(AppData.recentChannels),
        "favorite" to ArrayList(AppData.favoriteChannels),
        "custom_url" to gson.toJson(existingCustom),
        "online" to ArrayList(AppData.onlineChannelUrls)
    )
    // A non-empty code is sent twice, as both token and promo_code. The code is also returned
    // alongside the JSON.
    if (pendingCode.isNotEmpty()) {
        payload["token"] = pendingCode
        payload["promo_code"] = pendingCode
    }
    val json = gson.toJson(payload)
    return Pair(json, pendingCode)
}

private fun MainActivity.signOut() {
    val prefs = getSharedPreferences("AppPrefs", 0)
    // Clearing all of AppPrefs also removes the crash, promo and auto-tune keys. The static flag
    // is reset because it outlives this activity instance.
    prefs.edit { clear() }
    MainActivity.setInitialSyncComplete(false)
    Toast.makeText(this, "Signed Out Successfully", 0).show()
    val intent = Intent(this, LoginActivity::class.java)
    // These flags start LoginActivity in a fresh task and discard the back stack, so Back cannot
    // return to the signed-out screen.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    startActivity(intent)
    finish()
}

private fun MainActivity.autoTuneFromStart() {
    autoTuneNext()
}

/**
 * Playback state 3 is ExoPlayer's STATE_READY, and at least 4000 ms of media must already be
 * buffered.
 */
private fun MainActivity.isPlaybackReady(): Boolean =
    hasExoPlayer() && exoPlayer.playbackState == 3 && exoPlayer.totalBufferedDuration >= 4000L

private fun MainActivity.lockedChannelNames(): List<String> =
    AppData.allChannels.filter { it.isLocked || isLockedChannel(it.name, it.url) }.map { normalizeChannelName(it.name) }.toMutableList()

private fun MainActivity.hideLoadingOverlay() {
    playerLoadingOverlay.visibility = View.GONE
    Toast.makeText(this, "Failed to load playlist!", 0).show()
}

private fun MainActivity.showLoadFailure() {
    PlayerScreenHelper.hideOsdMessage(this)
    Toast.makeText(this, "Failed to load playlist!", 0).show()
}

private fun MainActivity.isNotReadyToPlay(): Boolean {
    // Ready means the first frame is drawn, the player is in STATE_READY, 6000 ms is buffered and no
    // auto-tune is running. A list that is still scrolling (scrollState not idle) also counts
    // as not ready.
    val exoReady = hasExoPlayer() && firstFrameRendered && exoPlayer.playbackState == 3 && exoPlayer.totalBufferedDuration >= 6000L && !isAutoTuning
    return !exoReady || (hasRecyclerView() && recyclerView.scrollState != 0)
}

private fun MainActivity.currentTabListIfBuffered(): List<Any> {
    // This check uses a stricter 8000 ms threshold. DASH or VOD sources, or a tuning run in
    // progress, give an empty list; otherwise the result is a copy of the current tab list.
    val isStreaming = hasExoPlayer() && firstFrameRendered && exoPlayer.playbackState == 3 && exoPlayer.totalBufferedDuration >= 8000L
    return if (isStreaming && !isDashStream(currentSource) && !isVodUrl(currentSource) && !isAutoTuning) ArrayList(AppData.currentTabList) else emptyList()
}

private fun MainActivity.restartPlaylistIfAlive() {
    // The playlist reloads only while MainScreenSetup reports the activity alive, and it reuses
    // the current list key.
    if (MainScreenSetup.isAlive(this)) startPlaylistLoad(playlistUrl)
}

// The shared playback and playlist statics, in the receiver form the helpers above call them.
private fun sendCrashReport(activity: MainActivity, type: String, details: String, channel: String) =
    RequestSigner.sendReport(activity, type, details, "", channel)

private fun isLockedChannel(name: String, url: String): Boolean = PlaylistUtils.isLockedChannel(name, url)

private fun MainActivity.normalizeChannelName(name: String): String = PlaybackControllerBase.normalizeChannelName(this, name)

private fun MainActivity.isDashStream(url: String): Boolean = PlaybackControllerBase.isDashStream(this, url)

private fun MainActivity.isVodUrl(url: String): Boolean = PlaybackControllerBase.isVodUrl(this, url)

private fun MainActivity.autoTuneNext() = PlaybackControllerBase.autoTuneNext(this)

private fun MainActivity.startPlaylistLoad(url: String) = PlaylistUtils.loadPlaylist(this, url)
