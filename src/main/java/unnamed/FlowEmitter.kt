/*
 * Acts as a collector whose behavior depends on kind. Kind 0 publishes true to a ChannelState
 * unless its store snapshot is a PendingUpdate. Other kinds store the value and abort the flow.
 * The suppression gives access to the internal AbortFlowException.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException
import kotlin.jvm.internal.Ref

class FlowEmitter(
    private val kind: Int,
    private val target: Any
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val state = target as ChannelState
                if (state.stateStore.snapshot() !is PendingUpdate) {
                    state.publish(true)
                }
            }
            else -> {
                (target as Ref.ObjectRef<Any?>).element = value
                // Throwing ends upstream collection right after the value is stored, so only the
                // first emitted value is kept.
                throw AbortFlowException(this)
            }
        }
    }
}
