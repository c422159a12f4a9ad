/*
 * A unit of work a coroutine scheduler runs (kotlinx.coroutines.scheduling.Task, internal there):
 * it is run by calling execute, and runs as a Runnable too.
 */
package unnamed;

public abstract class BaseTask implements Runnable {
    public abstract void execute();

    @Override
    public final void run() {
        execute();
    }
}
