/*
 * The scheduler behind firebase-common's DelegatingScheduledExecutorService: the executor that
 * times scheduled tasks.
 */
package unnamed;

import java.util.concurrent.ScheduledExecutorService;

public final class ScheduledExecutorHolder {
    public final ScheduledExecutorService executor;

    public ScheduledExecutorHolder(ScheduledExecutorService executor) {
        this.executor = executor;
    }
}
