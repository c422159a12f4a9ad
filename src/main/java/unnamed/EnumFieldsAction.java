/*
 * Gathers the declared fields of enumType that are enum constants and marks them all accessible in
 * one call. It returns them as a Field array, which is empty when the type declares no constants.
 */
package unnamed;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.security.PrivilegedAction;
import java.util.ArrayList;

public final class EnumFieldsAction implements PrivilegedAction {
    public final Class<?> enumType;

    public EnumFieldsAction(Class<?> enumType) {
        this.enumType = enumType;
    }

    @Override
    public final Object run() {
        Field[] fields = this.enumType.getDeclaredFields();
        ArrayList constantFieldsList = new ArrayList(fields.length);
        for (Field field : fields) {
            if (field.isEnumConstant()) {
                constantFieldsList.add(field);
            }
        }
        // The list is copied into an array because the bulk setAccessible call takes an array.
        Field[] enumFields = (Field[]) constantFieldsList.toArray(new Field[0]);
        AccessibleObject.setAccessible(enumFields, true);
        return enumFields;
    }
}
