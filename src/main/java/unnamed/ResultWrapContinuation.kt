/*
 * Calls pollOrWait with null and zero arguments and wraps whatever it returns in a ResultValue.
 */
package unnamed

// Resumes the pending receive on the owner and boxes its result.
class ResultWrapContinuation(
    private val owner: ChannelBuffer,
) {

    suspend fun invokeSuspend(): ResultValue<*> {
        val received = owner.pollOrWait(null, 0, 0L)

        return ResultValue(received)
    }
}
