/*
 * Supplies storage locations on demand. Mode 0 builds datastore/<key>.preferences_pb under the
 * app's files directory from a LazyValueHolder, and any other mode opens private SharedPreferences
 * named by a String owner. An owner of the wrong type throws ClassCastException.
 */
package unnamed

import android.content.Context
import java.io.File

internal class StoreFileSupplier(
    private val context: Context,
    private val owner: Any,
    private val mode: Int
) : () -> Any? {
    override fun invoke(): Any? {
        return when (mode) {
            0 -> {
                val name = (owner as LazyValueHolder).key + ".preferences_pb"
                File(context.applicationContext.filesDir, "datastore/$name")
            }
            else -> {
                context.getSharedPreferences(owner as String, 0)
            }
        }
    }
}
