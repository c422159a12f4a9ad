/*
 * Array copy outline (Kotlin's copyInto): copies source[startIndex, endIndex) into destination
 * from destinationOffset on; overlapping ranges in one array are copied safely.
 */
package unnamed;

public final class ArrayHelpers {
    private ArrayHelpers() {
    }

    public static void copyRange(int destinationOffset, int startIndex, int endIndex, Object[] source, Object[] destination) {
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
    }
}
