/*
 * Adds all elements of an Iterable to a collection (kotlin.collections addAll).
 */
package unnamed;

import java.util.Collection;
import kotlin.collections.CollectionsKt;

public final class CollectionsOps {
    private CollectionsOps() {
    }

    public static <T> boolean addAll(Collection<? super T> collection, Iterable<? extends T> elements) {
        return CollectionsKt.addAll(collection, elements);
    }
}
