/*
 * The coroutine scope bound to an activity's lifecycle, as PlayerScreenHelper and PopupUpdateTask types it; its jobs
 * are cancelled when the activity is destroyed (see ActivityLifecycleScope).
 */
package unnamed;

import kotlinx.coroutines.CoroutineScope;

public interface ActivityScope extends CoroutineScope {
}
