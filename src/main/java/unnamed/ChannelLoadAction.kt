/*
 * Defines one suspending step that acts on a ChannelsContext.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

interface ChannelLoadAction {
    suspend fun execute(collector: FlowCollector<Any?>)
}
