/*
 * Tries each of a channel's candidate stream URLs in the player and keeps the first one that
 * signals ready. It builds a deduplicated candidate list from the primary URL, the cache, the
 * backups and the favorites. For each candidate it prepares the player, then waits on a readiness
 * signal with a timeout. At the end it reorders the channel's URLs, updates the online, cache and
 * history state, and moves on to the next channel. Work stops, and no state changes, once the
 * activity's isAutoTuning flag turns false.
 */
package unnamed

import android.widget.TextView
import com.example.chitraiptv.AppData.INSTANCE as AppData
import com.example.chitraiptv.Channel
import com.example.chitraiptv.MainActivity
import com.example.chitraiptv.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlin.time.Duration.Companion.milliseconds

class ChannelTuner(
    private val activity: MainActivity,
    private val channel: Channel
) : suspend (CoroutineScope) -> Unit {

    /** The form PlaybackControllerBase.autoTuneNext launches, with the unused continuation last. */
    constructor(activity: MainActivity, channel: Channel, @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?) :
        this(activity, channel)

    override suspend fun invoke(scope: CoroutineScope) = invoke()

    suspend operator fun invoke() {
        val autoTunedChannels = activity.autoTunedChannels
        val deadUrls = activity.deadUrls
        val autoTunedUrls = activity.autoTunedUrls

        // The normalized name is the key for both autoTunedUrls and streamUrlsByName, so both
        // lookups depend on this exact form.
        val cleanName = PlaybackController.normalizeChannelName(activity, channel.name)
        val candidates = ArrayList<String>()
        // An empty primary URL is left out, so the list can end up empty; then the loop never runs
        // and the channel is marked offline.
        if (channel.url.isNotEmpty()) candidates.add(channel.url)
        val cachedUrl = autoTunedUrls[cleanName]
        // The cached URL goes to index 0, so it is tried first. For example, url A plus cached B
        // gives [B, A, backups...].
        if (!cachedUrl.isNullOrEmpty() && !candidates.contains(cachedUrl)) candidates.add(0, cachedUrl)
        for (backupUrl in channel.backupUrls) {
            if (backupUrl.isNotEmpty() && !candidates.contains(backupUrl)) candidates.add(backupUrl)
        }
        val streamUrls = activity.streamUrlsByName[cleanName]
        if (streamUrls != null) {
            for (streamUrl in streamUrls) {
                if (streamUrl.isNotEmpty() && !candidates.contains(streamUrl)) candidates.add(streamUrl)
            }
        }

        var workingUrl: String? = null

        for ((tryIndex, testUrl) in candidates.withIndex()) {
            // Checked before every attempt, so clearing the flag stops the scan between attempts.
            if (!activity.isAutoTuning) break
            val isDash = PlaybackController.isDashStream(activity, testUrl)

            // Index 0 is never announced as a backup or pre-checked.
            if (tryIndex > 0 && isDash) {
                PlayerScreenHelper.showOsdMessage(activity, "Testing MPD Backup $tryIndex for ${channel.name}...", true)
            }
            if (tryIndex > 0 && !isDash) {
                PlayerScreenHelper.showOsdMessage(activity, "Testing Backup Server $tryIndex for ${channel.name}...", true)
                // For a non-DASH backup, UrlTaskLambda mode 4 runs on the IO dispatcher first, and
                // the URL is skipped when it returns false.
                val isOnline = withContext(DispatcherHolder.io) {
                    UrlTaskLambda(4, activity, testUrl).invoke() as Boolean
                }
                if (!isOnline) continue
            }

            // Each attempt gets a fresh signal and listener, and the listener is removed after the
            // wait.
            val isReadySignal = DelayHelper.createSignal()

            val checkListener = PlayerListener(ready = isReadySignal)

            try {
                // The current media is stopped and cleared before the listener is attached and
                // testUrl is prepared from position 0.
                if (activity.hasExoPlayer()) {
                    activity.exoPlayer.stop()
                    activity.exoPlayer.clearMediaItems()
                    activity.exoPlayer.addListener(checkListener)
                }
                PlaybackController.preparePlayer(activity, testUrl, 0L)
            } catch (e: Throwable) {
                e.printStackTrace()
                // A failed preparation completes the signal with false, so the wait ends at once
                // instead of running to the timeout.
                isReadySignal.complete(false)
            }

            // DASH candidates get 12 s and others get 5.5 s; a timeout gives null, which becomes
            // false.
            val timeoutMillis = if (isDash) 12000L else 5500L
            val isPlaying = withContext(DispatcherHolder.io) {
                withTimeoutOrNull(timeoutMillis) {
                    isReadySignal.await()
                } ?: false
            }

            if (activity.hasExoPlayer()) {
                activity.exoPlayer.removeListener(checkListener)
            }

            if (isPlaying) {
                workingUrl = testUrl
                activity.playerView.findViewById<TextView>(R.id.osdChannelName)?.text = "Tuned: ${channel.name}"
                PlayerScreenHelper.showOsdMessage(activity, "Active stream found!", true)
                // The success message stays on screen for 1.2 s before the loop exits.
                delay(1200.milliseconds)
                break
            } else {
                // Failed URLs are added to deadUrls; a URL that later succeeds is removed
                // again further down.
                deadUrls.add(testUrl)
            }
        }

        if (activity.isAutoTuning) {
            if (workingUrl != null) {
                // The found URL becomes the primary, and the old primary moves into the backups.
                // For example, url A with backups [B, C] and found B becomes url B with backups
                // [C, A].
                if (channel.url != workingUrl) {
                    if (!channel.backupUrls.contains(channel.url)) channel.backupUrls.add(channel.url)
                    channel.backupUrls.remove(workingUrl)
                    channel.url = workingUrl
                }
                // Every other candidate, including cached and favorite URLs, is then appended to
                // the backups if it is missing.
                for (candidateUrl in candidates) {
                    if (candidateUrl != workingUrl && !channel.backupUrls.contains(candidateUrl)) channel.backupUrls.add(candidateUrl)
                }

                channel.isOnline = true
                autoTunedChannels.add(channel)
                AppData.onlineChannelUrls.add(workingUrl)
                deadUrls.remove(workingUrl)
                if (cleanName.isNotEmpty()) autoTunedUrls[cleanName] = workingUrl
            } else {
                channel.isOnline = false
                autoTunedChannels.add(channel)
                // The offline path removes only channel.url from onlineChannelUrls; autoTunedChannels
                // gets the channel in both cases.
                AppData.onlineChannelUrls.remove(channel.url)
            }
            // The index advances and the next tune starts only while loading is still active.
            activity.autoTuneIndex++
            PlaybackController.autoTuneNext(activity)
        }
    }
}
