/*
 * The lifecycle-bound coroutine scope of an activity (androidx.lifecycle lifecycleScope) under
 * the name PlayerScreenHelper calls it by.
 */
package unnamed;

import androidx.lifecycle.LifecycleOwner;

public final class ContinuationUtils {
    private ContinuationUtils() {
    }

    public static ActivityScope lifecycleScope(LifecycleOwner owner) {
        return new ActivityLifecycleScope(owner);
    }
}
