/*
 * Lifecycle observer that waits for ON_CREATE, then takes the activity's back-invoked dispatcher
 * and hands it to the registrar; every other event is ignored.
 */
package unnamed;

import android.window.OnBackInvokedDispatcher;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedDispatcher;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class BackCallbackObserver implements LifecycleEventObserver {
    public final OnBackPressedDispatcher registrar;
    public final ComponentActivity activity;

    public BackCallbackObserver(
            OnBackPressedDispatcher registrar,
            ComponentActivity activity
    ) {
        this.registrar = registrar;
        this.activity = activity;
    }

    @Override
    public void onStateChanged(
            LifecycleOwner source,
            Lifecycle.Event event
    ) {
        if (event == Lifecycle.Event.ON_CREATE) {
            OnBackInvokedDispatcher dispatcher =
                    activity.getOnBackInvokedDispatcher();

            // Runs on each ON_CREATE event. The registrar decides which callback goes onto the
            // dispatcher.
            registrar.setOnBackInvokedDispatcher(dispatcher);
        }
    }
}
