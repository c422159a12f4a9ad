/*
 * Periodically probes each eligible channel in the activity's list, one at a time, to keep its
 * online flag current. After an 18-second start delay, each pass reads the list on the main
 * thread, skips locked and excluded entries, and measures each stream's latency. A failing stream
 * starts a search through its backup and favorite URLs. Results and status changes go to
 * main-thread tasks, and passes are 90 seconds apart.
 */
package unnamed

import com.example.chitraiptv.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Background task to periodically check stream health
 */
suspend fun CoroutineScope.checkChannelHealth(activity: MainActivity) {
    // Initial delay before the first check
    delay(18.toDuration(DurationUnit.SECONDS))
    while (true) {
        try {
            if (!isActive) break
            val channels = withContext(Dispatchers.Main) { activity.channels }
            // An empty list is checked again after 10 seconds instead of the full 90.
            if (channels.isEmpty()) { delay(10.toDuration(DurationUnit.SECONDS)); continue }
            for (channel in channels) {
                if (!isActive) break
                if (channel.isLocked) continue
                if (PlaylistUtils.isLockedChannel(channel.name, channel.url)) continue
                if (channel.url.contains("streamhost.example", true)) continue
                // An awake screen abandons the rest of the pass, so probing only continues while
                // the screen is off.
                if (withContext(Dispatchers.Main) { activity.isScreenAwake() }) { delay(8.toDuration(DurationUnit.SECONDS)); break }
                val url = channel.url
                // VOD and DASH URLs are not probed; they are simply marked online.
                if (PlaybackController.isVodUrl(activity, url) || PlaybackController.isDashStream(activity, url)) {
                    if (!channel.isOnline) { channel.isOnline = true; withContext(Dispatchers.Main, SuspendTask(activity, channel, null, 5)) }
                    continue
                }
                val latencyMs = PlaybackController.measureLatency(activity, url, 4000)
                val wasOnline = channel.isOnline
                // Only 1 to 8000 ms counts as reachable, so a result of 0 or 9000 goes to the
                // backup search.
                if (latencyMs in 1L..8000L) {
                    channel.isOnline = true
                    activity.deadUrls.remove(url)
                } else {
                    val found = Ref.ObjectRef<String?>()
                    val normalizedName = PlaybackController.normalizeChannelName(activity, channel.name)
                    // The channel's own backups come first, followed by favorites under the same
                    // normalized name that differ from the current URL, aren't already listed and
                    // aren't locked.
                    val backups = java.util.ArrayList<String>()
                    backups.addAll(channel.backupUrls)
                    activity.streamUrlsByName[normalizedName]?.forEach { streamUrl ->
                        if (!RequestSigner.areEqual(streamUrl, channel.url) && !backups.contains(streamUrl) && !PlaylistUtils.isLockedChannel(channel.name, streamUrl)) backups.add(streamUrl)
                    }
                    for (backupUrl in backups) {
                        if (!isActive) break
                        val backupLatencyMs = PlaybackController.measureLatency(activity, backupUrl, 4000)
                        // The first reachable candidate wins, and found stays null if none answer.
                        if (backupLatencyMs in 1L..8000L) { found.element = backupUrl; break }
                    }
                    withContext(Dispatchers.Main, AppBackgroundTask(found, channel, activity, normalizedName, null))
                }
                // This main-thread task runs only when the online flag changed during this probe.
                if (wasOnline != channel.isOnline) withContext(Dispatchers.Main, SuspendTask(activity, channel, null, 5))
                // An eight-second wait between channels spreads the probes out.
                delay(8.toDuration(DurationUnit.SECONDS))
            }
        } catch (e: Throwable) {
            // Any failure waits for the next cycle
        }
        delay(90.toDuration(DurationUnit.SECONDS))
    }
}
