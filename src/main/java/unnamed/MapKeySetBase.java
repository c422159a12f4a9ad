/*
 * A live set of a map's keys (Guava's Maps.KeySet and SortedKeySet, package-private there): it
 * reads and removes through the map, and the sorted parts come from the map as a SortedMap.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.SortedSet;

public abstract class MapKeySetBase extends AbstractSet implements SortedSet {
    public final Map map;

    public MapKeySetBase(Map map) {
        this.map = Objects.requireNonNull(map);
    }

    public Map backingMap() {
        return map;
    }

    public SortedMap backingSortedMap() {
        return (SortedMap) map;
    }

    @Override
    public Iterator iterator() {
        return backingMap().keySet().iterator();
    }

    @Override
    public int size() {
        return backingMap().size();
    }

    @Override
    public boolean contains(Object key) {
        return backingMap().containsKey(key);
    }

    @Override
    public boolean remove(Object key) {
        if (!contains(key)) {
            return false;
        }
        backingMap().remove(key);
        return true;
    }

    @Override
    public void clear() {
        backingMap().clear();
    }

    @Override
    public Comparator comparator() {
        return backingSortedMap().comparator();
    }

    @Override
    public Object first() {
        return backingSortedMap().firstKey();
    }

    @Override
    public Object last() {
        return backingSortedMap().lastKey();
    }
}
