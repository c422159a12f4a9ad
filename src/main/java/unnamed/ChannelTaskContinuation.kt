/*
 * Holds the suspended state of ChannelState2.process. Its fields keep that function's channel,
 * collector, entry, job and value across a suspension, and invokeSuspend re-enters process with
 * this object after setting label's top bit.
 */
package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

class ChannelTaskContinuation(val owner: ChannelState2, completion: ContinuationImpl?) : ContinuationImpl(completion) {
    var channel: ChannelState2? = null
    var scope: FlowCollector? = null
    var entry: ChannelEntry2? = null
    var job: CancellableJob? = null
    var value: Any? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return owner.process(null, this)
    }
}
