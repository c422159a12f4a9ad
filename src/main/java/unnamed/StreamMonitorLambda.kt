/*
 * Runs one of four coroutine bodies, chosen by label. Label 0 refreshes the main screen after a
 * sync and posts package notifications. Label 1 posts a bug report as JSON. Label 2 records probed
 * playlist URLs, marks the channel online and may switch playback to a reachable fallback. Label 3
 * plays a found backup stream, or else another direct URL. create copies the four argument slots
 * into a new instance with the same label, and invoke runs create and then invokeSuspend, so each
 * run works on its own copy. Every branch reads and writes shared state on MainActivity and
 * AppData, and none suspends: each returns Unit directly.
 */
package unnamed

import android.content.SharedPreferences
import android.os.Build
import com.example.chitraiptv.AppData.INSTANCE as AppData
import com.example.chitraiptv.Channel
import com.example.chitraiptv.MainActivity
import com.example.chitraiptv.R
import java.io.OutputStream
import java.io.Serializable
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.util.ArrayList
import java.util.Date
import java.util.NoSuchElementException
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.HttpsURLConnection
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import com.google.gson.Gson

/**
 * label picks the branch in both create and invokeSuspend, and the four untyped slots mean
 * different things for each label, so a constructor must fill them in the order that branch reads
 * them.
 */
class StreamMonitorLambda private constructor(
    val label: Int,
    val activity: MainActivity,
    var firstArg: Any?,
    val secondArg: Any?,
    val thirdArg: Any?,
    val fourthArg: Any?,
    completion: Continuation<Any?>?
) : suspend (CoroutineScope) -> Any? {

    /**
     * Builds a label 3 instance. The slot order differs from the parameter order: detail goes to
     * secondArg, channel to thirdArg and urls to fourthArg.
     */
    constructor(
        backupUrl: String,
        activity: MainActivity,
        channel: Channel,
        urls: List<*>,
        detail: String,
        completion: Continuation<Any?>?
    ) : this(3, activity, backupUrl, detail, channel, urls, completion)

    /**
     * Builds a label 2 instance with firstArg null; create later fills firstArg with the coroutine
     * scope that branch 2 checks.
     */
    constructor(
        activity: MainActivity,
        urls: List<*>,
        candidates: ArrayList<*>,
        channel: Channel,
        completion: Continuation<Any?>?
    ) : this(2, activity, null, urls, candidates, channel, completion)

    /**
     * Used for labels 0 and 1, whose slot types are given only by the casts in create and
     * invokeSuspend.
     */
    constructor(
        activity: MainActivity,
        first: String,
        second: String,
        third: Serializable,
        fourth: Serializable,
        completion: Continuation<Any?>?,
        label: Int
    ) : this(label, activity, first, second, third, fourth, completion)

    /**
     * Each cast checks a slot's type, so a slot filled with the wrong type fails here with
     * ClassCastException before any work starts. The else branch handles label 3 and any other
     * label.
     */
    fun create(value: Any?, completion: Continuation<*>?): StreamMonitorLambda {
        return when (label) {
            0 -> {
                val packageLabel = firstArg as String
                val previousExpiry = secondArg as String
                val restartRef = thirdArg as Ref.BooleanRef
                val reloadRef = fourthArg as Ref.BooleanRef
                StreamMonitorLambda(0, activity, packageLabel, previousExpiry, restartRef, reloadRef, completion as Continuation<Any?>?)
            }

            1 -> {
                val channelName = firstArg as String
                val channelUrl = secondArg as String
                val errorType = thirdArg as String
                val errorDetails = fourthArg as String
                StreamMonitorLambda(1, activity, channelName, channelUrl, errorType, errorDetails, completion as Continuation<Any?>?)
            }

            2 -> {
                val urls = secondArg as List<Any?>
                val candidates = thirdArg as ArrayList<Any?>
                val channel = fourthArg as Channel
                val lambda = StreamMonitorLambda(
                    2,
                    activity,
                    null,
                    urls,
                    candidates,
                    channel,
                    completion as Continuation<Any?>?
                )
                // Only label 2 keeps the value handed to create; invokeSuspend reads it back as
                // the CoroutineScope whose isActive gates the whole branch.
                lambda.firstArg = value
                lambda
            }

            else -> {
                val backupUrl = firstArg as String
                val channel = thirdArg as Channel
                val urls = fourthArg as List<Any?>
                val detail = secondArg as String
                StreamMonitorLambda(3, activity, backupUrl, detail, channel, urls, completion as Continuation<Any?>?)
            }
        }
    }

    /**
     * Runs the fresh copy at once with a successful Unit result; since invokeSuspend never
     * suspends, its return value is always Unit.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? =
        create(scope, null).invokeSuspend(Result.success(Unit))

    fun invokeSuspend(result: Result<Any?>): Any? {
        when (label) {
            0 -> {
                val reloadRef = fourthArg as Ref.BooleanRef
                // Rethrows a failure result; invoke always passes success, so this only matters if
                // the body is resumed some other way.
                result.getOrThrow()
                val act = activity
                MainScreenSetup.updateAppInfoText(act)
                act.applyBrandName()
                act.updateWatermark()
                MainScreenSetup.refreshHeader(act)
                MainScreenSetup.setupScrollingNotice(act)
                act.scheduleNoticeTimer()
                RequestSigner.checkSubscription(act)
                val packageLabel = firstArg as String
                val previousExpiry = secondArg as String
                val packageName = act.selectedCategory
                val expiryText = act.planType
                var brand = ""
                try {
                    // An empty previous expiry means no earlier state is known, so none of the
                    // activated, renewed or expired notices is shown.
                    if (previousExpiry.length != 0) {
                        val date: Date? = RequestSigner.parseDate(expiryText)
                        val previousDate: Date? = RequestSigner.parseDate(previousExpiry)
                        var brandName: String =
                            try {
                                // The brand is the trimmed BRAND_NAME preference. A fallback brand
                                // is used when the preference is missing or blank, or when reading
                                // it throws.
                                act.getSharedPreferences("AppPrefs", 0).getString("BRAND_NAME", "")
                                    ?.let { StringHelper.trim(it).toString() } ?: ""
                            } catch (ignored: Throwable) {
                                "Orbit"
                            }
                        if (brandName.length == 0) {
                            brandName = "Orbit"
                        }
                        // A later expiry than before means activation or renewal; a past or missing one means expiry
                        if (date != null && (previousDate == null || date.time > previousDate.time)) {
                            val untilText = RequestSigner.formatDate(date)
                            // An unchanged expiry matches neither branch. For example, with no
                            // previous date and a parsed current date the title reads Activated,
                            // and with a current date later than the previous one it reads
                            // Renewed.
                            NotificationHelper.showNotification(
                                act,
                                if (previousDate == null) "\u2705 $brandName Package Activated" else "\uD83D\uDD04 $brandName Package Renewed",
                                "Your $packageName package is active until $untilText. Enjoy watching!",
                                1003,
                                null,
                                56
                            )
                        } else if (previousDate != null && (date == null || date.time <= System.currentTimeMillis())) {
                            // Reached when the expiry did not move later and either failed to
                            // parse or is already past. The message names packageLabel, the value
                            // passed in, not the current selectedCategory.
                            NotificationHelper.showNotification(
                                act,
                                "\u26A0\uFE0F $brandName Package Expired",
                                "Your $packageLabel package has expired. Please renew to keep watching.",
                                1003,
                                null,
                                56
                            )
                        }
                    }
                } catch (ignored: Throwable) {
                }
                val currentPackage = act.selectedCategory
                val currentExpiry = act.planType
                try {
                    val date: Date? = RequestSigner.parseDate(currentExpiry)
                    if (date != null) {
                        // Integer division truncates toward zero. Expiry 36 hours ahead gives
                        // (129600000 - 1) / 86400000 = 1, so the text is "tomorrow". Exactly 24
                        // hours ahead gives 0, "today". An expiry up to one day in the past also
                        // truncates to 0 and still reads "today".
                        val daysLeft =
                            ((date.time - System.currentTimeMillis() - 1L) / 86400000L).toInt()
                        // Remind at most every 12 hours during the last days before expiry
                        if (daysLeft >= 0 && daysLeft < 4) {
                            val sharedPreferences: SharedPreferences =
                                act.getSharedPreferences("AppPrefs", 0)
                            val lastReminder = sharedPreferences.getLong("LAST_RENEW_REMINDER_TIME", 0L)
                            val currentTimeMillis = System.currentTimeMillis()
                            // 43200000 ms is 12 hours. The time is stored before the notification
                            // is built, so a later failure still counts as a sent reminder.
                            if (currentTimeMillis - lastReminder >= 43200000L) {
                                val editor: SharedPreferences.Editor = sharedPreferences.edit()
                                editor.putLong("LAST_RENEW_REMINDER_TIME", currentTimeMillis)
                                editor.apply()
                                val whenText =
                                    if (daysLeft == 0) "today"
                                    else (if (daysLeft != 1) "in $daysLeft days" else "tomorrow")
                                // brand is reused here, so it ends up trimmed and non-empty, or it
                                // holds the fallback name.
                                try {
                                    val string =
                                        act.getSharedPreferences("AppPrefs", 0).getString(
                                            "BRAND_NAME",
                                            ""
                                        )
                                    val trimmed = string?.let { StringHelper.trim(it).toString() }
                                    if (trimmed != null) {
                                        brand = trimmed
                                    }
                                    if (brand.length == 0) {
                                        brand = "Orbit"
                                    }
                                } catch (ignored: Throwable) {
                                    brand = "Orbit"
                                }
                                NotificationHelper.showNotification(
                                    act,
                                    "\u23F0 ${if (brand.length == 0) "Orbit" else brand} Renew Reminder",
                                    "Your $currentPackage package expires $whenText (${RequestSigner.formatDate(date)}). Please renew to keep watching!",
                                    1003,
                                    null,
                                    56
                                )
                            }
                        }
                    }
                } catch (ignored: Throwable) {
                }
                // Runs even when the notification steps above threw, because their exceptions are
                // swallowed.
                RequestSigner.showSyncedAccount(act)
                // thirdArg is the restart flag, set by the caller, that decides whether the
                // background job is restarted.
                if ((thirdArg as Ref.BooleanRef).element) {
                    PlaylistUtils.restartBackgroundJob(act)
                }
                val data = AppData
                // The else-if below is the exact complement of this test, so exactly one path
                // runs. Loaded channels with no reload request are refreshed in place; otherwise a
                // periodic load starts.
                if (!data.allChannels.isEmpty() && !reloadRef.element) {
                    PlaylistUtils.markUnavailableChannels(act)
                    val allChannels = data.allChannels
                    for (channel in allChannels) {
                        val favoriteChannels = AppData.favoriteChannels
                        // The favorite flag is recomputed by matching URLs against
                        // favoriteChannels. online is only ever set to true here and never
                        // cleared.
                        channel.isFavorite =
                            favoriteChannels.any {
                                it.url == channel.url
                            }
                        if (AppData.onlineChannelUrls.contains(channel.url)) {
                            channel.isOnline = true
                        }
                    }
                    // Channels from every category are gathered into one list, so a channel filed
                    // under several categories is updated once per listing.
                    val categorizedChannels = ArrayList<Channel>()
                    for (channels in AppData.categoryMap.values) {
                        categorizedChannels.addAll(channels)
                    }
                    val items = categorizedChannels
                    val iterator = items.iterator()
                    while (iterator.hasNext()) {
                        val channel = iterator.next()
                        val favoriteChannels = AppData.favoriteChannels
                        channel.isFavorite =
                            favoriteChannels.any {
                                it.url == channel.url
                            }
                        if (AppData.onlineChannelUrls.contains(channel.url)) {
                            channel.isOnline = true
                        }
                    }
                    // Tabs are rebuilt only after both passes, so they see the updated favorite
                    // and online flags.
                    PlaylistUtils.rebuildTabs(act)
                } else if (reloadRef.element || data.allChannels.isEmpty()) {
                    PlaylistUtils.startPeriodicLoad(act)
                }
                // Called last on both paths, after the screen and channel state are updated.
                RequestSigner.finishSync(act)
                return Unit
            }
            1 -> {
                val act = activity
                result.getOrThrow()
                var lastError: Throwable? = null
                var connection: HttpURLConnection? = null
                val conn: HttpURLConnection
                try {
                    val url = URL("https://orbit-api.example/api.php")
                    // Both branches open the same connection; an https URL is only cast to
                    // HttpsURLConnection before being used as HttpURLConnection.
                    conn =
                        if (StringUtilsKt.equalsIgnoreCase(url.protocol, "https")) {
                            val opened: URLConnection = url.openConnection()
                            opened as HttpsURLConnection
                        } else {
                            val opened: URLConnection = url.openConnection()
                            opened as HttpURLConnection
                        }
                    conn.requestMethod = "POST"
                    // Connecting and reading each time out after 8 seconds.
                    conn.connectTimeout = 8000
                    conn.readTimeout = 8000
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    conn.setRequestProperty(
                        "X-App-Signature",
                        RequestSigner.sign(act)
                    )
                    conn.setRequestProperty(
                        "User-Agent",
                        "OrbitIPTV/${act.appVersion} (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"
                    )
                    conn.doOutput = true
                    // connection is set only once configuration succeeds, so the catch disconnects
                    // only a connection that was fully set up.
                    connection = conn
                    // The report carries the user, the device and the playback context.
                    // channel_url goes through cleanUrl, and error_details is passed to
                    // StringHelper.truncate with a limit of 1500.
                    val pairs =
                        arrayOf(
                            Pair("action", "bug_report"),
                            Pair("mobile", AppData.userMobile),
                            Pair("device_id", act.deviceId),
                            Pair("device_model", "${act.deviceModel} (SDK ${Build.VERSION.SDK_INT})"),
                            Pair("app_version", act.appVersion),
                            Pair("server_name", act.playlistName),
                            Pair("channel_name", firstArg as String),
                            Pair("channel_url", PlaybackControllerBase.cleanUrl(secondArg as String)),
                            Pair("error_type", thirdArg as String),
                            Pair(
                                "error_details",
                                StringHelper.truncate(
                                    1500,
                                    fourthArg as String
                                )
                            )
                        )
                    val report = pairs.toMap()
                    val outputStream: OutputStream = conn.outputStream
                    // use closes the stream even if encoding or writing throws.
                    outputStream.use {
                        val json = Gson().toJson(report)
                        val bytes = json.toByteArray(Charsets.UTF_8)
                        it.write(bytes)
                        it.flush()
                    }
                    // Reading the response code sends the request and waits for the status, which
                    // is then discarded.
                    conn.responseCode
                } catch (ignored: Throwable) {
                    if (connection != null) {
                        try {
                            connection.disconnect()
                        } catch (t: Throwable) {
                            lastError = t
                        }
                    }
                    return Unit
                }
                try {
                    conn.disconnect()
                } catch (t: Throwable) {
                    lastError = t
                }
                return Unit
            }
            2 -> {
                val scope = this.firstArg as CoroutineScope
                result.getOrThrow()
                // Nothing happens once the coroutine is cancelled or the activity is finishing or
                // destroyed.
                if (scope.isActive && !activity.isFinishing && !activity.isDestroyed) {
                    val act = activity
                    val urls = secondArg as List<String>
                    // The list is replaced under its own lock, so other threads that lock it see
                    // either the old or the new contents.
                    synchronized(act.failoverUrls) {
                        act.failoverUrls.clear()
                        act.failoverUrls.addAll(urls)
                    }
                    // First entry with a positive probe result, else the first candidate
                    var firstReachable: String? = null
                    // Picks the first URL whose probe result is positive, with a missing entry
                    // counting as -1. For example, urls [a, b] with stats {b: 350} gives b.
                    for (url in urls) {
                        firstReachable = url
                        val stat = activity.latencyByUrl[url]
                        if ((stat ?: -1L) > 0L) break
                        firstReachable = null
                    }
                    var chosen: String? = firstReachable
                    // With no positive result the first candidate is used; an empty candidate list
                    // throws NoSuchElementException.
                    if (chosen == null) {
                        val candidates = thirdArg as ArrayList<String>
                        if (candidates.isEmpty()) throw NoSuchElementException("List is empty.")
                        chosen = candidates[0]
                    }
                    // The first loop accepts any positive value, but only 1..8000 marks the
                    // channel online. A chosen URL with 9000 is kept but leaves the channel's
                    // online flag untouched.
                    val chosenStatValue = activity.latencyByUrl[chosen]
                    val chosenStat: Long = chosenStatValue ?: -1L
                    // Only probe results in the 1..8000 range count as reachable
                    if (1L <= chosenStat && chosenStat < 8001L) {
                        (fourthArg as Channel).isOnline = true
                        AppData.onlineChannelUrls.add(chosen)
                        // fastestMirrors is keyed by the channel's own URL and stores the chosen
                        // stream URL.
                        activity.fastestMirrors[(fourthArg as Channel).url] = chosen
                    }
                    // A snapshot taken under the lock lets the loop below read the tried URLs
                    // without holding the lock.
                    val tried = synchronized(activity.triedUrls) { activity.triedUrls.toSet() }
                    var fallback: String? = null
                    // The fallback is the first URL that is not the current source, whose probe
                    // result is 1..8000, and that has not been tried yet.
                    for (url in urls) {
                        if (url == activity.currentSource) continue
                        val stat: Long = activity.latencyByUrl[url] ?: -1L
                        if (1L <= stat && stat < 8001L && !tried.contains(url)) {
                            fallback = url
                            break
                        }
                    }
                    // With ExoPlayer's constants, 1 is STATE_IDLE. idle stays 1 if reading the
                    // player state throws.
                    var idle = 1
                    try {
                        if (activity.exoPlayer.playbackState != 1) {
                            idle = 0
                        }
                    } catch (ignored: Throwable) {
                    }
                    // Playback switches only when the current source is one of the candidates, a
                    // player exists, no frame is drawn yet, the player is not ready (3) and is idle,
                    // and the source does not look like radio or an mp3.
                    if (fallback != null &&
                        (thirdArg as ArrayList<String>).contains(activity.currentSource) &&
                        activity.hasExoPlayer()
                    ) {
                        val mainActivity = activity
                        if (!mainActivity.firstFrameRendered) {
                            if (mainActivity.exoPlayer.playbackState != 3 &&
                                idle != 0 &&
                                !StringHelper.contains(activity.currentSource, "radio", false) &&
                                !activity.currentSource.endsWith(".mp3")
                            ) {
                                // The fallback starts from position 0 with mode 6.
                                PlaybackControllerBase.playStreamWithResume(activity, fallback, 0L, 6)
                            }
                        }
                    }
                    // Overlays are hidden and the list reloaded whether or not playback switched.
                    PlaybackControllerBase.hideServerLists(activity)
                    val mainActivity = activity
                    PlaybackControllerBase.prefetchNearbyChannels(mainActivity, mainActivity.selectedChannelIndex)
                }
                return Unit
            }
            else -> {
                val urls = fourthArg as List<Any?>
                val channel = thirdArg as Channel
                val act = activity
                result.getOrThrow()
                val backupUrl = firstArg as String
                // An empty backup URL, or one equal to the current source, skips ahead to the
                // failure handling below.
                if (backupUrl.length > 0) {
                    val current = act.currentSource
                    val autoTunedUrls: ConcurrentHashMap<String, String> = act.autoTunedUrls
                    if (backupUrl != current) {
                        PlayerScreenHelper.showOsdMessage(act, "Found active backup stream!", true)
                        // The channel object itself now points at the backup stream.
                        channel.url = backupUrl
                        val normalizedName = PlaybackControllerBase.normalizeChannelName(act, channel.name)
                        // The name-to-URL mapping is remembered only for a non-empty normalized
                        // name, a non-VOD URL and an unlocked channel. The whole map is then saved
                        // as JSON under AUTO_TUNED_CHANNEL_MAP.
                        if (normalizedName.length > 0 && !PlaybackControllerBase.isVodUrl(act, backupUrl) && !channel.isLocked) {
                            autoTunedUrls[normalizedName] = backupUrl
                            val sharedPreferences = act.getSharedPreferences("AppPrefs", 0)
                            val editor = sharedPreferences.edit()
                            editor.putString(
                                "AUTO_TUNED_CHANNEL_MAP",
                                Gson().toJson(autoTunedUrls)
                            )
                            editor.apply()
                            RequestSigner.recordAutoTune(act, channel.name, backupUrl)
                        }
                        // The message is posted only when this channel is the one now playing.
                        if (act.currentChannel == channel) {
                            PlaybackControllerBase.markPlayingUrl(act, backupUrl)
                        }
                        // Playback resumes from the channel's saved position with mode 2. The
                        // return that follows skips the failure path.
                        PlaybackControllerBase.playStreamWithResume(
                            act,
                            backupUrl,
                            PlayerScreenHelper.getSavedPlaybackPosition(channel, act, backupUrl),
                            2
                        )
                        return Unit
                    }
                }
                // Nothing more happens when recordPlaybackFailure returns false.
                if (PlaybackControllerBase.recordPlaybackFailure(act)) {
                    // Prefer a stream other than the one currently playing
                    val iterator = urls.iterator()
                    var candidate: Any? = null
                    while (iterator.hasNext()) {
                        candidate = iterator.next()
                        if ((candidate as String?) != act.currentSource) break
                        candidate = null
                    }
                    var next = candidate as String?
                    if (next == null) {
                        next = if (urls.isEmpty()) null else urls[0] as String?
                    }
                    if (next != null) {
                        PlayerScreenHelper.showOsdMessage(act, "Trying direct stream...", true)
                        PlaybackControllerBase.playStreamWithResume(
                            act,
                            next,
                            PlayerScreenHelper.getSavedPlaybackPosition(channel, act, next),
                            2
                        )
                        return Unit
                    }
                    // Reached only when urls is empty. The server job is cancelled, the error
                    // notice is shown (visibility 0 = View.VISIBLE) and the loading overlay is
                    // hidden (8 = View.GONE).
                    PlaybackControllerBase.backupCheckJob?.cancel(null)
                    PlayerScreenHelper.showOsdMessage(act, "Server offline or buffering...", true)
                    act.playerErrorNotice.text = act.getString(R.string.stream_offline)
                    act.playerErrorNotice.visibility = 0
                    act.playerLoadingOverlay.visibility = 8
                    // secondArg, the detail string passed to the constructor, goes along with the
                    // wrapped channel.
                    RequestSigner.reportChannels(
                        act,
                        ActivityExtensions.asChannelList(channel),
                        secondArg as String
                    )
                    return Unit
                }
                return Unit
            }
        }
    }
}
