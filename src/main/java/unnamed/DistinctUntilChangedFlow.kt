/*
 * Collects the upstream flow through a DistinctUntilChangedCollector, which receives the
 * downstream collector and the comparison task.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

class DistinctUntilChangedFlow(
    private val upstream: Flow<Any?>,
    private val comparison: SuspendTask
) : ChannelLoadAction {

    override suspend fun execute(collector: FlowCollector<Any?>) {
        // Each execute call gets its own flag, so every collection starts as though nothing had
        // been emitted yet.
        val hasEmitted = Ref.BooleanRef()
        val intermediateCollector = DistinctUntilChangedCollector(hasEmitted, collector) { comparison(it) as Boolean }
        upstream.collect(intermediateCollector)
    }
}
