/*
 * The playlist side of MainActivity: the locked-channel test, M3U download and parsing into the
 * channel lists, healed-URL and dead-URL marking, the category tabs, the cross-server index that
 * failover reads (streamUrlsByName, playlistByStreamUrl), the sync_data upload, and the launchers of the
 * background jobs (playlist load and refresh, periodic reload, heartbeat, category cache, health
 * check). Each launcher cancels its previous job and runs in the activity's lifecycleScope, so
 * closing the activity ends them. Java callers reach every member as a static.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.example.chitraiptv.AppData.INSTANCE as AppData
import com.example.chitraiptv.Channel
import com.example.chitraiptv.DynamicServer
import com.example.chitraiptv.MainActivity
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object PlaylistUtils {
    private const val LOCK_MARKER = "\ud83d\udd12"
    /** The same marker read as Latin-1 text, as normalizeChannelName also strips it. */
    private const val LOCK_MARKER_MOJIBAKE = "\u00f0\u0178\u201d\u2019"
    private val attributeRegex = Regex("([A-Za-z0-9_-]+)=\"([^\"]*)\"")

    @Volatile private var loadJob: Job? = null
    @Volatile private var periodicJob: Job? = null
    @Volatile private var heartbeatJob: Job? = null
    @Volatile private var categoryJob: Job? = null
    @Volatile private var healthJob: Job? = null
    private var tabListener: TabLayout.OnTabSelectedListener? = null

    /**
     * A channel is locked when its name carries the lock marker or its URL is a locked stream
     * (locked=1 or locked.m3u8, any case); measureLatency gives such URLs -1.
     */
    @JvmStatic
    fun isLockedChannel(name: String?, url: String?): Boolean {
        val n = name.orEmpty()
        val u = url.orEmpty()
        return n.contains(LOCK_MARKER) || n.contains(LOCK_MARKER_MOJIBAKE) ||
            u.contains("locked=1", ignoreCase = true) || u.contains("locked.m3u8", ignoreCase = true)
    }

    /**
     * Downloads the M3U at url (null: the activity's playlist) and adds its channels to out, each
     * under its group-title in groups, in playlist order. A second entry with the same name becomes
     * a backup URL of the first and is also listed in duplicates. KODIPROP license lines and
     * EXTVLCOPT / "|Header=value" request headers are folded into the stored URL as the drmScheme,
     * drmLicense and app_header_ parameters that PlaybackControllerBase.buildMediaSource reads and
     * cleanUrl strips. A channel with a deleted URL is left out, every entry of its name with it, and
     * edited names are applied. defaultsMask is not read. A failed
     * download throws.
     */
    @JvmStatic
    suspend fun parseM3uPlaylist(
        activity: MainActivity,
        url: String?,
        out: MutableList<Channel>,
        groups: Map<String, List<Channel>>,
        duplicates: Map<String, List<Channel>>,
        defaultsMask: Int = 0
    ) {
        val text = withContext(Dispatchers.IO) { readPlaylist(activity, url ?: activity.playlistUrl) }
        @Suppress("UNCHECKED_CAST") val groupLists = groups as MutableMap<String, MutableList<Channel>>
        @Suppress("UNCHECKED_CAST") val duplicateLists = duplicates as MutableMap<String, MutableList<Channel>>
        val byName = HashMap<String, Channel>()
        val deletedNames = HashSet<String>()
        out.forEach { byName[it.name.trim().lowercase()] = it }
        var name: String? = null
        var logo = ""
        var group = ""
        var drmScheme: String? = null
        var drmLicense: String? = null
        val headers = LinkedHashMap<String, String>()
        for (raw in text.lineSequence()) {
            val line = raw.trim()
            when {
                line.isEmpty() -> continue
                line.startsWith("#EXTINF", ignoreCase = true) -> {
                    val attributes = attributeRegex.findAll(line).associate { it.groupValues[1].lowercase() to it.groupValues[2] }
                    logo = attributes["tvg-logo"].orEmpty()
                    group = attributes["group-title"].orEmpty()
                    var quoted = false
                    var cut = -1
                    for ((i, c) in line.withIndex()) {
                        if (c == '"') quoted = !quoted else if (c == ',' && !quoted) { cut = i; break }
                    }
                    name = if (cut >= 0) line.substring(cut + 1).trim() else ""
                }
                line.startsWith("#KODIPROP:", ignoreCase = true) -> {
                    val key = line.substring(10).substringBefore('=').trim().lowercase()
                    val value = line.substringAfter('=', "").trim()
                    if (key.endsWith("license_type")) {
                        drmScheme = if (value.contains("widevine", true)) "widevine" else if (value.contains("clearkey", true)) "clearkey" else value
                    } else if (key.endsWith("license_key")) {
                        drmLicense = value
                    }
                }
                line.startsWith("#EXTVLCOPT:", ignoreCase = true) -> {
                    val key = line.substring(11).substringBefore('=').trim().lowercase()
                    val value = line.substringAfter('=', "").trim()
                    when (key) {
                        "http-user-agent" -> headers["User-Agent"] = value
                        "http-referrer", "http-referer" -> headers["Referer"] = value
                        "http-origin" -> headers["Origin"] = value
                    }
                }
                line.startsWith("#") -> continue
                else -> {
                    var streamUrl = line.substringBefore('|')
                    line.substringAfter('|', "").split('&').filter { it.contains('=') }
                        .forEach { headers[it.substringBefore('=').trim()] = it.substringAfter('=').trim() }
                    val params = ArrayList<String>()
                    drmScheme?.let { params.add("drmScheme=" + Uri.encode(it)) }
                    drmLicense?.let { params.add("drmLicense=" + Uri.encode(it)) }
                    headers.forEach { (k, v) -> params.add("app_header_" + Uri.encode(k) + "=" + Uri.encode(v)) }
                    if (params.isNotEmpty()) streamUrl += (if (streamUrl.contains('?')) "&" else "?") + params.joinToString("&")
                    val originalName = name?.takeIf { it.isNotEmpty() } ?: streamUrl
                    val channel = Channel(AppData.editedChannelNames[streamUrl] ?: originalName, streamUrl, logo)
                    channel.isLocked = isLockedChannel(originalName, streamUrl)
                    channel.drmScheme = drmScheme
                    channel.drmLicenseUrl = drmLicense
                    val first = byName[originalName.lowercase()]
                    // A deleted channel stays out of every list, with every entry of its name (its backups).
                    if (AppData.deletedChannelUrls.contains(streamUrl)) deletedNames.add(originalName.lowercase())
                    val deleted = originalName.lowercase() in deletedNames
                    if (!deleted && first != null && !channel.isLocked) {
                        @Suppress("UNCHECKED_CAST") val backups = first.backupUrls as MutableList<String>
                        if (first.url != streamUrl && !backups.contains(streamUrl)) backups.add(streamUrl)
                        duplicateLists.getOrPut(first.name) { ArrayList() }.add(channel)
                    } else if (!deleted) {
                        byName.putIfAbsent(originalName.lowercase(), channel)
                        out.add(channel)
                        groupLists.getOrPut(group.ifBlank { "Others" }) { ArrayList() }.add(channel)
                    }
                    name = null; logo = ""; group = ""; drmScheme = null; drmLicense = null
                    headers.clear()
                }
            }
        }
        // An entry listed before the deleted one goes too.
        deletedNames.mapNotNull { byName.remove(it) }.forEach { gone ->
            out.remove(gone)
            duplicateLists.remove(gone.name)
            groupLists.values.forEach { it.remove(gone) }
        }
        groupLists.values.removeAll { it.isEmpty() }
    }

    /** The playlist text from a content/file URI or over HTTP; a reply other than 2xx throws. */
    private fun readPlaylist(activity: MainActivity, url: String): String {
        if (url.startsWith("content://") || url.startsWith("file://")) {
            return activity.contentResolver.openInputStream(Uri.parse(url))?.bufferedReader()?.use { it.readText() }
                ?: throw IOException("Cannot open $url")
        }
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            connection.setRequestProperty("User-Agent", "MediaPlayer/${activity.getAppVersion()} (Android; ExoPlayer)")
            if (connection.responseCode !in 200..299) throw IOException("Playlist $url answered ${connection.responseCode}")
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Points each channel at the URL auto-tune or the health check found working for its name
     * (autoTunedUrls), keeping the old URL as a backup; dead, locked or unchanged URLs are skipped.
     */
    @JvmStatic
    fun applyHealedUrls(activity: MainActivity, channels: MutableList<Channel>) {
        @Suppress("UNCHECKED_CAST") val healedByName = activity.autoTunedUrls as Map<String, String>
        for (channel in channels) {
            val healed = healedByName[PlaybackControllerBase.normalizeChannelName(activity, channel.name)]
            if (healed.isNullOrEmpty() || healed == channel.url || activity.deadUrls.contains(healed) ||
                isLockedChannel(channel.name, healed)) continue
            @Suppress("UNCHECKED_CAST") val backups = channel.backupUrls as MutableList<String>
            if (!backups.contains(channel.url)) backups.add(channel.url)
            backups.remove(healed)
            channel.url = healed
        }
    }

    /** Clears the online flag of every listed channel whose URL is in the dead set (DEAD_CHANNELS). */
    @JvmStatic
    fun markUnavailableChannels(activity: MainActivity) {
        val lists = ArrayList<List<Channel>>()
        lists.add(AppData.allChannels)
        synchronized(AppData.categoryMap) { lists.addAll(AppData.categoryMap.values) }
        for (list in lists) synchronized(list) {
            list.forEach { if (activity.deadUrls.contains(it.url)) it.isOnline = false }
        }
    }

    /**
     * Rebuilds the category tabs (All, Favorite, Recent, the playlist categories, and Event when a
     * synced server is an Event server), keeps the selected index where it still exists and shows
     * that tab's channels in both lists. Main thread only.
     */
    @JvmStatic
    fun rebuildTabs(activity: MainActivity) {
        val tabs = activity.tabLayout ?: return
        if (!MainScreenSetup.isAlive(activity)) return
        val names = arrayListOf("All", "Favorite", "Recent")
        @Suppress("UNCHECKED_CAST") names.addAll(PlayerScreenHelper.getFilteredCategories(activity) as List<String>)
        val servers = synchronized(activity.dynamicServers) { ArrayList(activity.dynamicServers) }
        if (servers.any { (it as DynamicServer).type.equals("Event", ignoreCase = true) }) names.add("Event")
        tabListener?.let { tabs.removeOnTabSelectedListener(it) }
        tabs.removeAllTabs()
        names.forEach { tabs.addTab(tabs.newTab().setText(it), false) }
        val index = activity.selectedCategoryIndex.takeIf { it in names.indices && names[it] != "Event" } ?: 0
        activity.selectedCategoryIndex = index
        tabs.getTabAt(index)?.select()
        showTab(activity, names[index])
        val listener = object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                activity.selectedCategoryIndex = tab.position
                showTab(activity, tab.text.toString())
            }
            override fun onTabReselected(tab: TabLayout.Tab) = onTabSelected(tab)
            override fun onTabUnselected(tab: TabLayout.Tab) = Unit
        }
        tabListener = listener
        tabs.addOnTabSelectedListener(listener)
    }

    /** applyCategoryChannels fills the tab list and the overlay list; the grid gets the same list. */
    private fun showTab(activity: MainActivity, category: String) {
        PlayerScreenHelper.applyCategoryChannels(activity, category)
        if (category != "Event" && activity.hasAdapter()) activity.getAdapter().setChannels(AppData.currentTabList)
    }

    /** Shows the loading overlay and loads url as the new playlist (ChannelLoader mode 0). */
    @JvmStatic
    fun loadPlaylist(activity: MainActivity, url: String) {
        activity.playerLoadingOverlay?.visibility = View.VISIBLE
        loadJob?.cancel()
        loadJob = activity.lifecycleScope.launch(Dispatchers.IO) { ChannelLoader(activity, url, 0).invoke() }
    }

    /** Reloads the current playlist in place, falling back to the Main Server (ChannelLoader mode 1). */
    @JvmStatic
    fun refreshPlaylist(activity: MainActivity) {
        Toast.makeText(activity, "Refreshing playlist...", Toast.LENGTH_SHORT).show()
        loadJob?.cancel()
        loadJob = activity.lifecycleScope.launch(Dispatchers.IO) { ChannelLoader(activity, activity.playlistUrl, 1).invoke() }
    }

    /** The channels are already loaded for this URL: shows them again and plays one if none is current. */
    @JvmStatic
    fun displayLoadedChannels(activity: MainActivity) {
        activity.playerLoadingOverlay?.visibility = View.GONE
        rebuildTabs(activity)
        if (activity.currentChannel == null) {
            AppData.allChannels.firstOrNull { !it.isLocked }?.let { PlaybackControllerBase.selectChannel(activity, it) }
        }
    }

    /** Re-reads the playlist in the background and applies it only when it changed (refreshChannels). */
    @JvmStatic
    fun startPeriodicLoad(activity: MainActivity) {
        periodicJob?.cancel()
        periodicJob = activity.lifecycleScope.launch(Dispatchers.IO) { activity.refreshChannels() }
    }

    /** Restarts the heartbeat loop (user counts every 15 s). */
    @JvmStatic
    fun restartBackgroundJob(activity: MainActivity) {
        heartbeatJob?.cancel()
        heartbeatJob = activity.lifecycleScope.launch(Dispatchers.IO) { HeartbeatPoller(activity, Ref.IntRef()).invoke(this) }
    }

    /** Caches the current categories in categoryCache and CACHED_CATEGORY_MAP for the next start. */
    @JvmStatic
    fun startCategoryJob(activity: MainActivity) {
        categoryJob?.cancel()
        categoryJob = activity.lifecycleScope.launch(Dispatchers.IO) { HeartbeatPoller(activity).invoke(this) }
    }

    /**
     * After every list change: rebuilds the cross-server index (fetchPlaylistsAfterDelay) that the
     * health check heals from, then runs the health check loop.
     */
    @JvmStatic
    fun launchChannelRefresh(activity: MainActivity) {
        healthJob?.cancel()
        healthJob = activity.lifecycleScope.launch(Dispatchers.IO) {
            fetchPlaylistsAfterDelay(activity)
            checkChannelHealth(activity)
        }
    }

    /**
     * Indexes every server's and custom playlist's channels: each stream URL is added to
     * streamUrlsByName under the normalized channel name and mapped to its playlist in
     * playlistByStreamUrl. A playlist that fails to load is skipped.
     */
    @JvmStatic
    suspend fun fetchAllPlaylists(activity: MainActivity) {
        val servers = ArrayList<Any?>()
        coroutineScope { LoadPendingAction(activity, servers, 0).invoke(this) }
        @Suppress("UNCHECKED_CAST") val index = activity.streamUrlsByName as MutableMap<String, MutableSet<String>>
        @Suppress("UNCHECKED_CAST") val streamToPlaylist = activity.playlistByStreamUrl as MutableMap<String, String>
        val seenPlaylists = HashSet<String>()
        for (entry in servers) {
            val playlistUrl = (entry as Pair<*, *>).second as String
            if (!seenPlaylists.add(playlistUrl)) continue
            val channels = ArrayList<Channel>()
            try {
                parseM3uPlaylist(activity, playlistUrl, channels, LinkedHashMap(), LinkedHashMap())
            } catch (e: Throwable) {
                continue
            }
            for (channel in channels) {
                val urls = index.getOrPut(PlaybackControllerBase.normalizeChannelName(activity, channel.name)) { CopyOnWriteArraySet() }
                (listOf(channel.url) + channel.backupUrls).forEach {
                    urls.add(it)
                    streamToPlaylist[it] = playlistUrl
                }
            }
        }
    }

    /**
     * Uploads the user's lists (sync_data): recents, favourites, online URLs, and custom_url as a
     * JSON string of the custom playlists plus the auto-tune map, dead URLs, VOD positions and
     * auto-tune count under their __META_ keys; a pending promo code travels as token and
     * promo_code and is dropped once the server answers 200. Errors are ignored.
     */
    @JvmStatic
    fun postSyncData(
        autoTuneMap: Map<*, *>, custom: Map<*, *>, deadUrls: List<*>, vodPositions: Map<*, *>, autoTuneCount: Int,
        activity: MainActivity, recent: List<*>, favorites: List<*>, onlineUrls: List<*>
    ) {
        val gson = Gson()
        val prefs = activity.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        val pendingCode = prefs.getString("PENDING_PROMO_CODE", "").orEmpty()
        val customUrl = HashMap<Any?, Any?>(custom)
        if (autoTuneMap.isNotEmpty()) customUrl["__META_AUTOTUNE_MAP__"] = gson.toJson(autoTuneMap)
        if (deadUrls.isNotEmpty()) customUrl["__META_DEAD_URLS__"] = gson.toJson(deadUrls)
        if (vodPositions.isNotEmpty()) customUrl["__META_VOD_POS__"] = gson.toJson(vodPositions)
        if (autoTuneCount > 0) customUrl["__META_AUTOTUNE_COUNT__"] = autoTuneCount.toString()
        val payload = linkedMapOf<String, Any?>(
            "action" to "sync_data", "mobile" to AppData.userMobile, "device_id" to activity.deviceId,
            "device_model" to activity.deviceModel, "app_version" to activity.getAppVersion(),
            "current_playlist_url" to activity.playlistUrl, "current_playlist_name" to activity.playlistName,
            "recent" to recent, "favorite" to favorites, "custom_url" to gson.toJson(customUrl), "online" to onlineUrls
        )
        if (pendingCode.isNotEmpty()) {
            payload["token"] = pendingCode
            payload["promo_code"] = pendingCode
        }
        var connection: HttpURLConnection? = null
        try {
            connection = URL("https://backend.example/api.php").openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.connectTimeout = 8000
            connection.readTimeout = 8000
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.setRequestProperty("X-App-Signature", RequestSigner.sign(activity))
            connection.setRequestProperty("User-Agent", "StreamPlayer/${activity.getAppVersion()} (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})")
            connection.doOutput = true
            connection.outputStream.use { it.write(gson.toJson(payload).toByteArray(Charsets.UTF_8)) }
            if (connection.responseCode == 200 && pendingCode.isNotEmpty()) {
                prefs.edit().remove("PENDING_PROMO_CODE").apply()
            }
        } catch (ignored: Throwable) {
        } finally {
            try { connection?.disconnect() } catch (ignored: Throwable) {}
        }
    }

    /**
     * Kotlin's simple name for a JVM class name that maps to a Kotlin built-in (int → Int,
     * java.lang.Object → Any, java.util.Map$Entry → Entry, FunctionN), else null.
     */
    @JvmStatic
    fun javaClassToSimpleName(className: String): String? {
        val primitives = mapOf("boolean" to "Boolean", "char" to "Char", "byte" to "Byte", "short" to "Short",
            "int" to "Int", "float" to "Float", "long" to "Long", "double" to "Double")
        primitives[className]?.let { return it }
        return when {
            className == "java.lang.Object" -> "Any"
            className == "java.lang.Integer" -> "Int"
            className == "java.lang.Character" -> "Char"
            className == "java.util.Map\$Entry" -> "Entry"
            className.startsWith("kotlin.jvm.functions.Function") -> className.substringAfterLast('.')
            className.substringAfterLast('.') in setOf("Boolean", "Byte", "Short", "Float", "Long", "Double", "String",
                "CharSequence", "Throwable", "Cloneable", "Number", "Comparable", "Enum", "Annotation") &&
                className.startsWith("java.lang.") -> className.substringAfterLast('.')
            className in setOf("java.lang.Iterable", "java.util.Iterator", "java.util.Collection", "java.util.List",
                "java.util.Set", "java.util.ListIterator", "java.util.Map") -> className.substringAfterLast('.')
            else -> null
        }
    }
}
