/*
 * Small reads of MainActivity's state used by the Kotlin jobs, the header refresh after a sync,
 * and the registration check of the stored login.
 */
package unnamed

import android.content.Context
import android.os.Looper
import android.os.PowerManager
import android.widget.Toast
import com.example.chitraiptv.AppData
import com.example.chitraiptv.Channel
import com.example.chitraiptv.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * Whether the player is playing. The player answers only on its own (main) thread, so the link
 * probes, which run on IO, ask there and wait for the answer.
 */
val MainActivity.isPlaying: Boolean
    get() = if (Looper.myLooper() == Looper.getMainLooper()) hasExoPlayer() && getExoPlayer().isPlaying
    else runBlocking(Dispatchers.Main) { hasExoPlayer() && getExoPlayer().isPlaying }

/** Header texts and the watermark again, after a sync brought new brand or settings. */
fun MainActivity.refreshUi() {
    applyBrandName()
    updateWatermark()
}

/** A copy of the full channel list, taken under its lock, to walk off the main thread. */
val MainActivity.channels: List<Channel>
    get() = synchronized(AppData.INSTANCE.allChannels) { ArrayList(AppData.INSTANCE.allChannels) }

/** Whether the screen is on; background probing runs only while it is off. */
fun MainActivity.isScreenAwake(): Boolean =
    (getSystemService(Context.POWER_SERVICE) as PowerManager?)?.isInteractive ?: true

/** Shown when a login saved offline has reached the backend. */
fun MainActivity.showRegisterSuccess() {
    Toast.makeText(this, "Synced!", Toast.LENGTH_SHORT).show()
}

/**
 * Sends register_user for the stored mobile (and pending promo as token) and tells whether the
 * backend accepted it. No stored mobile, a refusal or a network failure give false.
 */
suspend fun MainActivity.checkRegistration(): Boolean {
    val prefs = getSharedPreferences("AppPrefs", 0)
    val mobile = prefs.getString("USER_MOBILE", "").orEmpty()
    if (mobile.isEmpty()) {
        return false
    }
    val params = mutableMapOf("action" to "register_user", "mobile" to mobile)
    val promo = prefs.getString("PENDING_PROMO_CODE", "").orEmpty()
    if (promo.isNotEmpty()) {
        params["token"] = promo
    }
    return try {
        val response = ApiClient.instance.register(params)
        response.raw.isSuccessful() && response.body?.status == "success"
    } catch (e: Exception) {
        false
    }
}

/** Puts a reloaded channel list and its categories in place (ChannelTaskLambda's replace branch). */
fun MainActivity.applyChannels(list: List<Channel>, categories: Map<String, List<Channel>>) {
    ChannelTaskLambda(3, this, list, LinkedHashMap(categories)).run()
}
