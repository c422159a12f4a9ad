@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Suspension state of ChannelState.readState.
class ResumeContinuation(val owner: ChannelState, completion: Continuation<Any?>?):
     ContinuationImpl(completion) {
    var state: ChannelState? = null
    var callResult: CallResult? = null
    var flag: Boolean = false
    var result: Result<Any?> = Result.success(null)
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The sign bit marks the call as a resumption.
        label = label or Integer.MIN_VALUE
        return owner.readState(false, this)
    }
}
