/*
 * Runs one of four channel-loading jobs chosen by mode: 0 parses a playlist, 1 parses it and falls
 * back to the main server, 2 rebuilds channels from a stored favorites map, and any other value
 * searches the current tab. Each job does its slow work on the calling coroutine and switches to
 * DispatcherHolder.main only to pass results to PlaylistApplier, MainActivityCoroutine or
 * PopulateChannelsLambda. Failures are caught and reported through MainActivityCoroutine, with a
 * different code for each path, so invoke does not rethrow them.
 */
package unnamed

import com.example.chitraiptv.AppData.INSTANCE as AppData
import com.example.chitraiptv.Channel
import com.example.chitraiptv.MainActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal class ChannelLoader(
    private val activity: MainActivity,
    private val query: String?,
    private val mode: Int
) : suspend () -> Any? {
    override suspend fun invoke(): Any? = when (mode) {
        0 -> loadPlaylist()
        1 -> loadPlaylistWithFallback()
        2 -> loadFavorites()
        else -> searchChannels()
    }

    private suspend fun loadPlaylist() = try {
        val channelsMap = LinkedHashMap<String, MutableList<Channel>>()
        val duplicates = LinkedHashMap<String, MutableList<Channel>>()
        val allParsed = mutableListOf<Channel>()
        // The three collections start empty and are read afterwards, so parsing reports its
        // channels through them rather than through a return value.
        PlaylistUtils.parseM3uPlaylist(activity, query, allParsed, channelsMap, duplicates, 96)
        PlaylistUtils.applyHealedUrls(activity, allParsed)
        withContext(DispatcherHolder.main) {
            PlaylistApplier(activity, allParsed, channelsMap, null, 0).invoke(this)
        }
        // These follow-up calls start only after the applier block finishes, because withContext
        // suspends until that block returns.
        RequestSigner.uploadUserData(activity)
        PlaylistUtils.restartBackgroundJob(activity)
        PlaylistUtils.startCategoryJob(activity)
    } catch (t: Throwable) {
        withContext(DispatcherHolder.main) {
            MainActivityCoroutine(activity, null, 12).invoke(this)
        }
        // The category job is started in the failure path too, so it runs whether or not the
        // playlist loaded.
        PlaylistUtils.startCategoryJob(activity)
    }

    private suspend fun loadPlaylistWithFallback() = try {
        val channelsMap = LinkedHashMap<String, MutableList<Channel>>()
        val duplicates = LinkedHashMap<String, MutableList<Channel>>()
        val allParsed = mutableListOf<Channel>()
        PlaylistUtils.parseM3uPlaylist(activity, query, allParsed, channelsMap, duplicates, 96)
        // Fall back to the main server when the chosen playlist yields no channels
        if (allParsed.isEmpty() && query != "https://playlist.example/playing.m3u") {
            activity.playlistUrl = "https://playlist.example/playing.m3u"
            activity.playlistName = "Main Server"
            // The switch is also saved under the same keys in AppPrefs. apply writes
            // asynchronously and reports no error.
            val sharedPreferences = activity.getSharedPreferences("AppPrefs", 0)
            val editor = sharedPreferences.edit()
            editor.putString("CURRENT_PLAYLIST_URL", "https://playlist.example/playing.m3u")
            editor.putString("CURRENT_PLAYLIST_NAME", "Main Server")
            editor.apply()
            // The second parse reuses the same collections. The fallback happens at most once
            // because the condition excludes the main server itself.
            PlaylistUtils.parseM3uPlaylist(activity, "https://playlist.example/playing.m3u", allParsed, channelsMap, duplicates, 96)
        }
        PlaylistUtils.applyHealedUrls(activity, allParsed)
        withContext(DispatcherHolder.main) {
            PlaylistApplier(activity, allParsed, channelsMap, null, 1).invoke(this)
        }
        PlaylistUtils.startCategoryJob(activity)
    } catch (t: Throwable) {
        withContext(DispatcherHolder.main) {
            MainActivityCoroutine(activity, null, 13).invoke(this)
        }
        PlaylistUtils.startCategoryJob(activity)
    }

    private suspend fun loadFavorites() {
        try {
            val storedCategories = CachedCategoryMap.parseChannelMap(query)
            val allParsed = mutableListOf<Channel>()
            val validCategories = LinkedHashMap<String, MutableList<Channel>>()
            // Keep only groups that still hold channels with a name and a URL
            for ((category, channels) in storedCategories) {
                val validChannels = channels.filter {
                    !StringHelper.isBlank(
                        it.name
                    ) && !StringHelper.isBlank(it.url)
                }.toMutableList()
                if (validChannels.isNotEmpty()) {
                    validCategories[category] = validChannels
                    allParsed.addAll(validChannels)
                }
            }
            // If every group was dropped, the applier is skipped and the empty case is reported
            // instead.
            if (allParsed.isEmpty()) {
                withContext(DispatcherHolder.main) {
                    MainActivityCoroutine(activity, null, 16).invoke(this)
                }
                return
            }
            withContext(DispatcherHolder.main) {
                PlaylistApplier(activity, validCategories, allParsed, null).invoke(this)
            }
            RequestSigner.setLoading(activity, false)
            PlaylistUtils.startPeriodicLoad(activity)
        } catch (e: Throwable) {
            e.printStackTrace()
            withContext(DispatcherHolder.main) {
                MainActivityCoroutine(activity, null, 17).invoke(this)
            }
        }
    }

    private suspend fun searchChannels() {
        // The 150 ms wait comes before the try block. delay is cancellable, so cancelling during
        // the wait ends the search before the tab list is read.
        delay(150)
        try {
            val search = query?.lowercase()?.trim().orEmpty()
            // Working on a copy keeps later changes to AppData.currentTabList from affecting this
            // filter.
            val tabChannels = AppData.currentTabList.toMutableList()
            // A purely numeric query selects the channel at that 1-based position
            val channelsToFilter = if (search.isNotEmpty()) {
                if (search.all { it.isDigit() }) {
                    // Example: "  12 " becomes "12" and index 11. "0" gives -1, and a digit string
                    // too long for Int makes toIntOrNull return null, also -1, so both select
                    // nothing.
                    val selectedIndex = search.toIntOrNull()?.minus(1) ?: -1
                    if (selectedIndex >= 0 && selectedIndex < tabChannels.size) listOf(tabChannels[selectedIndex]) else emptyList()
                } else tabChannels.filter {
                    it.name.lowercase().contains(search)
                }
            } else tabChannels
            withContext(DispatcherHolder.main) {
                PopulateChannelsLambda(activity, channelsToFilter, null, 2).invoke(this)
            }
        } catch (t: Throwable) {}
    }
}
