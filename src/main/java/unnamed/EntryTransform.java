/*
 * A Guava Function over map entries whose kind is fixed at construction; kind 22 (the one
 * TransformedMap builds) is Maps.asEntryToEntryFunction: each entry becomes an entry with the same
 * key whose value the transformer computes when it is read.
 */
package unnamed;

import com.google.common.base.Function;

import java.util.AbstractMap;
import java.util.Map;

public final class EntryTransform implements Function {
    public final int kind;
    public final CachedValue transform;

    public EntryTransform(int kind, CachedValue transform) {
        this.kind = kind;
        this.transform = transform;
    }

    @Override
    public Object apply(Object input) {
        final Map.Entry entry = (Map.Entry) input;
        return new AbstractMap.SimpleEntry(entry) {
            @Override
            public Object getValue() {
                return transform.transformEntry(entry.getKey(), entry.getValue());
            }

            @Override
            public Object setValue(Object value) {
                throw new UnsupportedOperationException();
            }
        };
    }
}
