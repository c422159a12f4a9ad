/*
 * The size of an Iterable when it is a Collection, else 10 (kotlin.collections
 * collectionSizeOrDefault), used as the initial capacity of a list built from it.
 */
package unnamed;

import kotlin.collections.CollectionsKt;

public final class CollectionSizes {
    private CollectionSizes() {
    }

    public static int sizeOrDefault(Iterable<?> items) {
        return CollectionsKt.collectionSizeOrDefault(items, 10);
    }
}
