/*
 * Learns that a scheduled task failed (firebase-common DelegatingScheduledFuture's completer).
 */
package unnamed;

public interface TaskCallback {
    void setException(Throwable failure);
}
