/*
 * Predicate whose branch is fixed by c at construction: 0 passes a map entry to
 * NullFilteringHeadersMap.d, and any other value passes a string to NullFilteringHeadersMap.f.
 */
package androidx.media3.datasource;

import java.util.Map;

import unnamed.FilterCondition;

public final class a implements FilterCondition {
    public final int c;

    public a(int i) {
        this.c = i;
    }

    @Override
    public final boolean apply(Object obj) {
        switch (this.c) {
            case 0:
                return DefaultHttpDataSource.NullFilteringHeadersMap.d((Map.Entry) obj);
            default:
                return DefaultHttpDataSource.NullFilteringHeadersMap.f((String) obj);
        }
    }
}
