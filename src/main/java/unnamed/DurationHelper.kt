/*
 * Builds a kotlin.time Duration from a number and a unit (kotlin.time toDuration), under the
 * names BufferWatchdog calls it by.
 */
package unnamed

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

object DurationHelper {
    @JvmStatic
    fun intToDuration(value: Int, unit: DurationUnit): Duration = value.toDuration(unit)

    @JvmStatic
    fun longToDuration(value: Long, unit: DurationUnit): Duration = value.toDuration(unit)

    /** Guava's checkState for the copied Guava iterators: throws IllegalStateException when false. */
    @JvmStatic
    fun checkState(expression: Boolean) = com.google.common.base.Preconditions.checkState(expression)

    /** The entry's key, or null for a null entry (Guava Maps.keyOrNull). */
    @JvmStatic
    fun keyOrNull(entry: Map.Entry<*, *>?): Any? = entry?.key
}
