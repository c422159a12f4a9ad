/*
 * Guava's AbstractIndexedListIterator (package-private there): yields the element at each position
 * from 0 to size - 1. Kind 1, FluentIterable concat's, is the one created: position i gives an
 * iterator over the i-th source of the ConcatenatedIterable.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IndexedSourceIterator implements Iterator {
    public final int size;
    public final int kind;
    public final ConcatenatedIterable owner;
    public int position;

    public IndexedSourceIterator(int size, int kind, ConcatenatedIterable owner) {
        this.size = size;
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public boolean hasNext() {
        return position < size;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return ((Iterable[]) owner.sources)[position++].iterator();
    }
}
