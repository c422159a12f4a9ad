/*
 * Cancellation handler that treats a child flow's ChildCancelledException as ignorable and leaves
 * every other throwable to p.
 */
package unnamed;

import kotlinx.coroutines.flow.internal.ChildCancelledException;

public final class ChildFailureHandler extends ChannelExceptionHandler {
    public ChildFailureHandler(ro context, ap continuation) {
        super(context, continuation);
    }

    // A child flow's own cancellation is swallowed instead of cancelling this coroutine.
    @Override
    public final boolean isIgnorableException(Throwable th) {
        if (th instanceof ChildCancelledException) return true;
        // Whatever p decides applies to every other throwable, including other cancellation types.
        return p(th);
    }
}
