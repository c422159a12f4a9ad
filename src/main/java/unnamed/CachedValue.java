/*
 * The entry transformer Guava makes from a value function (Maps.asEntryTransformer): an entry's
 * value goes through function, the key is not used.
 */
package unnamed;

import com.google.common.base.Function;

import java.util.Objects;

public final class CachedValue {
    public final Object function;

    public CachedValue(Function function) {
        this.function = Objects.requireNonNull(function);
    }

    public Object transformEntry(Object key, Object value) {
        return ((Function) function).apply(value);
    }
}
