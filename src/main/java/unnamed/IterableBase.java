/*
 * The base of Guava's FluentIterable, whose constructors are package-private: an Iterable that
 * keeps the iterable it wraps, or itself when it wraps none.
 */
package unnamed;

import java.util.Objects;

public abstract class IterableBase implements Iterable {
    public final Iterable delegate;

    protected IterableBase() {
        this.delegate = this;
    }

    protected IterableBase(Iterable iterable) {
        this.delegate = Objects.requireNonNull(iterable);
    }
}
