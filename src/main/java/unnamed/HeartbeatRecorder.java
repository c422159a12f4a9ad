/*
 * The stored heartbeats (firebase-common HeartBeatInfoStorage, package-private there): for each
 * user agent, the set of UTC dates on which a heartbeat was recorded, kept in SharedPreferences
 * and changed through storage.
 */
package unnamed;

import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public final class HeartbeatRecorder {
    public final HeartbeatStorage storage;

    public HeartbeatRecorder(SharedPreferences preferences) {
        this.storage = new HeartbeatStorage(preferences);
    }

    /** The day of the given time as yyyy-MM-dd in UTC. */
    public static String formatDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** One HeartbeatEntry for each user agent with recorded dates. */
    public synchronized ArrayList getAllHeartbeats() {
        ArrayList entries = new ArrayList();
        for (Map.Entry<String, ?> stored : storage.preferences.getAll().entrySet()) {
            if (stored.getValue() instanceof Set) {
                entries.add(new HeartbeatEntry(stored.getKey(), new ArrayList<>((Set<?>) stored.getValue())));
            }
        }
        return entries;
    }
}
