/*
 * Reads and removes the head entry of a shared QueueStore, whose strings of the form a!b become
 * QueueEntry objects. Both methods lock this object first and then the store's queue, always in
 * that order.
 */
package unnamed;

import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.regex.Pattern;

public final class CommandQueue {
    public static WeakReference instanceRef;
    public QueueStore store;

    // Stored entries hold two parts joined by '!'.
    public final synchronized QueueEntry peek() {
        String head;
        QueueStore queueStore = this.store;
        synchronized (queueStore.queue) {
            head = (String) ((ArrayDeque) queueStore.queue).peek();
        }
        Pattern pattern = QueueEntry.namePattern;
        QueueEntry entry = null;
        // A null or empty head, as on an empty queue, returns null. The split limit of -1 keeps
        // trailing empty parts, so "a!" yields two parts, while "a!b!c" yields three and returns
        // null.
        if (!TextUtils.isEmpty(head)) {
            String[] split = head.split("!", -1);
            if (split.length == 2) {
                entry = new QueueEntry(split[0], split[1]);
            }
        }
        return entry;
    }

    public final synchronized void remove(QueueEntry entry) {
        QueueStore queueStore = this.store;
        String serialized = entry.serialized;
        synchronized (queueStore.queue) {
            // The dispatch task is queued only when the string was actually present, so removing
            // an absent entry does nothing.
            if (((ArrayDeque) queueStore.queue).remove(serialized)) {
                ((ScheduledThreadPoolExecutor) queueStore.executor).execute(new DispatchTask(20, queueStore));
            }
        }
    }
}
