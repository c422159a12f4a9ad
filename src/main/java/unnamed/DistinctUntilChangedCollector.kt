/*
 * Wraps a downstream FlowCollector in one of two ways, chosen by the constructor and recorded in
 * mode. Mode 0 drops leading values while the predicate returns true, then forwards everything
 * from the first failing value onward, recording that switch in a shared BooleanRef. Mode 1
 * forwards each value through ContextHelper.withContextUndispatched with the given context and the
 * thread-context elements computed once at construction.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

class DistinctUntilChangedCollector : FlowCollector<Any?> {
    private val mode: Int
    private val source: Ref.BooleanRef?
    private val collector: FlowCollector<Any?>?
    private val predicate: (suspend (Any?) -> Boolean)?
    private val context: CoroutineContext?
    private val countOrElement: Any?
    private val emitBlock: (suspend (Any?) -> Unit)?

    // Drops values while the predicate holds, then passes every value on
    constructor(matched: Ref.BooleanRef, flowCollector: FlowCollector<Any?>, predicate: suspend (Any?) -> Boolean) {
        mode = 0
        source = matched
        collector = flowCollector
        this.predicate = predicate
        context = null
        countOrElement = null
        emitBlock = null
    }

    // Emits every value to the collector inside the given context
    constructor(flowCollector: FlowCollector<Any?>, context: CoroutineContext) {
        mode = 1
        source = null
        collector = null
        predicate = null
        this.context = context
        countOrElement = DelayHelper.threadContextElements(context)
        emitBlock = { flowCollector.emit(it) }
    }

    override suspend fun emit(value: Any?) {
        when (mode) {
            0 -> {
                val matched = this.source!!
                // Once the flag is set it stays set, so the predicate is not called again; with
                // predicate x < 3 on 1, 4, 2, the values 4 and 2 are emitted.
                if (matched.element) {
                    this.collector!!.emit(value)
                } else {
                    if (predicate!!(value)) {
                        return
                    }
                    matched.element = true
                    this.collector!!.emit(value)
                }
            }

            else -> ContextHelper.withContextUndispatched(context!!, value, countOrElement, emitBlock!!)
        }
    }
}
