/*
 * The marker a sparse array leaves in a removed entry's value slot until it compacts.
 */
package unnamed;

public final class Markers {
    public static final Object DELETED = new Object();

    private Markers() {
    }
}
