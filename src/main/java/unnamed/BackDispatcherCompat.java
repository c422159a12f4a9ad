/*
 * Static helpers for the platform back-invocation API: they find a view's dispatcher, wrap a
 * Runnable as an OnBackInvokedCallback, and register or unregister callbacks. The Object
 * parameters are cast to dispatcher and callback, so other types throw ClassCastException.
 */
package unnamed;

import android.view.View;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import java.util.Objects;

public abstract class BackDispatcherCompat {

    public static OnBackInvokedDispatcher findDispatcher(final View view) {
        return
                view.findOnBackInvokedDispatcher();
    }

    /**
     * A null runnable is rejected here. The 3 is passed on to the adapter unchanged.
     */
    public static OnBackInvokedCallback toCallback(final Runnable runnable) {
        Objects.requireNonNull(runnable);
        return new BackInvokedCallbackAdapter(
                3,
                runnable
        );
    }

    /**
     * Priority 1000000 is OnBackInvokedDispatcher.PRIORITY_OVERLAY, which ranks this callback
     * ahead of callbacks at the default priority.
     */
    public static void registerCallback(
            final Object dispatcher,
            final Object callback
    ) {
        ((OnBackInvokedDispatcher) dispatcher).registerOnBackInvokedCallback(
                1000000,
                (OnBackInvokedCallback) callback
        );
    }

    /**
     * Must receive the same dispatcher and callback instance that were registered.
     */
    public static void unregisterCallback(
            final Object dispatcher,
            final Object callback
    ) {
        ((OnBackInvokedDispatcher) dispatcher).unregisterOnBackInvokedCallback(
                (OnBackInvokedCallback) callback
        );
    }
}
