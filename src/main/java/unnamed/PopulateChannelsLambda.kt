/*
 * Hands a channel list to one of three places chosen by mode. Mode 0 replaces
 * AppData.recentChannels and mode 1 replaces AppData.favoriteChannels. Any other mode passes the
 * list to the main and overlay adapters.
 */
package unnamed

import com.example.chitraiptv.AppData
import com.example.chitraiptv.Channel
import com.example.chitraiptv.MainActivity

class PopulateChannelsLambda(
    private val mode: Int,
    private val activity: MainActivity,
    private val channels: List<Channel>
) {
    /**
     * In modes 0 and 1 the result is whatever addAll returns; in any other mode it is Unit.
     */
    suspend operator fun invoke(): Any {
        return when (mode) {
            0 -> {
                AppData.recentChannels.clear()
                AppData.recentChannels.addAll(channels)
            }
            1 -> {
                AppData.favoriteChannels.clear()
                AppData.favoriteChannels.addAll(channels)
            }
            else -> {
                // Adapters are updated only while MainScreenSetup.isAlive holds, and only those
                // that exist.
                if (MainScreenSetup.isAlive(activity)) {
                    if (activity.hasAdapter()) activity.adapter.setChannels(channels)
                    if (activity.hasOverlayAdapter()) activity.overlayAdapter.setChannels(channels)
                }
                Unit
            }
        }
    }
}
