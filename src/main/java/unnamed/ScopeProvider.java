/*
 * The lifecycle-bound coroutine scope of an activity (androidx.lifecycle lifecycleScope) under
 * the name PopupUpdateTask calls it by.
 */
package unnamed;

import androidx.lifecycle.LifecycleOwner;

public final class ScopeProvider {
    private ScopeProvider() {
    }

    public static ActivityScope scopeOf(LifecycleOwner owner) {
        return new ActivityLifecycleScope(owner);
    }
}
