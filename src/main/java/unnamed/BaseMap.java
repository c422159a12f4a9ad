/*
 * A map whose entries come from one iterator (Guava's IteratorBasedAbstractMap, package-private
 * there): the entry set iterates entryIterator, and clear removes every entry through it.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

public abstract class BaseMap extends AbstractMap {
    public abstract Iterator entryIterator();

    @Override
    public Set entrySet() {
        return new AbstractSet() {
            @Override
            public Iterator iterator() {
                return entryIterator();
            }

            @Override
            public int size() {
                return BaseMap.this.size();
            }
        };
    }

    @Override
    public void clear() {
        Iterator iterator = entryIterator();
        while (iterator.hasNext()) {
            iterator.next();
            iterator.remove();
        }
    }
}
