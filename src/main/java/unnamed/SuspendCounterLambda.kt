/*
 * The sequence number is stored in the caller's IntRef before the write, so the caller can read
 * which number this payload got even if writeAndSync throws.
 */
package unnamed

import kotlin.jvm.internal.Ref

// Takes the next sequence number, hands the payload to the writer and, if asked, posts an event for it.
class SuspendCounterLambda(
    private val counter: Ref.IntRef,
    private val owner: ChannelState,
    private val payload: Any?,
    private val notify: Boolean,
) {
    suspend fun invoke(scope: SyncedFileWriter) {
        val counterSource = owner.counterSource()
        counter.element = counterSource.counter.atomic.incrementAndGet()
        scope.writeAndSync(payload)
        if (!notify) return
        val message = payload
        // A null payload is posted with a hash of 0.
        owner.bus.post(PlaybackEvent(payload?.hashCode() ?: 0, counter.element, message))
    }
}
