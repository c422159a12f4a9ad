/*
 * Hands a channel list to one of three places chosen by mode. Mode 0 replaces
 * AppData.recentChannels and mode 1 replaces AppData.favoriteChannels. Any other mode passes the
 * list to the main and overlay adapters.
 */
package unnamed

import com.example.chitraiptv.AppData.INSTANCE as AppData
import com.example.chitraiptv.Channel
import com.example.chitraiptv.MainActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class PopulateChannelsLambda(
    private val mode: Int,
    private val activity: MainActivity,
    private val channels: List<Channel>
) {
    /** The form ChannelLoader uses: activity and list first, then the unused continuation and the mode. */
    constructor(activity: MainActivity, channels: List<Channel>, @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?, mode: Int) :
        this(mode, activity, channels)

    suspend operator fun invoke(scope: CoroutineScope): Any = invoke()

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
