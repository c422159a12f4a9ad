/*
 * Main-thread job of the heartbeat for a reply that says the device is blocked or the user limit
 * is reached (selector 1, the only one created): shows that message the way a blocked sync does.
 */
package unnamed

import com.example.chitraiptv.MainActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class MessageTask(
    private val activity: MainActivity,
    private val message: String,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    @Suppress("UNUSED_PARAMETER") selector: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = showServerError(true, activity, message)
}
