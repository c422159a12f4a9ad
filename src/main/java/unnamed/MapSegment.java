/*
 * One segment of a SegmentedMap (Guava's MapMakerInternalMap.Segment): a table of bucket chains
 * and the number of entries in it. Writes lock the segment; reads walk the chains without a lock.
 * Entries hold their keys and values strongly, so cleanup after a read has nothing to reclaim.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class MapSegment {
    public volatile int count;
    public final AtomicReferenceArray table;

    public MapSegment(int capacity) {
        this.table = new AtomicReferenceArray(capacity);
    }

    private int bucket(int hash) {
        return hash & (table.length() - 1);
    }

    private ChainedEntry find(Object key, int hash) {
        for (ChainedEntry e = (ChainedEntry) table.get(bucket(hash)); e != null; e = e.getNext()) {
            if (e.getHash() == hash && key.equals(e.getKey())) {
                return e;
            }
        }
        return null;
    }

    public Object get(Object key, int hash) {
        ChainedEntry entry = find(key, hash);
        return entry == null ? null : entry.getValue();
    }

    public synchronized Object put(Object key, int hash, Object value) {
        HashNode entry = (HashNode) find(key, hash);
        if (entry != null) {
            Object old = entry.value;
            entry.value = value;
            return old;
        }
        int index = bucket(hash);
        ChainedNode node = new ChainedNode(hash, key, (ChainedEntry) table.get(index));
        node.value = value;
        table.set(index, node);
        count++;
        return null;
    }

    public synchronized Object remove(Object key, int hash) {
        int index = bucket(hash);
        ChainedEntry previous = null;
        for (ChainedEntry e = (ChainedEntry) table.get(index); e != null; previous = e, e = e.getNext()) {
            if (e.getHash() == hash && key.equals(e.getKey())) {
                if (previous == null) {
                    table.set(index, e.getNext());
                } else {
                    ((ChainedNode) previous).next = e.getNext();
                }
                count--;
                return e.getValue();
            }
        }
        return null;
    }

    public void cleanup() {
    }
}
