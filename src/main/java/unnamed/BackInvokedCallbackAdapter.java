/*
 * The OnBackInvokedCallback BackDispatcherCompat makes: it runs its target as a Runnable when back
 * is invoked. callbackType picks the back target; only the Runnable one is made here.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

public final class BackInvokedCallbackAdapter implements OnBackInvokedCallback {
    public final Object callbackTarget;
    public final int callbackType;

    public BackInvokedCallbackAdapter(int type, Object target) {
        callbackType = type;
        callbackTarget = target;
    }

    public final void onBackInvoked() {
        Object target = this.callbackTarget;
        // A target that does not match its type's cast throws ClassCastException when back is
        // invoked, not at construction.
        ((Runnable) target).run();
    }
}
