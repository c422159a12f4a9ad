/*
 * Pairs a reflected Method with the TypeToken it was resolved against. getOwnerType returns that
 * token, and toString prints it before the method's own text.
 */
package unnamed;

import com.google.common.reflect.TypeToken;

import java.lang.reflect.Method;

public final class TypedMethodInvokable extends ReflectiveInvokable {
    public final TypeToken declaringType;

    public TypedMethodInvokable(TypeToken declaringType, Method method) {
        super(method);
        this.declaringType = declaringType;
    }

    @Override
    public final TypeToken getOwnerType() {
        return this.declaringType;
    }

    @Override
    public final String toString() {
        return this.declaringType + "." + member.toString();
    }
}
