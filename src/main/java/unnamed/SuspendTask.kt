/*
 * One suspendable callback whose behavior is chosen by caseIndex (3 to 8): a UI update or a
 * preference write using subject and argument. Each
 * case casts these values to the types it needs, so a mismatched pairing fails with a
 * ClassCastException when invoked. No case reads the invoke parameter.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import android.widget.Toast
import com.example.chitraiptv.AppData.INSTANCE as AppData
import com.example.chitraiptv.Channel
import com.example.chitraiptv.LoginActivity
import com.example.chitraiptv.MainActivity
import com.google.gson.Gson
import kotlin.coroutines.Continuation

class SuspendTask(
    private val caseIndex: Int,
    private var subject: Any?,
    private val argument: Any?
) : suspend (Any?) -> Any? {

    /** The form the callers use: subject and argument first, then the unused continuation and the case. */
    constructor(subject: Any?, argument: Any?, @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?, caseIndex: Int) :
        this(caseIndex, subject, argument)

    override suspend fun invoke(scope: Any?): Any? {
        when (caseIndex) {
            // restore the login form after a failed attempt
            3 -> {
                val loginActivity = subject as LoginActivity
                val result = argument as ApiResult
                // A null response and a null message both fall back to the fixed text.
                val message = result.body?.message ?: "Login failed!"

                loginActivity.progressBar.visibility = View.GONE
                loginActivity.loginButton.text = loginActivity.buttonText
                loginActivity.loginButton.isEnabled = true
                loginActivity.mobileInput.isEnabled = true
                loginActivity.promoInput.isEnabled = true
                Toast.makeText(loginActivity, message, Toast.LENGTH_LONG).show()
                return Unit
            }
            // collect the channel's primary and backup URLs without duplicates
            4 -> {
                val candidates = argument as ArrayList<String>
                val channel = subject as Channel
                // The primary URL is added without a duplicate check; backups are added only when
                // not yet listed and not locked for this channel's name, e.g. url a with backups
                // a, b yields a, b when the list starts empty.
                if (channel.url.isNotEmpty()) candidates.add(channel.url)
                for (url in channel.backupUrls) {
                    if (!candidates.contains(url) && !PlaylistUtils.isLockedChannel(channel.name, url)) {
                        candidates.add(url)
                    }
                }
                return Unit
            }
            // refresh the channel's row in the list adapters
            5 -> {
                val activity = subject as MainActivity
                val channel = argument as Channel
                // Any failure during the refresh is swallowed, and the rows stay as they were.
                try {
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        if (activity.hasRecyclerView() && !activity.getRecyclerView().isComputingLayout() &&
                            activity.getRecyclerView().scrollState == RecyclerView.SCROLL_STATE_IDLE
                        ) {
                            // The index in the current tab list is used as the adapter position,
                            // and each adapter is bounds-checked against its own item count.
                            val idx = AppData.currentTabList.indexOf(channel)
                            if (activity.hasAdapter() && idx != -1 && idx < activity.getAdapter().items.size) {
                                activity.getAdapter().notifyItemChanged(idx)
                                if (activity.hasOverlayAdapter() && idx < activity.getOverlayAdapter().items.size) {
                                    activity.getOverlayAdapter().notifyItemChanged(idx)
                                }
                            }
                        }
                    }
                } catch (_: Throwable) {}
                return Unit
            }
            // persist the category map
            6 -> {
                val categoryMap = subject as LinkedHashMap<*, *>
                val activity = argument as MainActivity
                try {
                    // Serialization happens inside the try, so running out of memory on a large
                    // map is handled below.
                    val json = Gson().toJson(categoryMap)
                    val prefs = activity.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                    val edit = prefs.edit()
                    edit.putString("CACHED_CATEGORY_MAP", json)
                    edit.apply()
                } catch (e: OutOfMemoryError) {
                    val prefs = activity.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                    val edit = prefs.edit()
                    // On out-of-memory the cached entry is removed, so an earlier map is not left
                    // in place.
                    edit.remove("CACHED_CATEGORY_MAP")
                    edit.apply()
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                return Unit
            }
            // persist the edited channel names
            7 -> {
                val activity = subject as MainActivity
                val prefs = activity.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                val editedNames = argument as HashMap<*, *>
                val edit = prefs.edit()
                // Written with apply, so the disk write is asynchronous and a failure is not
                // reported here.
                edit.putString("EDITED_NAMES", MainScreenSetup.gson.toJson(editedNames))
                edit.apply()
                return Unit
            }
            // persist the custom playlists
            8 -> {
                val prefs = subject as SharedPreferences
                val customPlaylists = argument as HashMap<*, *>
                val edit = prefs.edit()
                // Uses the same asynchronous write as the edited names, under its own key.
                edit.putString("CUSTOM_PLAYLISTS", MainScreenSetup.gson.toJson(customPlaylists))
                edit.apply()
                return Unit
            }
        }
        // Any other index does nothing.
        return Unit
    }
}
