/*
 * Descriptor that also reports whether its property is const or lateinit.
 */
package unnamed;

public interface PropertyDescriptor extends Descriptor
{
    boolean isConst();

    boolean isLateinit();
}
