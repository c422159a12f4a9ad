/*
 * Runs the state's call, turning a thrown error into an ErrorResult, always paired with true.
 */
package unnamed

class ResultCallLambda(private val state: ChannelState) {
    suspend fun invoke(): Pair<CallResult, Boolean> {
        val result = try { state.performCall(true) } catch (t: Throwable) { ErrorResult(t, (state.currentRunner() as GatedRunner).currentCount()) }
        return Pair(result, true)
    }
}
