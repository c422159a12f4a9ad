/*
 * The shared empty read-only map (kotlin.collections emptyMap).
 */
package unnamed;

import java.util.Map;
import kotlin.collections.MapsKt;

public final class EmptyMaps {
    public static final Map instance = MapsKt.emptyMap();

    private EmptyMaps() {
    }
}
