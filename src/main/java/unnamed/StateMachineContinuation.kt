/*
 * Holds the suspended state of ChannelRunner.runLocked. On resumption, invokeSuspend stores the
 * result, sets the sign bit of stateBits while keeping its other bits, and calls runLocked again
 * with this same object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class StateMachineContinuation(
    private val owner: ChannelRunner,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {
    var inner: ChannelRunner? = null
    var cursor: LockState? = null
    var result: Result<Any?> = Result.success(null)
    var stateBits: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        stateBits = stateBits or Int.MIN_VALUE
        return owner.runLocked(this)
    }
}
