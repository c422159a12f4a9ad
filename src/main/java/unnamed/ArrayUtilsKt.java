/*
 * Builds an ArrayList from an array (kotlin.collections arrayListOf).
 */
package unnamed;

import java.util.ArrayList;
import kotlin.collections.CollectionsKt;

public final class ArrayUtilsKt {
    private ArrayUtilsKt() {
    }

    public static <T> ArrayList<T> arrayListOf(T[] items) {
        return CollectionsKt.arrayListOf(items);
    }
}
