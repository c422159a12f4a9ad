/*
 * The IO dispatcher (kotlinx Dispatchers.IO) under the field names the app reads it by.
 */
package unnamed;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

public final class DispatcherHolder {
    public static final CoroutineDispatcher io = Dispatchers.getIO();
    public static final CoroutineDispatcher background = Dispatchers.getIO();
    public static final CoroutineDispatcher e = Dispatchers.getIO();

    private DispatcherHolder() {
    }
}
