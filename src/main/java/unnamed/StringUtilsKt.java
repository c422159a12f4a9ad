/*
 * Static string helpers: suffix and prefix tests, case-insensitive equality that accepts null, and
 * replacement of every occurrence of one substring with another. Receivers are checked through
 * getClass, so a null str throws NullPointerException before any work.
 */
package unnamed;

public abstract class StringUtilsKt {
    public static boolean endsWith(String str, String str2) {
        str.getClass();
        return str.endsWith(str2);
    }

    public static boolean equalsIgnoreCase(String str, String str2) {
        if (str == null) {
            // Two nulls compare equal, and a null against a non-null compares unequal.
            return str2 == null;
        }
        return str.equalsIgnoreCase(str2);
    }

    public static String replace(String str, String str2, String str3) {
        str.getClass();
        int indexOf$default = StringHelper.indexOf(str, str2, 0, false);
        if (indexOf$default < 0) {
            return str;
        }
        int length = str2.length();
        // The search step is at least one character, so an empty pattern still moves forward
        // instead of matching at the same index forever.
        int i = length >= 1 ? length : 1;
        // Capacity assumes a single replacement: for "aXb", "X", "YY" it is 2 + (3 - 1) = 4, which
        // is exactly the result's length. More matches just make the builder grow. A negative sum
        // means int overflow and is reported as OutOfMemoryError.
        int length2 = (str3.length() + (str.length() - length)) - 0;
        if (length2 < 0) {
            throw new OutOfMemoryError();
        }
        StringBuilder sb = new StringBuilder(length2);
        int i2 = 0;
        // Each pass copies the text before the match, then the replacement, and moves i2 past the
        // match.
        do {
            sb.append((CharSequence) str, i2, indexOf$default);
            sb.append(str3);
            i2 = indexOf$default + length;
            if (indexOf$default >= str.length()) {
                break;
            }
            indexOf$default = StringHelper.indexOf(str, str2, indexOf$default + i, false);
        } while (indexOf$default > 0);
        // Appends the tail after the last match, or the whole remainder when i2 is already at the
        // end.
        sb.append((CharSequence) str, i2, str.length());
        return sb.toString();
    }

    public static boolean startsWith(String str, String str2) {
        return startsWithIgnoreCase(str, str2, false);
    }

    public static boolean startsWithIgnoreCase(String str, String str2, boolean z) {
        str.getClass();
        if (z) {
            // The case-insensitive path compares only the first str2.length() characters of str.
            return str.regionMatches(z, 0, str2, 0, str2.length());
        }
        return str.startsWith(str2);
    }
}
