/*
 * A live entry of a HashMapBase, as Guava's CompactHashMap.MapEntry: it remembers its key and the
 * slot it was found in, and finds the slot again when the map has moved entries since.
 */
package unnamed;

import java.util.Map;
import java.util.Objects;

public final class MapEntry implements Map.Entry {
    private final HashMapBase map;
    private final Object key;
    private int index;

    public MapEntry(HashMapBase map, int index) {
        this.map = map;
        this.index = index;
        this.key = map.keyArray()[index];
    }

    private void updateIndex() {
        if (index < 0 || index >= map.size() || !Objects.equals(key, map.keyArray()[index])) {
            index = map.indexOf(key);
        }
    }

    @Override
    public Object getKey() {
        return key;
    }

    @Override
    public Object getValue() {
        updateIndex();
        return index < 0 ? null : map.valueArray()[index];
    }

    @Override
    public Object setValue(Object value) {
        updateIndex();
        if (index < 0) {
            map.put(key, value);
            return null;
        }
        Object old = map.valueArray()[index];
        map.valueArray()[index] = value;
        return old;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Map.Entry)) {
            return false;
        }
        Map.Entry entry = (Map.Entry) other;
        return Objects.equals(key, entry.getKey()) && Objects.equals(getValue(), entry.getValue());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(key) ^ Objects.hashCode(getValue());
    }

    @Override
    public String toString() {
        return key + "=" + getValue();
    }
}
