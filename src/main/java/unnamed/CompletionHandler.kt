/*
 * Runs when a ChannelRunner finishes. It calls the cancel handler first, then closes the runner's
 * ChannelBuffer with the same cause and drains it, passing each leftover element and that cause to
 * consumer.
 */
package unnamed

internal class CompletionHandler(
    private val cancelHandler: CancelHandler,
    private val runner: ChannelRunner,
    private val consumer: (Any?, Throwable?) -> Unit
) : (Throwable?) -> Unit {
    override fun invoke(throwable: Throwable?) {
        cancelHandler.invoke(throwable)
        val channel = runner.channel as ChannelBuffer
        channel.close(throwable, false)
        // Hand every element still buffered to the consumer
        while (true) {
            var value: Any? = channel.receive()
            // Draining stops at the first ChannelEmpty or null element.
            if (value is ChannelEmpty) {
                value = null
            }
            if (value != null) {
                consumer(value, throwable)
            } else {
                return
            }
        }
    }
}
