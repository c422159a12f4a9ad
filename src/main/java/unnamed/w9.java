/*
 * Guava's AbstractIndexedListIterator (package-private there) under its minified name: yields the
 * element at each position from 0 to size - 1. The kind this build creates is 1, FluentIterable
 * concat's: position i gives an iterator over the i-th source of the ConcatenatedIterable.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class w9 implements Iterator {
    public final int size;
    public final int kind;
    public final ConcatenatedIterable owner;
    public int position;

    public w9(int size, int kind, ConcatenatedIterable owner) {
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
