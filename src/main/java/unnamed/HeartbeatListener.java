/*
 * The transaction run once the stored heartbeats have been read for sending: it removes every
 * user agent's recorded dates, so each heartbeat is sent once.
 */
package unnamed;

import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public final class HeartbeatListener implements HeartbeatStorage.Transaction {
    public final HeartbeatRecorder recorder;

    public HeartbeatListener(HeartbeatRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void apply(SharedPreferences current, SharedPreferences.Editor editor) {
        for (Map.Entry<String, ?> stored : current.getAll().entrySet()) {
            if (stored.getValue() instanceof Set) {
                editor.remove(stored.getKey());
            }
        }
    }
}
