/*
 * Cancellation handler that treats a child flow's ChildCancelledException as ignorable and leaves
 * every other throwable to p.
 */
package unnamed;

import kotlinx.coroutines.flow.internal.ChildCancelledException;
import kotlinx.coroutines.internal.ScopeCoroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public final class ChildFailureHandler extends ScopeCoroutine {
    public ChildFailureHandler(CoroutineContext context, Continuation continuation) {
        super(context, continuation);
    }

    // A child flow's own cancellation is swallowed instead of cancelling this coroutine.
    @Override
    public final boolean childCancelled(Throwable cause) {
        if (cause instanceof ChildCancelledException) return true;
        // Whatever p decides applies to every other throwable, including other cancellation types.
        return cancelImpl$kotlinx_coroutines_core(cause);
    }
}
