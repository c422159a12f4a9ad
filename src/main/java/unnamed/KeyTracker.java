/*
 * Holds two empty HashSets, pending and ready, created per instance, together with the
 * TrackerOwner passed in.
 */
package unnamed;

import java.util.HashSet;

public final class KeyTracker {
    public final HashSet pendingSet;
    public final HashSet readySet;
    public final TrackerOwner parent;

    public KeyTracker(TrackerOwner parent) {
        this.pendingSet = new HashSet();
        this.readySet = new HashSet();
        this.parent = parent;
    }
}
