/*
 * The last branch of the AutoCloseable close backport: a resource of no known kind is refused.
 */
package unnamed;

public final class CloseFallback {
    private CloseFallback() {
    }

    public static void onUnsupported() {
        throw new IllegalArgumentException();
    }
}
