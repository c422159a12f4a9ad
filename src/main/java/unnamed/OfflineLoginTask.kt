/*
 * Background job of MainActivity.checkOfflineLogin, picked by the selector given at construction
 * (6 = send the login that was saved offline): flushOfflineLogin registers the stored mobile and
 * promo, clears the pending flags on success and then syncs.
 */
package unnamed

import android.content.SharedPreferences
import com.example.chitraiptv.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

class OfflineLoginTask(
    private val prefs: SharedPreferences,
    private val mobile: String,
    private val activity: MainActivity,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    @Suppress("UNUSED_PARAMETER") selector: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.flushOfflineLogin(prefs, mobile)
    }
}
