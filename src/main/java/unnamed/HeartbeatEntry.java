/*
 * The heartbeats of one user agent: the agent string and the dates it was seen on
 * (firebase-common HeartBeatResult).
 */
package unnamed;

import java.util.List;

public final class HeartbeatEntry {
    public final String agent;
    public final List dates;

    public HeartbeatEntry(String agent, List dates) {
        this.agent = agent;
        this.dates = dates;
    }
}
