/*
 * Reads back the category map that the heartbeat caches in AppPrefs under CACHED_CATEGORY_MAP
 * (SuspendTask case 6 writes it with Gson): category name to its channels, in the saved order.
 * A missing or blank value gives an empty map; malformed JSON throws, and the caller falls back to
 * loading the playlist from the network.
 */
package unnamed

import com.example.chitraiptv.Channel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object CachedCategoryMap {

    @JvmStatic
    fun parseChannelMap(json: String?): LinkedHashMap<String, List<Channel>> {
        if (json.isNullOrBlank()) return LinkedHashMap()
        val type = object : TypeToken<LinkedHashMap<String, List<Channel>>>() {}.type
        return Gson().fromJson<LinkedHashMap<String, List<Channel>>>(json, type) ?: LinkedHashMap()
    }
}
