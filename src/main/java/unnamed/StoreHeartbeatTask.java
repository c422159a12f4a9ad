/*
 * The transaction that records one heartbeat: the date is added to the recorded dates of each
 * agent in agents, at most once a day per agent.
 */
package unnamed;

import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class StoreHeartbeatTask implements HeartbeatStorage.Transaction {
    public final HeartbeatRecorder recorder;
    public final String date;
    public final String agent;
    public final AgentSet agents;

    public StoreHeartbeatTask(HeartbeatRecorder recorder, String date, String agent, AgentSet agents) {
        this.recorder = recorder;
        this.date = date;
        this.agent = agent;
        this.agents = agents;
    }

    @Override
    public void apply(SharedPreferences current, SharedPreferences.Editor editor) {
        for (String each : agents) {
            Set<String> dates = new HashSet<>(current.getStringSet(each, Collections.<String>emptySet()));
            if (dates.add(date)) {
                editor.putStringSet(each, dates);
            }
        }
    }
}
