/*
 * The coroutine scope bound to an activity's lifecycle, as NavigationMenuHandler types it; its jobs
 * are cancelled when the activity is destroyed (see ActivityLifecycleScope).
 */
package unnamed;

import kotlinx.coroutines.CoroutineScope;

public interface CoroutineScope2 extends CoroutineScope {
}
