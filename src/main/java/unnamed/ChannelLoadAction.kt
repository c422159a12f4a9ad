/*
 * Defines one suspending step that acts on a ChannelsContext.
 */
package unnamed

interface ChannelLoadAction {
    suspend fun execute(channels: ChannelsContext)
}
