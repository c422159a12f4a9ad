/*
 * The user agents a heartbeat is recorded for: here the one agent it is built with.
 */
package unnamed;

import java.util.HashSet;

public final class AgentSet extends HashSet<String> {
    public AgentSet(String agent) {
        add(agent);
    }
}
