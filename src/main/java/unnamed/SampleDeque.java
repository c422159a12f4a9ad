/*
 * The deque of bandwidth samples: java.util.ArrayDeque plus first() (the head element, throwing
 * NoSuchElementException when empty), as Kotlin's ArrayDeque names it.
 */
package unnamed;

import java.util.ArrayDeque;

public final class SampleDeque<E> extends ArrayDeque<E> {
    public E first() {
        return getFirst();
    }
}
