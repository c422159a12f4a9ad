/*
 * Registers a mobile number with the server through ApiClient and acts on the reply.
 * registerMobile runs from LoginActivity and calls saveLoginState with a true flag whenever the
 * request fails, throws or gets an unrecognised reply. flushOfflineLogin runs from MainActivity
 * and clears the stored offline keys only on success, then calls syncPlaylist. refreshChannels
 * parses the playlist and passes it to applyChannels on the main thread only when
 * LoadPendingAction returns true.
 */
package unnamed

import android.content.SharedPreferences
import android.util.Log
import androidx.core.content.edit
import com.example.chitraiptv.Channel
import com.example.chitraiptv.LoginActivity
import com.example.chitraiptv.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun LoginActivity.registerMobile(
    mobile: String,
    promoCode: String
) {
    try {
        val params = mutableMapOf<String, String>(
            "action" to "register_user",
            "mobile" to mobile
        )
        // The token parameter is sent only when a promo code was entered.
        if (promoCode.isNotEmpty()) {
            params["token"] = promoCode
        }
        val response = ApiClient.instance.register(params)
        val body = response.body
        // Only a successful HTTP reply with status "success" saves login state with the flag
        // false.
        if (response.raw.isSuccessful() && body?.status == "success") {
            saveLoginState(
                mobile,
                promoCode,
                false
            )
        } else if (response.raw.isSuccessful() && body?.status == "error") {
            // An "error" reply saves no login state and only shows the error on the main thread.
            withContext(Dispatchers.Main) {
                showRegisterError(response)
            }
        } else {
            // Any other outcome, such as an HTTP failure or a null body, saves login state with
            // the flag true.
            saveLoginState(
                mobile,
                promoCode,
                true
            )
        }
    } catch (e: Exception) {
        e.printStackTrace()
        // Exceptions are handled the same way as the unrecognised-reply branch.
        saveLoginState(
            mobile,
            promoCode,
            true
        )
    }
}
internal suspend fun MainActivity.flushOfflineLogin(prefs: SharedPreferences, mobile: String) {
    try {
        // A missing key falls back to an empty string, so no token is sent.
        val promo = prefs.getString(
            "PENDING_PROMO_CODE",
            ""
        ).orEmpty()
        val params = mutableMapOf<String, String>(
            "action" to "register_user",
            "mobile" to mobile
        )
        if (promo.isNotEmpty()) {
            params["token"] = promo
        }
        val registerResponse = ApiClient.instance.register(params)
        val body = registerResponse.body
        // On failure both keys stay in prefs, so a later call repeats the registration.
        if (registerResponse.raw.isSuccessful() && body?.status == "success") {
            prefs.edit {
                remove("OFFLINE_LOGIN_PENDING")
                remove("PENDING_PROMO_CODE")
            }
            withContext(Dispatchers.Main) {
                showRegisterSuccess()
            }
        }
    } catch (e: Exception) {
        Log.e(
            "MainActivity",
            "Offline sync failed: " + e.message
        )
    } finally {
        // Cleared on every path, including failure, before the playlist sync starts.
        isOfflineLoginInProgress = false
    }
    syncPlaylist()
}
internal suspend fun MainActivity.refreshChannels() {
    try {
        val source = playlistUrl
        val parsedChannels = mutableListOf<Channel>()
        val categories = mutableMapOf<String, List<Channel>>()
        val duplicates = mutableMapOf<String, List<Channel>>()
        PlaylistUtils.parseM3uPlaylist(
            this@refreshChannels,
            source,
            parsedChannels,
            categories,
            duplicates
        )
        PlaylistUtils.applyHealedUrls(
            this@refreshChannels,
            parsedChannels
        )
        // Returns without changing the UI if parsing found no channels or noticeHideJob is still
        // active.
        if (parsedChannels.isEmpty() || noticeHideJob?.isActive == true) {
            return
        }
        val changed = withContext(Dispatchers.Main) {
            LoadPendingAction(
                ArrayList<Any?>(parsedChannels),
                this@refreshChannels, 1
            ).invokeSuspend()
        } as Boolean
        // A false result from LoadPendingAction skips applyChannels.
        if (!changed) {
            return
        }
        withContext(Dispatchers.Main) {
            applyChannels(
                parsedChannels,
                categories
            )
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }
}
