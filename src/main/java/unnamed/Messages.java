/*
 * String outline of an error message: the text followed by the value.
 */
package unnamed;

public final class Messages {
    private Messages() {
    }

    public static String withValue(int value, String text) {
        return text + value;
    }
}
