/*
 * Maps a value either to a holder of a file's canonical absolute path or to an indented key =
 * value line for a map entry, depending on the mode of the shared instance.
 */
package unnamed

import androidx.datastore.preferences.core.Preferences
import java.io.File

class PathOrEntryMapper(
    private val mode: Int
) : Function1<Any?, Any?> {

    override fun invoke(value: Any?): Any? = when (mode) {
        MODE_CANONICAL_PATH -> {
            val file = value as File
            PathUtilsHolder(file.canonicalFile.absolutePath)
        }
        else -> {
            val entry = value as Map.Entry<*, *>
            // Byte arrays print as signed decimals joined by commas.
            val rendered = when (val entryValue = entry.value) {
                is ByteArray -> entryValue.joinToString(", ")
                else -> entryValue.toString()
            }
            "  ${(entry.key as Preferences.Key<*>).name} = $rendered"
        }
    }

    companion object {
        private const val MODE_CANONICAL_PATH = 0
        private const val MODE_ENTRY_LINE = 1

        val CANONICAL_PATH_MAPPER = PathOrEntryMapper(MODE_CANONICAL_PATH)
        val ENTRY_FORMATTER = PathOrEntryMapper(MODE_ENTRY_LINE)
    }
}
