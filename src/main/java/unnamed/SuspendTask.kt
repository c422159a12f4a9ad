/*
 * One suspendable callback whose behavior is chosen by caseIndex: it compares or inspects the
 * invoke parameter, or performs a UI update or preference write using subject and argument. Each
 * case casts these values to the types it needs, so a mismatched pairing fails with a
 * ClassCastException when invoked. Only cases 0, 1, 2 and the default branch read the invoke
 * parameter.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.Toast
import com.example.chitraiptv.AppData.INSTANCE as AppData
import com.example.chitraiptv.Channel
import com.example.chitraiptv.LoginActivity
import com.example.chitraiptv.MainActivity
import com.example.chitraiptv.SimpleResponse
import com.google.gson.Gson
import kotlin.coroutines.Continuation
import unnamed.MainScreenSetup as JsonHolder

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
                val a = subject as LoginActivity
                val r = argument as ApiResult
                // A null response and a null message both fall back to the fixed text.
                val message = (r.body as SimpleResponse?)?.message ?: "Login failed!"

                a.progressBar.visibility = View.GONE
                a.loginButton.text = a.buttonText
                a.loginButton.isEnabled = true
                a.mobileInput.isEnabled = true
                a.promoInput.isEnabled = true
                Toast.makeText(a, message, Toast.LENGTH_LONG).show()
                return Unit
            }
            // collect the channel's primary and backup URLs without duplicates
            4 -> {
                val seen = argument as ArrayList<String>
                val ch = subject as Channel
                // The primary URL is added without a duplicate check; backups are added only when
                // not yet listed and not locked for this channel's name, e.g. url a with backups
                // a, b yields a, b when the list starts empty.
                if (ch.url.isNotEmpty()) seen.add(ch.url)
                for (url in ch.backupUrls) {
                    if (!seen.contains(url) && !PlaylistUtils.isLockedChannel(ch.name, url)) {
                        seen.add(url)
                    }
                }
                return Unit
            }
            // refresh the channel's row in the list adapters
            5 -> {
                val a = subject as MainActivity
                val ch = argument as Channel
                // Any failure during the refresh is swallowed, and the rows stay as they were.
                try {
                    if (!a.isFinishing && !a.isDestroyed) {
                        // scroll state 0 is idle
                        if (a.hasRecyclerView() && !a.getRecyclerView().isComputingLayout() &&
                            a.getRecyclerView().scrollState == 0
                        ) {
                            // The index in the current tab list is used as the adapter position,
                            // and each adapter is bounds-checked against its own item count.
                            val idx = AppData.currentTabList.indexOf(ch)
                            if (a.hasAdapter() && idx != -1 && idx < a.getAdapter().items.size) {
                                a.getAdapter().notifyItemChanged(idx)
                                if (a.hasOverlayAdapter() && idx < a.getOverlayAdapter().items.size) {
                                    a.getOverlayAdapter().notifyItemChanged(idx)
                                }
                            }
                        }
                    }
                } catch (_: Throwable) {}
                return Unit
            }
            // persist the category map
            6 -> {
                val a = subject as LinkedHashMap<*, *>
                val act = argument as MainActivity
                try {
                    // Serialization happens inside the try, so running out of memory on a large
                    // map is handled below.
                    val map = Gson().toJson(a)
                    val sp = act.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                    val edit = sp.edit()
                    edit.putString("CACHED_CATEGORY_MAP", map)
                    edit.apply()
                } catch (e: OutOfMemoryError) {
                    val sp = act.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                    val edit = sp.edit()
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
                val a = subject as MainActivity
                val prefs = a.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                val m = argument as HashMap<*, *>
                val edit = prefs.edit()
                // Written with apply, so the disk write is asynchronous and a failure is not
                // reported here.
                edit.putString("EDITED_NAMES", JsonHolder.gson.toJson(m))
                edit.apply()
                return Unit
            }
            // persist the custom playlists
            8 -> {
                val prefs = subject as SharedPreferences
                val m = argument as HashMap<*, *>
                val edit = prefs.edit()
                // Uses the same asynchronous write as the edited names, under its own key.
                edit.putString("CUSTOM_PLAYLISTS", JsonHolder.gson.toJson(m))
                edit.apply()
                return Unit
            }
        }
        // Any other index does nothing.
        return Unit
    }
}
