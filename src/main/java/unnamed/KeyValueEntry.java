/*
 * An entry handed out while iterating a SegmentedMap (Guava's MapMakerInternalMap
 * WriteThroughEntry): it keeps the key and value it was read with, and setValue also writes
 * through to the map.
 */
package unnamed;

import java.util.AbstractMap;

public final class KeyValueEntry extends AbstractMap.SimpleEntry {
    public final SegmentedMap map;
    public final Object key;
    public Object value;

    public KeyValueEntry(SegmentedMap map, Object key, Object value) {
        super(key, value);
        this.map = map;
        this.key = key;
        this.value = value;
    }

    @Override
    public Object setValue(Object newValue) {
        Object old = map.put(key, newValue);
        super.setValue(newValue);
        value = newValue;
        return old;
    }
}
