/*
 * Wraps each emitted value with this collector's slot, sends it to the shared buffer, then yields.
 */
package unnamed

import kotlinx.coroutines.yield

class FlowForwarder(
    private val upstream: ChannelBuffer,
    private val slot: Int
) : FlowCollector {

    override suspend fun emit(value: Any?) {
        upstream.send(IndexedEntry(slot, value))
        // give other coroutines a chance to run between emissions
        yield()
    }
}
