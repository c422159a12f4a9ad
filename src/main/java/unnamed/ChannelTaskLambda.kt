/*
 * Runs one of four unrelated channel tasks chosen by caseIndex. It casts the three untyped
 * constructor arguments to the types that branch expects, so passing them in the wrong order fails
 * with a ClassCastException inside run(). The dead-channel branch posts a JSON report and ignores
 * every error. The probe branch appends to a list owned by the caller. The default branch replaces
 * the shared AppData collections, rebuilds the UI, and stops playback if the current channel is
 * now locked.
 */
package unnamed

import android.os.Build
import com.example.chitraiptv.AppData.INSTANCE as AppData
import com.example.chitraiptv.Channel
import com.example.chitraiptv.MainActivity
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import com.google.gson.Gson

/**
 * Any caseIndex other than 1 or 2 falls into the channel-replacement branch.
 */
class ChannelTaskLambda(val caseIndex: Int, val input: Any?, val payload: Any?, val extra: Any?) {
    fun run(): Any? = when(caseIndex) {
        // Reports dead channels to the server
        1 -> { val channels=input as ArrayList<Channel>;val activity=payload as MainActivity;val reason=extra as String
            var conn: HttpURLConnection? = null
            // Both timeouts are 8000 ms, so a silent server cannot hold the caller indefinitely;
            // conn is assigned only after setup so the finally block can disconnect it.
            try { val url=URL("https://api.streambox.example/api.php"); val opened=if(url.protocol.equals("https",true)) url.openConnection() as HttpsURLConnection else url.openConnection() as HttpURLConnection; opened.requestMethod="POST"; opened.connectTimeout=8000; opened.readTimeout=8000; opened.setRequestProperty("Content-Type", "application/json; charset=utf-8"); opened.setRequestProperty("X-App-Signature", RequestSigner.sign(activity)); opened.setRequestProperty("User-Agent", "StreamBoxIPTV/${activity.getAppVersion()} (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"); opened.doOutput=true;conn=opened
                // Every report entry shares the same playlist name and reason, and only the URL is
                // passed through cleanUrl; an empty channel list still sends an empty
                // dead_channels array.
                val deadChannelsList = channels.map { mapOf("name" to it.name, "url" to PlaybackControllerBase.cleanUrl(it.url), "server" to activity.playlistName, "reason" to reason) }
                val report = mapOf("action" to "dead_channel_report","mobile" to AppData.userMobile, "device_id" to activity.deviceId,"device_model" to activity.deviceModel,"app_version" to activity.getAppVersion(),"server_name" to activity.playlistName,"dead_channels" to deadChannelsList)
                // use closes the stream even when encoding or writing throws.
                opened.outputStream.use { outStream -> val bytes = Gson().toJson(report).toByteArray(Charsets.UTF_8); outStream.write(bytes); outStream.flush() }
                // Reading responseCode makes the request complete; the code itself is discarded.
                opened.responseCode
            } catch (ignored: Throwable) {
                // Best-effort report; errors are ignored
            } finally {
                conn?.let {
                    try { it.disconnect() } catch (ignored: Throwable) {}
                }
            }
            Unit }
        // Collects the candidate URLs of a channel
        2 -> { val channel = input as Channel; val urlsToProbe = payload as ArrayList<String>; val activity = extra as MainActivity
            // The resulting order is primary URL, then backups, then favorites; contains keeps
            // each backup or favorite once and skips locked name/URL pairs, while the primary URL
            // is added only when non-empty.
            if (channel.url.isNotEmpty()) urlsToProbe.add(channel.url); channel.backupUrls.forEach { backupUrl -> if(!urlsToProbe.contains(backupUrl) && !PlaylistUtils.isLockedChannel(channel.name, backupUrl)) urlsToProbe.add(backupUrl) }
            val normalized = PlaybackControllerBase.normalizeChannelName(activity, channel.name)
            // Favorites are looked up by normalized name; when no entry exists nothing is added
            // and this branch returns null rather than Unit.
            activity.streamUrlsByName[normalized]?.forEach { streamUrl -> if(!urlsToProbe.contains(streamUrl) && !PlaylistUtils.isLockedChannel(channel.name, streamUrl)) urlsToProbe.add(streamUrl) } }
        // Replaces channels and categories, then re-checks the current channel
        else -> { val activity = input as MainActivity;val channels=payload as List<Channel>;val categories=extra as LinkedHashMap<String,List<Channel>>
            // Each collection is cleared and refilled inside its own lock, so readers
            // synchronizing on it never see a half-filled list.
            synchronized(AppData.allChannels) { AppData.allChannels.clear(); AppData.allChannels.addAll(channels) }
            // Category keys enter categoryNames in the LinkedHashMap's insertion order, and
            // each list is copied into a fresh mutable list.
            synchronized(AppData.categoryMap) { AppData.categoryMap.clear(); activity.categoryNames.clear(); categories.forEach { (category, categoryChannels) -> AppData.categoryMap[category]=categoryChannels.toMutableList(); activity.categoryNames.add(category) } }
            // Tabs are rebuilt only after both collections hold the new data.
            PlaylistUtils.rebuildTabs(activity); PlaylistUtils.launchChannelRefresh(activity)
            activity.currentChannel?.let { cur -> 
                val normalized = PlaybackControllerBase.normalizeChannelName(activity, cur.name)
                // The match is by normalized name because the refreshed list holds new Channel
                // objects; with duplicates the first one wins.
                val fresh = AppData.allChannels.firstOrNull { PlaybackControllerBase.normalizeChannelName(activity, it.name) == normalized }
                // The initialization check keeps exoPlayer from being touched before it exists;
                // the locked dialog appears either way.
                if (fresh != null && (fresh.isLocked || PlaylistUtils.isLockedChannel(fresh.name, fresh.url))) { if (activity.hasExoPlayer()) activity.exoPlayer.stop(); PlaybackControllerBase.showLockedDialog(activity) }
            } } }
}
