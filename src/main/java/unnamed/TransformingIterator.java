/*
 * An iterator that passes each element of another through a function (Guava's
 * Iterators.transform); remove goes to the backing iterator. kind is 0 for this plain transform.
 */
package unnamed;

import com.google.common.base.Function;

import java.util.Iterator;

public final class TransformingIterator implements Iterator {
    public final Iterator backing;
    public final Function function;
    public final int kind;

    public TransformingIterator(Iterator backing, Function function, int kind) {
        this.backing = backing;
        this.function = function;
        this.kind = kind;
    }

    @Override
    public boolean hasNext() {
        return backing.hasNext();
    }

    @Override
    public Object next() {
        return function.apply(backing.next());
    }

    @Override
    public void remove() {
        backing.remove();
    }
}
