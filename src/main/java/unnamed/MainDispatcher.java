/*
 * The main-thread dispatcher (kotlinx Dispatchers.Main), as PlayerScreenHelper reads it.
 */
package unnamed;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

public final class MainDispatcher {
    public static final CoroutineDispatcher dispatcher = Dispatchers.getMain();

    private MainDispatcher() {
    }
}
