/*
 * A Runnable whose kind is fixed at construction; kind 20 (the one CommandQueue posts) writes a
 * QueueStore's items back to its preferences.
 */
package unnamed;

public final class DispatchTask implements Runnable {
    public final int kind;
    public final QueueStore store;

    public DispatchTask(int kind, QueueStore store) {
        this.kind = kind;
        this.store = store;
    }

    @Override
    public void run() {
        store.sync();
    }
}
