/*
 * SharedPreferences changed in transactions: each transaction reads the current values and
 * writes through one editor, and the writes are committed together.
 */
package unnamed;

import android.content.SharedPreferences;

public final class HeartbeatStorage {
    /** One change to the stored heartbeats. */
    public interface Transaction {
        void apply(SharedPreferences current, SharedPreferences.Editor editor);
    }

    public final SharedPreferences preferences;

    public HeartbeatStorage(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public synchronized void runInTransaction(Transaction transaction) {
        SharedPreferences.Editor editor = preferences.edit();
        transaction.apply(preferences, editor);
        editor.commit();
    }
}
