/*
 * Builds a Typeface through Typeface's non-public static createFromFamiliesWithDefault, reached by
 * reflection. obtainCreateFromFamiliesWithDefaultMethod resolves that method for a one-element array of the given
 * family-builder class. createFromFamiliesWithDefault wraps a single builder in such an array and invokes the
 * inherited mCreateFromFamiliesWithDefault with "sans-serif" and two -1 ints. Access and invocation failures are
 * reported and give null.
 */
package unnamed;

import android.graphics.Typeface;

import androidx.core.graphics.TypefaceCompatApi26Impl;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectiveTypefaceFactory extends TypefaceCompatApi26Impl {
   @Override
   public final Typeface createFromFamiliesWithDefault(Object familyBuilder) {
      // The inherited mFontFamily must match the class given to obtainCreateFromFamiliesWithDefaultMethod; otherwise invoke
      // throws IllegalArgumentException, which is not caught here.
      Object families = Array.newInstance(this.mFontFamily, 1);
      Array.set(families, 0, familyBuilder);

      try {
         Typeface typeface = (Typeface)this.mCreateFromFamiliesWithDefault.invoke((Object)null, new Object[]{families, "sans-serif", -1, -1});
         return typeface;
      } catch (IllegalAccessException e) {
         ErrorReporter.report(e);
      } catch (InvocationTargetException e) {
         ErrorReporter.report(e);
      }

      return null;
   }

   @Override
   public final Method obtainCreateFromFamiliesWithDefaultMethod(Class familyBuilderClass) throws NoSuchMethodException {
      Class arrayClass = Array.newInstance(familyBuilderClass, 1).getClass();
      Method method = Typeface.class.getDeclaredMethod("createFromFamiliesWithDefault", new Class[]{arrayClass, String.class, Integer.TYPE, Integer.TYPE});
      // setAccessible lets the non-public method be invoked; a missing method surfaces earlier as
      // NoSuchMethodException to the caller.
      method.setAccessible(true);
      return method;
   }
}
