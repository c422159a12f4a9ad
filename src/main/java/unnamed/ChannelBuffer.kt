/*
 * A buffered channel of values and the boxed result of a receive from it: the parts of kotlinx
 * BufferedChannel.receiveCatching that its internal receive path gives (segment, index and
 * counter are that path's own positions; here the channel keeps them itself).
 */
package unnamed

import kotlinx.coroutines.channels.Channel

class ChannelBuffer(private val channel: Channel<Any?> = Channel(Channel.BUFFERED)) {
    // Takes the next value, suspending until one is sent.
    suspend fun pollOrWait(segment: Any?, index: Int, counter: Long): Any? = channel.receive()
}

class ResultValue<T>(val value: T)
