/*
 * Allocates an instance of a class by calling a stored reflected method on its target, with the
 * class as the only argument. Types that ApiClient describes as non-instantiable are refused.
 */
package unnamed;

import com.google.gson.internal.UnsafeAllocator;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectiveAllocator extends UnsafeAllocator {

    public final Method method;
    public final Object target;

    public ReflectiveAllocator(Object target, Method method) {
        this.method = method;
        this.target = target;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <T> T newInstance(Class<T> type) throws IllegalAccessException, InvocationTargetException {
        // A non-null reason means the type is refused: the reason is logged and null is returned
        // without calling the method.
        String reason = ApiClient.describeNonInstantiable(type);
        if (reason == null) {
            return (T) method.invoke(target, new Object[]{type});
        }
        Logger.log("UnsafeAllocator is used for non-instantiable type: " + reason);
        return null;
    }
}
