/*
 * Guava's Iterators.ConcatenatedIterator (private there) under its minified name: runs through
 * the current iterator d, and when it is used up takes the next one from e, the iterator of
 * iterators. remove acts on the iterator that gave the last element.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class rk0 implements Iterator {
    public Iterator d;
    public Iterator e;
    private Iterator toRemove;

    @Override
    public boolean hasNext() {
        while (!d.hasNext()) {
            if (e == null || !e.hasNext()) {
                return false;
            }
            d = (Iterator) e.next();
        }
        return true;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        toRemove = d;
        return d.next();
    }

    @Override
    public void remove() {
        if (toRemove == null) {
            throw new IllegalStateException("no calls to next() since the last call to remove()");
        }
        toRemove.remove();
        toRemove = null;
    }
}
