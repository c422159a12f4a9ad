/*
 * Lifecycle observer that waits for ON_CREATE, then takes the activity's back-invoked dispatcher
 * and hands it to the registrar; every other event is ignored.
 */
package unnamed;

import android.window.OnBackInvokedDispatcher;

import androidx.lifecycle.Lifecycle$Event;

public final class BackCallbackObserver implements LifecycleObserver {
    public final BackCallbackRegistrar registrar;
    public final BackActivity activity;

    public BackCallbackObserver(
            BackCallbackRegistrar registrar,
            BackActivity activity
    ) {
        this.registrar = registrar;
        this.activity = activity;
    }

    @Override
    public void onLifecycleEvent(
            OwnerScope scope,
            Lifecycle$Event event
    ) {
        if (event == Lifecycle$Event.ON_CREATE) {
            OnBackInvokedDispatcher d =
                    activity.getOnBackInvokedDispatcher();

            // Runs on each ON_CREATE event. The registrar decides which callback goes onto the
            // dispatcher.
            registrar.register(d);
        }
    }
}
