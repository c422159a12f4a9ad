/*
 * Merges the entries of the second MapFieldLite into the first. When the second is empty, it
 * returns the first untouched. An immutable first map is never modified: it is replaced by a
 * mutable copy, and the copy is merged and returned.
 */
package unnamed;

import androidx.datastore.preferences.protobuf.MapFieldLite;

public final class ProtoMapMerger {
    public static MapFieldLite mergeMaps(Object first, Object second) {
        MapFieldLite targetMap = (MapFieldLite) first;
        MapFieldLite sourceMap = (MapFieldLite) second;
        if (sourceMap.isEmpty()) {
            return targetMap;
        } else {
            if (!targetMap.isMutable()) {
                targetMap = targetMap.mutableCopy();
            }
            targetMap.mergeFrom(sourceMap);
            return targetMap;
        }
    }
}
