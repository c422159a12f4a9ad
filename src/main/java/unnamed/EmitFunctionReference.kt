/*
 * Holds FlowCollector.emit as a suspend function value that takes the collector and the item.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

object EmitFunctionReference {
    val instance: suspend (FlowCollector<Any?>, Any?) -> Unit = FlowCollector<Any?>::emit
}
