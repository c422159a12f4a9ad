/*
 * The message is built by MiscUtils.concatWithNumbers from the index, the size and two fixed text
 * pieces.
 */
package unnamed;

// An IllegalArgumentException relating to constraints on legal Unicode sequences.

public final class UnpairedSurrogateException extends IllegalArgumentException {

    public UnpairedSurrogateException(int index, int size) {
        super(MiscUtils.concatWithNumbers(index, size, "Unpaired surrogate at index ", " of "));
    }
}
