/*
 * Runs one of five suspend jobs, chosen by state, on a list the caller supplies. State 0 fills the
 * list with name/URL pairs from the activity's synced servers and the stored custom playlists.
 * State 1 reports whether the list differs from AppData.allChannels. The other states serialise
 * the list with MainScreenSetup.gson into AppPrefs under the favourites, recents or deleted-URL
 * key. State 0 changes the list in place, so the caller reads the result from the list; the return
 * value is Unit except for state 1's Boolean.
 */
package unnamed

import com.example.chitraiptv.AppData.INSTANCE as AppData
import com.example.chitraiptv.Channel
import com.example.chitraiptv.DynamicServer
import com.example.chitraiptv.MainActivity
import kotlinx.coroutines.CoroutineScope

class LoadPendingAction(
    private val activity: MainActivity,
    private val channelList: ArrayList<Any?>,
    private val state: Int
) : suspend (CoroutineScope) -> Any? {

    /**
     * Builds the same job as the primary constructor with the first two arguments swapped.
     */
    constructor(channelList: ArrayList<Any?>, activity: MainActivity, state: Int) : this(activity, channelList, state)

    override suspend fun invoke(scope: CoroutineScope): Any? = invokeSuspend()

    suspend fun invokeSuspend(): Any? {
        when (this.state) {
            0 -> {
                // The loop holds the synced list's monitor, which keeps out writers that lock the
                // same object.
                synchronized(activity.dynamicServers) {
                    for (server: DynamicServer in activity.dynamicServers) {
                        channelList.add(Pair(server.name, server.url))
                    }
                }
                for ((name, url) in AppData.customPlaylists) {
                    // Keys starting with __META_ are skipped, so only real playlists become pairs.
                    if (!name.startsWith("__META_")) {
                        channelList.add(Pair(name, url))
                    }
                }
                // Falls back to the default playlist when none of the entries points to one
                if (channelList.isEmpty() || channelList.none { entry -> ((entry as Pair<*, *>).second as CharSequence).contains("playing.m3u", true) }) {
                    channelList.add(Pair("Main Server", "https://streams.example/playing.m3u"))
                }
            }

            1 -> {
                // A size mismatch counts as a change without comparing items; for example, 3
                // entries against 4 stored channels returns true at once.
                if (channelList.size != AppData.allChannels.size) {
                    return true
                }
                for (index in channelList.indices) {
                    val channel = channelList[index] as Channel
                    val storedChannel = AppData.allChannels[index]
                    // Only lock state, name and URL are compared, position by position, so a
                    // reordered but otherwise equal list still returns true.
                    if (channel.isLocked != storedChannel.isLocked || channel.name != storedChannel.name || channel.url != storedChannel.url) {
                        return true
                    }
                }
                return false
            }

            2 -> {
                try {
                    // Any failure while serialising or saving is caught and dropped, which leaves
                    // the previously stored value in place.
                    val json = MainScreenSetup.gson.toJson(channelList)
                    val editor = activity.getSharedPreferences("AppPrefs", 0).edit()
                    editor.putString("FAVORITE_CHANNELS", json)
                    editor.apply()
                } catch (e: Throwable) {
                }
            }

            3 -> {
                try {
                    val json = MainScreenSetup.gson.toJson(channelList)
                    val editor = activity.getSharedPreferences("AppPrefs", 0).edit()
                    editor.putString("RECENT_CHANNELS", json)
                    editor.apply()
                } catch (e: Throwable) {
                }
            }

            else -> {
                // Unlike states 2 and 3, this write has no exception handling, so a serialisation
                // failure reaches the caller.
                val editor = activity.getSharedPreferences("AppPrefs", 0).edit()
                editor.putString("DELETED_URLS", MainScreenSetup.gson.toJson(channelList))
                editor.apply()
            }
        }
        return Unit
    }
}
