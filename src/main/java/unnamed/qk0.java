/*
 * Guava's empty array iterator under its minified name: f yields nothing.
 */
package unnamed;

import java.util.Collections;
import java.util.Iterator;

public final class qk0 {
    public static final Iterator f = Collections.emptyIterator();

    private qk0() {
    }
}
