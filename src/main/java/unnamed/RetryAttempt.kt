/*
 * Wraps one call into the owner with a fixed starting attempt count. Variant 0 fetches and pairs
 * the result, or an ErrorResult on any Throwable, with the flag. Any other variant loads through
 * sourceLoader and wraps the result in a PlaybackEvent. In both cases a true flag swaps the stored
 * count for the owner's current retry count.
 */
package unnamed

import kotlin.Pair

class RetryAttempt(
    private val owner: ChannelFlowController,
    private val attempts: Int,
    private val variant: Int
) {
    suspend operator fun invoke(value: Boolean): Any? = when (variant) {
        0 -> runVariantZero(value)
        else -> runVariantOne(value)
    }

    private suspend fun runVariantZero(value: Boolean): Pair<CallResult, Boolean> = try {
        val result = owner.fetch(value)
        result to value
    } catch (e: Throwable) {
        // When the flag is set, the failure carries the current retry count instead of the initial one.
        if (value) {
            val counter = owner.retryCounter()
            ErrorResult(e, counter.currentCount()) to value
        } else {
            ErrorResult(e, attempts) to value
        }
    }

    private suspend fun runVariantOne(value: Boolean): PlaybackEvent {
        val raw: Any? = owner.sourceLoader.load(SyncMapper(3, null))
        var count = attempts
        if (value) {
            val counter = owner.retryCounter()
            count = counter.currentCount()
        }
        // A null load gives a hash of 0, and raw stays null inside the event.
        return PlaybackEvent(raw?.hashCode() ?: 0, count, raw)
    }
}
