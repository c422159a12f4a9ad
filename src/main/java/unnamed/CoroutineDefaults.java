/*
 * The dispatcher PlayerEventListener launches its player watchdogs on. They touch the player and
 * its views, so it is the main-thread dispatcher (kotlinx Dispatchers.Main).
 */
package unnamed;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

public final class CoroutineDefaults {
    public static final CoroutineDispatcher defaultDispatcher = Dispatchers.getMain();

    private CoroutineDefaults() {
    }
}
