/*
 * Maps long keys to objects using two parallel arrays kept sorted by key and searched by binary
 * search over the first count slots. Removed entries hold Markers.DELETED instead of being shifted
 * out. needsCompaction tells size, valueAt and toString, and put when the arrays are full, to
 * slide live entries left before using positions. Array lengths come from byte sizes of the form
 * 2^n - 12 divided by 8.
 */
package unnamed;

import java.util.Arrays;

public final class LongSparseArray implements Cloneable {
    public boolean needsCompaction = false;
    public int count;
    public long[] keys;
    public Object[] values;

    /**
     * Starts with 14 slots: the first 2^n - 12 of at least 80 is 116 (n = 7, after 4, 20 and 52),
     * and 116 / 8 = 14.
     */
    public LongSparseArray() {
        // Capacity is rounded up to the next (2^n - 12) byte size.
        int capacity = 80;
        for (int shift = 4; shift < 32; shift++) {
            int candidate = (1 << shift) - 12;
            if (80 <= candidate) {
                capacity = candidate;
                break;
            }
        }
        int length = capacity / 8;
        this.keys = new long[length];
        this.values = new Object[length];
    }

    /**
     * Nulls the used value slots so their objects can be collected; keys stay as they are because
     * count alone bounds what is read.
     */
    public final void clear() {
        int size = this.count;
        Object[] valueArray = this.values;
        for (int index = 0; index < size; index++) {
            valueArray[index] = null;
        }
        this.count = 0;
        this.needsCompaction = false;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // super.clone copies only the fields, so the arrays are cloned to keep the copy's later
        // puts out of this instance; the value objects themselves are shared.
        LongSparseArray clone = (LongSparseArray) super.clone();
        clone.keys = (long[]) this.keys.clone();
        clone.values = (Object[]) this.values.clone();
        return clone;
    }

    public final Object get(long key) {
        long[] keyArray = this.keys;
        int size = this.count;
        int found = Arrays.binarySearch(keyArray, 0, size, key);
        // A negative result means the key is absent; a slot holding the DELETED marker is reported
        // as absent too.
        if (found < 0) {
            return null;
        }
        Object value = this.values[found];
        if (value == Markers.DELETED) return null;
        return value;
    }

    public final void put(long key, Object value) {
        Object deleted = Markers.DELETED;
        int size = this.count;
        int found = Arrays.binarySearch(this.keys, 0, size, key);
        // An existing key keeps its slot, and only its value is replaced.
        if (found >= 0) {
            this.values[found] = value;
            return;
        }
        // The complement of a miss is the index where the key belongs in sorted order; e.g. with
        // keys 10, 20, 30, a put of 25 gives insertAt 2.
        int insertAt = ~found;
        if (insertAt < size) {
            // A deleted slot at exactly that position is reused without shifting, because placing
            // the key there keeps the keys sorted.
            if (this.values[insertAt] == deleted) {
                this.keys[insertAt] = key;
                this.values[insertAt] = value;
                return;
            }
        }
        if (this.needsCompaction) {
            long[] keyArray = this.keys;
            // Compaction here runs only when the arrays are full; afterwards the insertion index
            // is searched again because entries have moved.
            if (size >= keyArray.length) {
                Object[] valueArray = this.values;
                int kept = 0;
                for (int index = 0; index < size; index++) {
                    Object current = valueArray[index];
                    if (current != deleted) {
                        if (index != kept) {
                            keyArray[kept] = keyArray[index];
                            valueArray[kept] = current;
                            valueArray[index] = null;
                        }
                        kept++;
                    }
                }
                this.needsCompaction = false;
                this.count = kept;
                insertAt = ~Arrays.binarySearch(this.keys, 0, kept, key);
            }
        }
        if (this.count >= this.keys.length) {
            // Grows to the next 2^n - 12 byte size that fits one more 8-byte entry; e.g. 14
            // entries need 120 bytes, 116 is too small, so 244 is chosen, giving 30 slots.
            int bytes = (this.count + 1) * 8;
            for (int shift = 4; shift < 32; shift++) {
                int candidate = (1 << shift) - 12;
                if (bytes <= candidate) {
                    bytes = candidate;
                    break;
                }
            }
            int length = bytes / 8;
            this.keys = Arrays.copyOf(this.keys, length);
            this.values = Arrays.copyOf(this.values, length);
        }
        // Entries from insertAt to the end move one slot right to open the gap; nothing moves when
        // the key goes at the end.
        int moved = this.count - insertAt;
        if (moved != 0) {
            long[] keyArray = this.keys;
            int next = insertAt + 1;
            System.arraycopy(keyArray, insertAt, keyArray, next, moved);
            Object[] valueArray = this.values;
            ArrayHelpers.copyRange(next, insertAt, this.count, valueArray, valueArray);
        }
        this.keys[insertAt] = key;
        this.values[insertAt] = value;
        this.count++;
    }

    // Drops deleted entries, then returns the number of live entries.
    public final int size() {
        // Live entries keep their relative order, so the keys stay sorted, and vacated value slots
        // are nulled.
        int size = this.count;
        if (this.needsCompaction) {
            long[] keyArray = this.keys;
            Object[] valueArray = this.values;
            int kept = 0;
            for (int index = 0; index < size; index++) {
                Object value = valueArray[index];
                if (value != Markers.DELETED) {
                    if (index != kept) {
                        keyArray[kept] = keyArray[index];
                        valueArray[kept] = value;
                        valueArray[index] = null;
                    }
                    kept++;
                }
            }
            this.needsCompaction = false;
            this.count = kept;
        }
        return this.count;
    }

    public final Object valueAt(int i) {
        // Indices are positions in sorted key order, not keys.
        if (i >= 0) {
            int size = this.count;
            if (i < size) {
                if (this.needsCompaction) {
                    long[] keyArray = this.keys;
                    Object[] valueArray = this.values;
                    int kept = 0;
                    for (int index = 0; index < size; index++) {
                        Object value = valueArray[index];
                        if (value != Markers.DELETED) {
                            if (index != kept) {
                                keyArray[kept] = keyArray[index];
                                valueArray[kept] = value;
                                valueArray[index] = null;
                            }
                            kept++;
                        }
                    }
                    this.needsCompaction = false;
                    this.count = kept;
                }
                return this.values[i];
            }
        }
        // An out-of-range index passes its message to Errors.raise; null is returned only if that
        // call comes back.
        Errors.raise(Messages.withValue(i, "Expected index to be within 0..size()-1, but was "));
        return null;
    }

    @Override
    public final String toString() {
        // size compacts first, so the positions read below refer only to live entries; an empty
        // map prints {}.
        if (size() <= 0) {
            return "{}";
        }
        StringBuilder buffer = new StringBuilder(this.count * 28);
        buffer.append('{');
        int size = this.count;
        int position = 0;
        while (position < size) {
            // Entries print as key=value separated by ", ", e.g. {1=a, 2=b}.
            if (position > 0) {
                buffer.append(", ");
            }
            if (position >= 0) {
                int current = this.count;
                if (position < current) {
                    if (this.needsCompaction) {
                        long[] keyArray = this.keys;
                        Object[] valueArray = this.values;
                        int kept = 0;
                        for (int index = 0; index < current; index++) {
                            Object value = valueArray[index];
                            if (value != Markers.DELETED) {
                                if (index != kept) {
                                    keyArray[kept] = keyArray[index];
                                    valueArray[kept] = value;
                                    valueArray[index] = null;
                                }
                                kept++;
                            }
                        }
                        this.needsCompaction = false;
                        this.count = kept;
                    }
                    buffer.append(this.keys[position]);
                    buffer.append('=');
                    Object value = valueAt(position);
                    // A map stored inside itself prints as (this Map), so toString does not
                    // recurse forever.
                    if (value != this) {
                        buffer.append(value);
                    } else {
                        buffer.append("(this Map)");
                    }
                    position++;
                    continue;
                }
            }
            Errors.raise(Messages.withValue(position, "Expected index to be within 0..size()-1, but was "));
            return null;
        }
        buffer.append('}');
        return buffer.toString();
    }
}
