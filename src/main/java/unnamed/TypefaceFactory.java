/*
 * androidx.core's TypefaceCompatApi26Impl under the names ReflectiveTypefaceFactory uses:
 * elementType is its FontFamily class, createMethod its createFromFamiliesWithDefault method, and
 * createTypeface / findCreateMethod are the two steps it hands to the subclass.
 */
package unnamed;

import android.graphics.Typeface;

import androidx.core.graphics.TypefaceCompatApi26Impl;

import java.lang.reflect.Method;

public abstract class TypefaceFactory extends TypefaceCompatApi26Impl {
    public final Class elementType = mFontFamily;
    public final Method createMethod = mCreateFromFamiliesWithDefault;

    public abstract Typeface createTypeface(Object familyBuilder);

    public abstract Method findCreateMethod(Class familyBuilderClass) throws NoSuchMethodException;

    @Override
    protected Typeface createFromFamiliesWithDefault(Object family) {
        return createTypeface(family);
    }

    @Override
    protected Method obtainCreateFromFamiliesWithDefaultMethod(Class<?> fontFamily) throws NoSuchMethodException {
        return findCreateMethod(fontFamily);
    }
}
