/*
 * Throw outline of a failed argument check (Kotlin's require): raises IllegalArgumentException
 * with the message.
 */
package unnamed;

public final class Errors {
    private Errors() {
    }

    public static void raise(String message) {
        throw new IllegalArgumentException(message);
    }
}
