/*
 * Wraps each emitted value with this collector's slot, sends it to the shared buffer, then yields.
 */
package unnamed

import kotlinx.coroutines.yield
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.FlowCollector

class FlowForwarder(
    private val upstream: SendChannel<Any?>,
    private val slot: Int
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        upstream.send(IndexedValue(slot, value))
        // give other coroutines a chance to run between emissions
        yield()
    }
}
