/*
 * A NavigableSet over the keys of the map held by MapKeySetBase. Each navigation method forwards
 * to the matching key method of the map, so views and polls act on the map itself. The constructor
 * accepts any Map, but every method casts it to NavigableMap. A map that is not navigable
 * therefore fails with ClassCastException on first use, not at construction.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.NavigableMap;
import java.util.NavigableSet;
import java.util.SortedMap;
import java.util.SortedSet;

public final class NavigableKeySetWrapper extends MapKeySetBase implements NavigableSet {

    @Override
    public final Map backingMap() {
        return (NavigableMap) this.map;
    }

    public NavigableKeySetWrapper(Map map) {
        super(map);
    }

    @Override
    public final Object ceiling(Object e) {
        return ((NavigableMap) this.map).ceilingKey(e);
    }

    @Override
    public final Iterator descendingIterator() {
        // Iterates the map's descending key set, so order runs from the highest key to the lowest.
        return descendingSet().iterator();
    }

    @Override
    public final NavigableSet descendingSet() {
        return ((NavigableMap) this.map).descendingKeySet();
    }

    @Override
    public final Object floor(Object e) {
        return ((NavigableMap) this.map).floorKey(e);
    }

    @Override
    public final SortedMap backingSortedMap() {
        return (NavigableMap) this.map;
    }

    @Override
    public final NavigableSet headSet(Object toElement, boolean inclusive) {
        return ((NavigableMap) this.map).headMap(toElement, inclusive).navigableKeySet();
    }

    @Override
    public final SortedSet headSet(Object toElement) {
        // This form follows the SortedSet rule: the bound itself is excluded.
        return headSet(toElement, false);
    }

    @Override
    public final Object higher(Object e) {
        return ((NavigableMap) this.map).higherKey(e);
    }

    @Override
    public final Object lower(Object e) {
        return ((NavigableMap) this.map).lowerKey(e);
    }

    @Override
    public final Object pollFirst() {
        // The first entry is removed from the backing map, not just from this view. On an empty
        // map pollFirstEntry returns null, and that null is passed to MapEntries.keyOrNull.
        return MapEntries.keyOrNull(((NavigableMap) this.map).pollFirstEntry());
    }

    @Override
    public final Object pollLast() {
        return MapEntries.keyOrNull(((NavigableMap) this.map).pollLastEntry());
    }

    @Override
    public final NavigableSet subSet(Object fromElement, boolean fromInclusive, Object toElement, boolean toInclusive) {
        return ((NavigableMap) this.map).subMap(fromElement, fromInclusive, toElement, toInclusive).navigableKeySet();
    }

    @Override
    public final SortedSet subSet(Object fromElement, Object toElement) {
        // The lower bound is included and the upper bound is excluded. For keys 1, 2 and 3,
        // subSet(1, 3) holds 1 and 2.
        return subSet(fromElement, true, toElement, false);
    }

    @Override
    public final NavigableSet tailSet(Object fromElement, boolean inclusive) {
        return ((NavigableMap) this.map).tailMap(fromElement, inclusive).navigableKeySet();
    }

    @Override
    public final SortedSet tailSet(Object fromElement) {
        // Unlike headSet, this single-argument form includes its bound.
        return tailSet(fromElement, true);
    }
}
