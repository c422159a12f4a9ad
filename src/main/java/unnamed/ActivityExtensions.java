/*
 * Activity helpers: the lifecycle-bound coroutine scope of
 * an activity (androidx.lifecycle lifecycleScope) and a one-element channel list (listOf).
 */
package unnamed;

import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;
import java.util.List;
import kotlin.collections.CollectionsKt;

public final class ActivityExtensions {
    private ActivityExtensions() {
    }

    public static LifecycleScope getLifecycleScope(LifecycleOwner owner) {
        return new ActivityLifecycleScope(owner);
    }

    /** The activity's lifecycleScope itself. */
    public static LifecycleCoroutineScope lifecycleScope(LifecycleOwner owner) {
        return LifecycleOwnerKt.getLifecycleScope(owner);
    }

    public static <T> List<T> asChannelList(T item) {
        return CollectionsKt.listOf(item);
    }

}
