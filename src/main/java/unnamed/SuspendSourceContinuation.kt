/*
 * Holds the suspended state of ChannelState.collectFrom, keeping the flow and an index across a
 * suspension. invokeSuspend stores the result, sets label's top bit and re-enters collectFrom with
 * this object.
 */
package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

class SuspendSourceContinuation(val owner: ChannelState, completion: ContinuationImpl?) : ContinuationImpl(completion) {
    var flow: ChannelState? = null
    var index: Int = 0
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return owner.collectFrom(this)
    }
}
