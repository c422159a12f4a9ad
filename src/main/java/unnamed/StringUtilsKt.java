/*
 * Static string helpers: suffix and prefix tests, case-insensitive equality that accepts null, and
 * replacement of every occurrence of one substring with another. Receivers are checked through
 * getClass, so a null text throws NullPointerException before any work.
 */
package unnamed;

public abstract class StringUtilsKt {
    public static boolean endsWith(String text, String suffix) {
        text.getClass();
        return text.endsWith(suffix);
    }

    public static boolean equalsIgnoreCase(String first, String second) {
        if (first == null) {
            // Two nulls compare equal, and a null against a non-null compares unequal.
            return second == null;
        }
        return first.equalsIgnoreCase(second);
    }

    public static String replace(String text, String oldValue, String newValue) {
        text.getClass();
        int matchIndex = StringHelper.indexOf(text, oldValue, 0, false);
        if (matchIndex < 0) {
            return text;
        }
        int oldLength = oldValue.length();
        // The search step is at least one character, so an empty pattern still moves forward
        // instead of matching at the same index forever.
        int step = oldLength >= 1 ? oldLength : 1;
        // Capacity assumes a single replacement: for "aXb", "X", "YY" it is 2 + (3 - 1) = 4, which
        // is exactly the result's length. More matches just make the builder grow. A negative sum
        // means int overflow and is reported as OutOfMemoryError.
        int capacity = (newValue.length() + (text.length() - oldLength)) - 0;
        if (capacity < 0) {
            throw new OutOfMemoryError();
        }
        StringBuilder sb = new StringBuilder(capacity);
        int copyFrom = 0;
        // Each pass copies the text before the match, then the replacement, and moves copyFrom past the
        // match.
        do {
            sb.append((CharSequence) text, copyFrom, matchIndex);
            sb.append(newValue);
            copyFrom = matchIndex + oldLength;
            if (matchIndex >= text.length()) {
                break;
            }
            matchIndex = StringHelper.indexOf(text, oldValue, matchIndex + step, false);
        } while (matchIndex > 0);
        // Appends the tail after the last match, or the whole remainder when copyFrom is already at the
        // end.
        sb.append((CharSequence) text, copyFrom, text.length());
        return sb.toString();
    }

    public static boolean startsWith(String text, String prefix) {
        return startsWith(text, prefix, false);
    }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        text.getClass();
        if (ignoreCase) {
            // The case-insensitive path compares only the first prefix.length() characters of text.
            return text.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
        }
        return text.startsWith(prefix);
    }
}
