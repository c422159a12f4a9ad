/*
 * A concurrent hash map split into segments (Guava's MapMakerInternalMap, package-private
 * there): a key's smeared hash picks its segment and its bucket there. Null keys and values are
 * not stored. Iteration goes through MapEntryIterator.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

public class SegmentedMap extends AbstractMap {
    public final MapSegment[] segments;

    public SegmentedMap() {
        segments = new MapSegment[4];
        for (int i = 0; i < segments.length; i++) {
            segments[i] = new MapSegment(16);
        }
    }

    /** Guava's Hashing.smear, which spreads poor hash codes over the bits. */
    private static int hash(Object key) {
        return (int) (0x1b873593L * Integer.rotateLeft((int) (key.hashCode() * 0xcc9e2d51L), 15));
    }

    private MapSegment segmentFor(int hash) {
        return segments[(hash >>> 28) & (segments.length - 1)];
    }

    @Override
    public Object get(Object key) {
        if (key == null) {
            return null;
        }
        int hash = hash(key);
        return segmentFor(hash).get(key, hash);
    }

    @Override
    public boolean containsKey(Object key) {
        return get(key) != null;
    }

    @Override
    public Object put(Object key, Object value) {
        Objects.requireNonNull(key);
        Objects.requireNonNull(value);
        int hash = hash(key);
        return segmentFor(hash).put(key, hash, value);
    }

    @Override
    public Object remove(Object key) {
        if (key == null) {
            return null;
        }
        int hash = hash(key);
        return segmentFor(hash).remove(key, hash);
    }

    @Override
    public int size() {
        int size = 0;
        for (MapSegment segment : segments) {
            size += segment.count;
        }
        return size;
    }

    @Override
    public Set entrySet() {
        return new AbstractSet() {
            @Override
            public Iterator iterator() {
                return new MapEntryIterator(SegmentedMap.this, 0);
            }

            @Override
            public int size() {
                return SegmentedMap.this.size();
            }
        };
    }
}
