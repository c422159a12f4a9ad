/*
 * Schedules a task at a given time, and releases a pending continuation.
 */
package unnamed;

public interface TaskDispatcher {

    DispatchHandle dispatch(long timeMillis, Task task, ap context);

    void release(long timeMillis, lh continuation);
}
