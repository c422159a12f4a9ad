/*
 * The IO dispatcher (kotlinx Dispatchers.IO).
 */
package unnamed;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

public final class IoDispatcherHolder {
    public static final CoroutineDispatcher dispatcher = Dispatchers.getIO();

    private IoDispatcherHolder() {
    }
}
