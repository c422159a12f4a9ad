package unnamed;

import com.google.common.collect.Iterators;
import java.util.Iterator;

/**
 * An Iterable with two modes chosen by constructor. Mode 0 keeps a second Iterable and hands the
 * first to the superclass. Mode 1 keeps an array of Iterables.
 */
public final class ConcatenatedIterable extends IterableBase {
    public final int mode;
    public final Object sources;

    public ConcatenatedIterable(Iterable wrapped, Iterable iterable) {
        super(wrapped);
        this.mode = 0;
        this.sources = iterable;
    }

    public ConcatenatedIterable(Iterable[] inputs) {
        super();
        this.mode = 1;
        this.sources = inputs;
    }

    public final Iterator iterator() {
        int mode = this.mode;
        Object sources = this.sources;
        switch (mode) {
            case 0: {
                // Mode 0 iterates only the Iterable stored in sources, the second constructor
                // argument.
                return ((Iterable) sources).iterator();
            }
            default: {
                // Mode 1 concatenates the iterators of the array's Iterables in order. Each call returns
                // a new, independent iterator.
                IndexedSourceIterator source = new IndexedSourceIterator(((Iterable[]) sources).length, 1, this);
                return Iterators.concat(source);
            }
        }
    }
}
