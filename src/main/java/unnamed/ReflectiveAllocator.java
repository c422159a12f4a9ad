/*
 * Allocates an instance of a class by calling a stored reflected method on its target, with the
 * class as the only argument. Types that ApiClient describes as non-instantiable are refused.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectiveAllocator extends pv1 {

    public final Method method;
    public final Object target;

    public ReflectiveAllocator(Object target, Method method) {
        this.method = method;
        this.target = target;
    }

    @Override
    public final Object allocate(Class type) throws IllegalAccessException, InvocationTargetException {
        // A non-null reason means the type is refused: the reason is logged and null is returned
        // without calling the method.
        String reason = ApiClient.describeNonInstantiable(type);
        if (reason == null) {
            return method.invoke(target, new Object[]{type});
        }
        Logger.log("UnsafeAllocator is used for non-instantiable type: " + reason);
        return null;
    }
}
