/*
 * One run of a periodic task: it runs the task, and when the task throws it tells the callback
 * and rethrows, which ends the periodic schedule. kind tells the fixed-rate (0) and fixed-delay
 * (2) schedules apart; both run the same way.
 */
package unnamed;

public final class PeriodicTaskWrapper implements Runnable {
    public final ScheduledExecutorHolder scheduler;
    public final Runnable task;
    public final TaskCallback callback;
    public final int kind;

    public PeriodicTaskWrapper(ScheduledExecutorHolder scheduler, Runnable task, TaskCallback callback, int kind) {
        this.scheduler = scheduler;
        this.task = task;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            task.run();
        } catch (RuntimeException e) {
            callback.setException(e);
            throw e;
        }
    }
}
