/*
 * A queue of strings kept in SharedPreferences, as firebase-messaging's SharedPreferencesQueue
 * (package-private there): the items live in queue, joined by the separator under one preference
 * key, and sync writes them back; the executor runs those writes.
 */
package unnamed;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayDeque;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class QueueStore {
    public final ArrayDeque<String> queue = new ArrayDeque<>();
    public final ScheduledThreadPoolExecutor executor;
    public final SharedPreferences preferences;
    public final String queueName;
    public final String separator;

    public QueueStore(SharedPreferences preferences, String queueName, String separator,
            ScheduledThreadPoolExecutor executor) {
        this.preferences = preferences;
        this.queueName = queueName;
        this.separator = separator;
        this.executor = executor;
        String stored = preferences.getString(queueName, "");
        if (!TextUtils.isEmpty(stored)) {
            for (String item : stored.split(java.util.regex.Pattern.quote(separator), -1)) {
                if (!TextUtils.isEmpty(item)) {
                    queue.add(item);
                }
            }
        }
    }

    /** Writes the current items to the preference, each followed by the separator. */
    public void sync() {
        StringBuilder joined = new StringBuilder();
        synchronized (queue) {
            for (String item : queue) {
                joined.append(item).append(separator);
            }
        }
        preferences.edit().putString(queueName, joined.toString()).commit();
    }
}
