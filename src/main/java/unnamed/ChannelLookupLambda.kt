/*
 * Small top-level helpers that read a channel's URL and load the stored user
 * mobile number.
 */
package unnamed

import android.content.Context
import com.example.chitraiptv.Channel
import com.example.chitraiptv.SplashActivity
import kotlinx.coroutines.CoroutineScope

/**
 * The job form of the helpers below, picked by the selector given at construction: 1 channelUrlOf,
 * 2 userMobileOf (the splash screen's lookup on the IO dispatcher).
 */
class ChannelLookupLambda(private val receiver: Any?, private val selector: Int) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? = when (selector) {
        1 -> channelUrlOf(receiver as Channel)
        else -> userMobileOf(receiver as SplashActivity)
    }
}

internal fun channelUrlOf(channel: Channel): String =
    channel.url

/**
 * Reads the private "AppPrefs" store and returns null when no USER_MOBILE entry was ever saved.
 */
internal fun userMobileOf(activity: SplashActivity): String? =
    activity.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
           .getString("USER_MOBILE", null)
