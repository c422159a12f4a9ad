/*
 * The main-thread dispatcher (kotlinx Dispatchers.Main) under the field names the app reads it by.
 */
package unnamed;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

public final class DispatcherHolder2 {
    public static final CoroutineDispatcher dispatcher = Dispatchers.getMain();
    public static final CoroutineDispatcher main = Dispatchers.getMain();

    private DispatcherHolder2() {
    }
}
