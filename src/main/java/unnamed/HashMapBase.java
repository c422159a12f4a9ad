/*
 * A compact hash map laid out as Guava's CompactHashMap (package-private there): keys and values
 * sit in two dense arrays in insertion order, an index finds a key's slot, and removing an entry
 * moves the last entry into the freed slot. modCount grows by 32 on each structural change.
 * MapIterator walks it by slot; removedSentinel marks a key that was not there to remove.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class HashMapBase extends AbstractMap {
    public static final Object removedSentinel = new Object();

    public int modCount;
    private Object[] keys = new Object[8];
    private Object[] values = new Object[8];
    private int size;
    private final HashMap<Object, Integer> slots = new HashMap<>();

    public final Object[] keyArray() {
        return keys;
    }

    public final Object[] valueArray() {
        return values;
    }

    public final int firstIndex() {
        return size == 0 ? -1 : 0;
    }

    public final int nextIndex(int index) {
        return index + 1 < size ? index + 1 : -1;
    }

    /** The slot removed last got the last entry, so iteration resumes one slot earlier. */
    public final int adjustAfterRemove(int indexBeforeRemove, int indexRemoved) {
        return indexBeforeRemove - 1;
    }

    /** The slot holding key, or -1. */
    public final int indexOf(Object key) {
        Integer slot = slots.get(key);
        return slot == null ? -1 : slot;
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public boolean containsKey(Object key) {
        return slots.containsKey(key);
    }

    @Override
    public Object get(Object key) {
        int slot = indexOf(key);
        return slot < 0 ? null : values[slot];
    }

    @Override
    public Object put(Object key, Object value) {
        int slot = indexOf(key);
        if (slot >= 0) {
            Object old = values[slot];
            values[slot] = value;
            return old;
        }
        if (size == keys.length) {
            keys = Arrays.copyOf(keys, size * 2);
            values = Arrays.copyOf(values, size * 2);
        }
        keys[size] = key;
        values[size] = value;
        slots.put(key, size++);
        modCount += 32;
        return null;
    }

    @Override
    public Object remove(Object key) {
        Object old = removeEntry(key);
        return old == removedSentinel ? null : old;
    }

    private Object removeEntry(Object key) {
        Integer slot = slots.remove(key);
        if (slot == null) {
            return removedSentinel;
        }
        Object old = values[slot];
        int last = --size;
        if (slot != last) {
            keys[slot] = keys[last];
            values[slot] = values[last];
            slots.put(keys[slot], slot);
        }
        keys[last] = null;
        values[last] = null;
        modCount += 32;
        return old;
    }

    @Override
    public Set entrySet() {
        return new AbstractSet() {
            @Override
            public Iterator iterator() {
                return new MapIterator(HashMapBase.this, 1);
            }

            @Override
            public int size() {
                return size;
            }
        };
    }
}
