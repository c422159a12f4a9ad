/*
 * Runs a collector's block in another coroutine context without dispatching, as kotlinx flow's
 * internal withContextUndispatched does: the context's thread-local elements are installed around
 * the call and the caller is resumed directly when the block finishes.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

object ContextHelper {
    suspend fun <V> withContextUndispatched(
        newContext: CoroutineContext,
        value: V,
        countOrElement: Any?,
        block: suspend (V) -> Unit
    ): Unit = suspendCoroutineUninterceptedOrReturn { caller ->
        val oldValue = updateThreadContext(newContext, countOrElement)
        try {
            block.startCoroutineUninterceptedOrReturn(value, Continuation(newContext) { caller.resumeWith(it) })
        } finally {
            restoreThreadContext(newContext, oldValue)
        }
    }
}
