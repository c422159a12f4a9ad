/*
 * Defers a periodic schedule: it captures the executor holder, task, initial delay, period and
 * unit, and submits a PeriodicTaskWrapper to the executor only when schedule is called with a
 * callback.
 */
package unnamed;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class PeriodicScheduling implements ScheduledTaskFactory {
    /**
     * Mode 0 selects fixed-rate scheduling; every other value selects fixed-delay.
     */
    public final int mode;
    public final ScheduledExecutorHolder scheduler;
    public final Runnable task;
    public final long initialDelay;
    public final long period;
    public final TimeUnit unit;

    public PeriodicScheduling(ScheduledExecutorHolder scheduler, Runnable task, long initialDelay, long period, TimeUnit unit, int mode) {
        this.mode = mode;
        this.scheduler = scheduler;
        this.task = task;
        this.initialDelay = initialDelay;
        this.period = period;
        this.unit = unit;
    }

    /**
     * Under fixed rate each period is counted from a run's start; under fixed delay it is counted
     * from a run's end. With initialDelay 5, period 10 and seconds, fixed-rate runs start at 5, 15
     * and 25. The wrapper gets tag 0 or 2 to match the mode.
     */
    @Override
    public final ScheduledFuture schedule(TaskCallback callback) {
        switch (this.mode) {
            case 0 -> {
                long initialDelay = this.initialDelay;
                long period = this.period;
                TimeUnit unit = this.unit;
                Runnable task = this.task;
                ScheduledExecutorHolder scheduler = this.scheduler;
                return scheduler.executor.scheduleAtFixedRate(new PeriodicTaskWrapper(scheduler, task, callback, 0), initialDelay, period, unit);
            }
            default -> {
                long initialDelay = this.initialDelay;
                long period = this.period;
                TimeUnit unit = this.unit;
                Runnable task = this.task;
                ScheduledExecutorHolder scheduler = this.scheduler;
                return scheduler.executor.scheduleWithFixedDelay(new PeriodicTaskWrapper(scheduler, task, callback, 2), initialDelay, period, unit);
            }
        }
    }

}
