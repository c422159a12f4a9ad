/*
 * Holds the suspended state of DistinctUntilChangedCollector.emit. invokeSuspend stores the
 * result, sets label's top bit and calls emit again with this object so it resumes with source and
 * value intact.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class EmitContinuation(val collector: DistinctUntilChangedCollector, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var source: DistinctUntilChangedCollector? = null
    var value: Any? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return collector.emit(null, this)
    }
}
