/*
 * Unwraps a flow of wrapped values for the collector it holds. Each emitted value is matched by
 * type: an oq has its b passed to downstream, a j91 has its b thrown, and f50 or zu1 fail
 * collection with an IllegalStateException.
 */
package androidx.datastore.core

import kotlin.NoWhenBranchMatchedException
import kotlinx.coroutines.flow.FlowCollector

import unnamed.f50
import unnamed.j91
import unnamed.oq
import unnamed.zu1

// Unwraps each emitted state: forwards its value downstream or rethrows its error.
class a(@JvmField val downstream: FlowCollector<Any?>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (value) {
            is j91 -> {
                // Throwing from emit ends collection for the caller, so nothing after this value
                // reaches downstream.
                throw value.b
            }
            is oq -> {
                downstream.emit(value.b)
            }
            is f50, is zu1 -> {
                error(
                    "This is a bug in DataStore. Please file a bug at: " +
                        "https://issuetracker.google.com/issues/new?component=907884&template=1466542"
                )
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
