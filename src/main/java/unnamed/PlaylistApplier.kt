/*
 * Replaces the shared channel list and category map in AppData with a newly loaded playlist, then
 * rebuilds the tabs. Each entry point clears and refills AppData.allChannels, AppData.categoryMap
 * and the activity's categoryNames. The order of categoryNames follows the iteration order
 * of the given category map. applyLoadedChannels also selects the first unlocked channel.
 * cachePlaylist stores copies in categoryCache, keyed by the playlist URL.
 */
package unnamed

import android.view.View
import android.widget.Toast
import com.example.chitraiptv.AppData.INSTANCE as AppData
import com.example.chitraiptv.Channel
import com.example.chitraiptv.MainActivity
import java.util.ArrayList
import java.util.LinkedHashMap
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * The main-thread job ChannelLoader runs with a parsed playlist: selector 0 applyLoadedChannels
 * (first load), 1 applyPlaylistChannels (playlist switch); the form with the category map first
 * and no selector is cachePlaylist (channels restored from the cached category map).
 */
class PlaylistApplier private constructor(
    private val activity: MainActivity,
    private val channels: List<Channel>,
    private val categories: MutableMap<String, MutableList<Channel>>,
    private val selector: Int
) : suspend (CoroutineScope) -> Unit {

    constructor(
        activity: MainActivity,
        channels: List<Channel>,
        categories: MutableMap<String, MutableList<Channel>>,
        @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
        selector: Int
    ) : this(activity, channels, categories, selector)

    constructor(
        activity: MainActivity,
        categories: MutableMap<String, MutableList<Channel>>,
        channels: List<Channel>,
        @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
    ) : this(activity, channels, categories, 2)

    override suspend fun invoke(scope: CoroutineScope) = when (selector) {
        0 -> applyLoadedChannels(activity, channels, categories)
        1 -> applyPlaylistChannels(activity, channels, categories)
        else -> cachePlaylist(activity, channels, categories)
    }
}

suspend fun applyLoadedChannels(
    activity: MainActivity,
    loadedChannels: List<Channel>,
    loadedCategories: MutableMap<String, MutableList<Channel>>
) {
    activity.playerLoadingOverlay.visibility = View.GONE
    if (loadedChannels.isEmpty()) {
        Toast.makeText(activity, "No valid channels found in this playlist!", Toast.LENGTH_SHORT).show()
        // On an empty list the previous channels stay in place; only the overlay is hidden.
        return
    }
    // Code that synchronizes on this list never sees it half-rebuilt.
    synchronized(AppData.allChannels) {
        AppData.allChannels.clear()
        AppData.allChannels.addAll(loadedChannels)
    }
    synchronized(AppData.categoryMap) {
        AppData.categoryMap.clear()
        activity.categoryNames.clear()
        loadedCategories.forEach { (category, channels) ->
            AppData.categoryMap[category] = ListUtils.copy(channels)
            activity.categoryNames.add(category)
        }
    }
    PlaylistUtils.rebuildTabs(activity)
    // Locked channels are skipped; if all are locked, nothing is selected.
    AppData.allChannels.firstOrNull { !it.isLocked }?.let { first ->
        PlaybackController.selectChannel(activity, first)
    }
    PlaylistUtils.launchChannelRefresh(activity)
}

suspend fun applyPlaylistChannels(
    activity: MainActivity,
    freshChannels: List<Channel>,
    freshCategories: MutableMap<String, MutableList<Channel>>
) {
    // This runs before the empty check, so the OSD message goes even when the playlist is empty.
    PlayerScreenHelper.hideOsdMessage(activity)
    if (freshChannels.isEmpty()) {
        Toast.makeText(activity, "No channels found in playlist!", Toast.LENGTH_SHORT).show()
        return
    }
    synchronized(AppData.allChannels) {
        AppData.allChannels.clear()
        AppData.allChannels.addAll(freshChannels)
    }
    activity.fastestMirrors.clear()
    synchronized(AppData.categoryMap) {
        AppData.categoryMap.clear()
        activity.categoryNames.clear()
        freshCategories.forEach { (category, channels) ->
            AppData.categoryMap[category] = ListUtils.copy(channels)
            activity.categoryNames.add(category)
        }
    }
    PlaylistUtils.rebuildTabs(activity)
    PlaylistUtils.launchChannelRefresh(activity)
}

suspend fun cachePlaylist(
    activity: MainActivity,
    channels: List<Channel>,
    categories: MutableMap<String, MutableList<Channel>>
) {
    if (!MainScreenSetup.isAlive(activity)) return

    AppData.categoryMap.clear()
    activity.categoryNames.clear()
    AppData.allChannels.clear()
    categories.forEach { (category, categoryChannels) ->
        AppData.categoryMap[category] = categoryChannels
        activity.categoryNames.add(category)
    }
    AppData.allChannels.addAll(channels)
    PlaylistUtils.markUnavailableChannels(activity)

    // The cache gets fresh copies of every list, so clearing AppData later leaves this entry
    // intact.
    activity.categoryCache[activity.playlistUrl] = Pair(
        ArrayList(AppData.allChannels),
        AppData.categoryMap.mapValuesTo(LinkedHashMap()) { (_, list) -> ArrayList(list) }
    )
    PlaylistUtils.rebuildTabs(activity)
    PlaylistUtils.launchChannelRefresh(activity)
}
