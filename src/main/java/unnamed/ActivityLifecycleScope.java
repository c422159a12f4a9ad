/*
 * An activity's lifecycle-bound coroutine scope: it runs in the context of androidx.lifecycle's
 * lifecycleScope (main thread, a supervisor job cancelled when the activity is destroyed), as a
 * LifecycleScope.
 */
package unnamed;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.CoroutineContext;

public final class ActivityLifecycleScope implements LifecycleScope {
    private final CoroutineContext coroutineContext;

    public ActivityLifecycleScope(LifecycleOwner owner) {
        this.coroutineContext = LifecycleOwnerKt.getLifecycleScope(owner).getCoroutineContext();
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return coroutineContext;
    }
}
