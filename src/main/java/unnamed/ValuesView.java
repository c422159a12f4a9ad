/*
 * The live values of a map (Guava's Maps.Values): iterates the values of the map's entries and
 * removes through them; size and clear go to the map.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.Map;

public final class ValuesView extends AbstractCollection {
    public final Map map;

    public ValuesView(Map map) {
        this.map = map;
    }

    @Override
    public Iterator iterator() {
        final Iterator entries = map.entrySet().iterator();
        return new Iterator() {
            @Override
            public boolean hasNext() {
                return entries.hasNext();
            }

            @Override
            public Object next() {
                return ((Map.Entry) entries.next()).getValue();
            }

            @Override
            public void remove() {
                entries.remove();
            }
        };
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public void clear() {
        map.clear();
    }
}
