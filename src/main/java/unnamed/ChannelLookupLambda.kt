/*
 * Small top-level helpers that test a call result, read a channel's URL and load the stored user
 * mobile number.
 */
package unnamed

import android.content.Context
import com.example.chitraiptv.Channel
import com.example.chitraiptv.SplashActivity

internal fun channelUrlOf(it: Channel): String =
    it.url

/**
 * Reads the private "AppPrefs" store and returns null when no USER_MOBILE entry was ever saved.
 */
internal fun userMobileOf(activity: SplashActivity): String? =
    activity.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
           .getString("USER_MOBILE", null)
