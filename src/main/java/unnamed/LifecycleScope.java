/*
 * The coroutine scope bound to an activity's lifecycle; its jobs are cancelled when the activity
 * is destroyed (see ActivityLifecycleScope).
 */
package unnamed;

import kotlinx.coroutines.CoroutineScope;

public interface LifecycleScope extends CoroutineScope {
}
