/*
 * Re-enters ChannelRunner.execute after a suspension. savedRunner, result and label carry state
 * between entries into execute.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

// Continuation of ChannelRunner.execute: stores the resumed result and re-enters it.
class DelegatingContinuation(
    val target: ChannelRunner,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {
    var savedRunner: ChannelRunner? = null
    var result: Result<Any?> = Result.success(null)
    var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The sign bit marks a resumption for the state machine in execute.
        label = label or Int.MIN_VALUE
        // Whatever execute returns, including a suspension marker, goes straight back to the
        // caller.
        return target.execute(this)
    }
}
