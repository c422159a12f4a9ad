package unnamed;

import android.window.OnBackInvokedCallback;

/**
 * One class serves several back-press targets. callbackType picks how callbackTarget is cast and
 * called, and any type other than 0–2 runs it as a Runnable.
 */
public final class BackInvokedCallbackAdapter implements OnBackInvokedCallback {
    public final Object callbackTarget;
    public final int callbackType;

    public BackInvokedCallbackAdapter(int type, Object target) {
        callbackType = type;
        callbackTarget = target;
    }

    public final void onBackInvoked() {
        int type = this.callbackType;
        Object target = this.callbackTarget;
        // A target that does not match its type's cast throws ClassCastException when back is
        // invoked, not at construction.
        switch (type) {
            case 0: {
                ((i7) target).B();
                return;
            }
            case 1: {
                ((mw0) target).c();
                return;
            }
            case 2: {
                ((z31) target).a();
                return;
            }
            default: {
                ((Runnable) target).run();
            }
        }
    }
}
