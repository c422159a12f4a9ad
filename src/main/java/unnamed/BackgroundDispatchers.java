/*
 * The IO dispatcher (kotlinx Dispatchers.IO), as ChannelOptionsListener reads it.
 */
package unnamed;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

public final class BackgroundDispatchers {
    public static final CoroutineDispatcher worker = Dispatchers.getIO();

    private BackgroundDispatchers() {
    }
}
