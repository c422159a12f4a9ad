/*
 * Gson's UnsafeAllocator under its minified name, with allocate as the step a subclass supplies:
 * Gson's newInstance hands on to it.
 */
package unnamed;

import com.google.gson.internal.UnsafeAllocator;

public abstract class pv1 extends UnsafeAllocator {
    public abstract Object allocate(Class type) throws Exception;

    @Override
    @SuppressWarnings("unchecked")
    public <T> T newInstance(Class<T> type) throws Exception {
        return (T) allocate(type);
    }
}
