/*
 * Static helpers of MainActivity merged into one holder: Kotlin runtime checks, the
 * X-App-Signature value of backend calls, the fire-and-forget reports
 * (bug_report, dead_channel_report, save_healed_channel) and the user-data sync they trigger, the
 * expiry date format, and the session steps that follow an account sync. Reports and syncs run in
 * the activity's lifecycleScope; the requests themselves are made by StreamMonitorLambda (label 1),
 * ChannelTaskLambda (case 1), reportHealedChannel and PlaylistUtils.postSyncData.
 */
package unnamed

import android.content.Context
import android.provider.Settings
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.example.chitraiptv.AppData.INSTANCE as AppData
import com.example.chitraiptv.Channel
import com.example.chitraiptv.MainActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.Intrinsics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.google.gson.Gson

object RequestSigner {
    /** The app key the backend knows this client by; ApiDataFetcher sends it under the same header. */
    private const val APP_KEY = "YOUR_API_KEY"

    @JvmStatic
    fun throwUninitialized(propertyName: String) = Intrinsics.throwUninitializedPropertyAccessException(propertyName)

    @JvmStatic
    fun areEqual(first: Any?, second: Any?): Boolean = Intrinsics.areEqual(first, second)

    /** The last value of start..end stepping by step (kotlin's getProgressionLastElement). */
    @JvmStatic
    fun progressionLastElement(start: Int, end: Int, step: Int): Int = IntProgression.fromClosedRange(start, end, step).last

    /** The boxed Java class of the referenced class (KClass.javaObjectType). */
    @JvmStatic
    fun javaObjectTypeOf(reference: JavaClassReference): Class<*> = reference.containedClass().kotlin.javaObjectType

    /** CoroutineContext.Element's own get: the element when the key is its key, else null. */
    @JvmStatic
    fun getElement(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext.Element? =
        if (element.key == key) element else null

    /** CoroutineContext.Element's own minusKey: empty when the key is its key, else the element. */
    @JvmStatic
    fun minusElementKey(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext =
        if (element.key == key) EmptyCoroutineContext else element

    /** element + context: an element of context with the same key replaces element. */
    @JvmStatic
    fun plusContext(context: CoroutineContext, element: CoroutineContext.Element): CoroutineContext =
        if (context[element.key] != null) context else context + element

    /** Value of the X-App-Signature header on backend calls. */
    @JvmStatic
    fun sign(activity: MainActivity): String = APP_KEY

    /**
     * Posts a bug_report in the background with the channel's name (by default the current
     * channel's), the given stream URL, the error type and its details. Nothing is awaited or shown.
     */
    @JvmStatic
    @JvmOverloads
    fun sendReport(activity: MainActivity, errorType: String, details: String, url: String,
                   channelName: String = activity.currentChannel?.name ?: "") {
        activity.lifecycleScope.launch(Dispatchers.IO) {
            StreamMonitorLambda(activity, channelName, url, errorType, details, null, 1).invoke(this)
        }
    }

    /**
     * A start that failed may not have reached the point where onCreate reads the mobile and the
     * device id: they are read here the same way (ANDROID_ID, else the saved DEVICE_UUID).
     */
    @JvmStatic
    fun reportStartupError(activity: MainActivity, errorType: String, details: String, url: String) {
        val prefs = activity.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        AppData.setUserMobile(prefs.getString("USER_MOBILE", "").orEmpty())
        if (activity.deviceId.isEmpty()) activity.deviceId = Settings.Secure.getString(activity.contentResolver, "android_id")
            ?.takeUnless { it.isEmpty() || it.equals("null", true) } ?: prefs.getString("DEVICE_UUID", "").orEmpty()
        sendReport(activity, errorType, details, url)
    }

    /** Posts a dead_channel_report for the channels, with the reason, in the background. */
    @JvmStatic
    fun reportChannels(activity: MainActivity, channels: List<Channel>, reason: String) {
        val copy = ArrayList(channels)
        activity.lifecycleScope.launch(Dispatchers.IO) { ChannelTaskLambda(1, copy, activity, reason).run() }
    }

    /**
     * A channel now plays from a healed URL: the auto-tune map, online and dead sets are saved,
     * AUTO_TUNE_COUNT (sent with the next sync) goes up by one, and save_healed_channel is posted.
     */
    @JvmStatic
    fun recordAutoTune(activity: MainActivity, channelName: String, url: String) {
        val prefs = activity.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        prefs.edit()
            .putString("AUTO_TUNED_CHANNEL_MAP", Gson().toJson(activity.autoTunedUrls))
            .putString("ONLINE_CHANNELS", Gson().toJson(AppData.onlineChannelUrls))
            .putString("DEAD_CHANNELS", Gson().toJson(activity.deadUrls))
            .putInt("AUTO_TUNE_COUNT", prefs.getInt("AUTO_TUNE_COUNT", 0) + 1)
            .apply()
        activity.lifecycleScope.launch(Dispatchers.IO) { reportHealedChannel(activity, channelName, url) }
    }

    /** Uploads the user's lists and caches (sync_data) in the background. */
    @JvmStatic
    fun uploadUserData(activity: MainActivity) {
        activity.lifecycleScope.launch { syncBackgroundData(activity) }
    }

    /** An expiry as sent by the server ("yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"); blank or Lifetime is null. */
    @JvmStatic
    fun parseDate(text: String?): Date? {
        if (text.isNullOrBlank() || text.trim().equals("Lifetime", ignoreCase = true)) return null
        for (pattern in arrayOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")) {
            try {
                return SimpleDateFormat(pattern, Locale.US).parse(text.trim())
            } catch (ignored: Throwable) {
            }
        }
        return null
    }

    @JvmStatic
    fun formatDate(date: Date): String = SimpleDateFormat("dd MMM, yyyy", Locale.US).format(date)

    /** The account sync has reached the app: intents that wait for it may now show their notice. */
    @JvmStatic
    fun checkSubscription(activity: MainActivity) = MainActivity.setInitialSyncComplete(true)

    @JvmStatic
    fun updateSessionState(activity: MainActivity) = checkSubscription(activity)

    /** Shows the synced package in the header, brand and watermark. */
    @JvmStatic
    fun showSyncedAccount(activity: MainActivity) {
        if (!MainScreenSetup.isAlive(activity)) return
        MainScreenSetup.refreshHeader(activity)
        activity.applyBrandName()
        // applyBrandName puts its "Loading updates" line into the notice bar; the synced notice goes back.
        MainScreenSetup.prepareNoticeBar(activity)
        activity.updateWatermark()
    }

    /** Last step after a sync: the sync is complete, and a notice that waited for it is shown. */
    @JvmStatic
    fun finishSync(activity: MainActivity) {
        MainActivity.setInitialSyncComplete(true)
        if (activity.isPendingNotice) {
            activity.isPendingNotice = false
            activity.showMultiNotices()
        }
    }

    @JvmStatic
    fun setLoading(activity: MainActivity, loading: Boolean) {
        activity.playerLoadingOverlay?.visibility = if (loading) View.VISIBLE else View.GONE
    }
}
