/*
 * Throw helpers shared by the library copies here: fail stops on a value that must not be
 * there, report rethrows a failed reflective call unchecked (as androidx.core's typeface
 * helpers do), throwNoSuchElement ends an iterator that has nothing left.
 */
package unnamed;

public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void fail() {
        throw new IllegalStateException();
    }

    public static void report(Throwable error) {
        throw new RuntimeException(error);
    }

    public static void throwNoSuchElement() {
        throw new java.util.NoSuchElementException();
    }
}
