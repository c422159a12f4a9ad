/*
 * Starts a scheduled task once it is given the callback that learns of the task's failure
 * (firebase-common DelegatingScheduledFuture's resolver).
 */
package unnamed;

import java.util.concurrent.ScheduledFuture;

public interface ScheduledTaskFactory {
    ScheduledFuture schedule(TaskCallback callback);
}
