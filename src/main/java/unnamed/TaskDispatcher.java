/*
 * Schedules a task at a given time, and releases a pending continuation.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.DisposableHandle;

public interface TaskDispatcher {

    DisposableHandle dispatch(long timeMillis, Runnable task, CoroutineContext context);

    void release(long timeMillis, CancellableContinuation continuation);
}
