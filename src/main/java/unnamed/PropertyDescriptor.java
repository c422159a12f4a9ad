/*
 * Descriptor that also reports whether its property is const or lateinit.
 */
package unnamed;

import kotlin.reflect.KCallable;

public interface PropertyDescriptor extends KCallable
{
    boolean isConst();

    boolean isLateinit();
}
