/*
 * Holds two empty HashSets, pending and ready, created per instance, together with the
 * TrackerOwner passed in.
 */
package unnamed;

import com.google.firebase.components.Component;

import java.util.HashSet;

public final class KeyTracker {
    public final HashSet pendingSet;
    public final HashSet readySet;
    public final Component parent;

    public KeyTracker(Component parent) {
        this.pendingSet = new HashSet();
        this.readySet = new HashSet();
        this.parent = parent;
    }
}
