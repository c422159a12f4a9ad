/*
 * A reflected method as Guava's Invokable.MethodInvokable sees it (package-private there): the
 * method itself, and the type it is resolved against, which subclasses supply.
 */
package unnamed;

import com.google.common.reflect.TypeToken;

import java.lang.reflect.Method;
import java.util.Objects;

public abstract class ReflectiveInvokable {
    public final Method member;

    protected ReflectiveInvokable(Method method) {
        this.member = Objects.requireNonNull(method);
    }

    public abstract TypeToken getOwnerType();

    @Override
    public String toString() {
        return member.toString();
    }
}
