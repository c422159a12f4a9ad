/*
 * Map entry helper of the copied Guava maps: keyOrNull is Guava's Maps.keyOrNull (package-private
 * there).
 */
package unnamed

object MapEntries {
    /** The entry's key, or null for a null entry (Guava Maps.keyOrNull). */
    @JvmStatic
    fun keyOrNull(entry: Map.Entry<*, *>?): Any? = entry?.key
}
