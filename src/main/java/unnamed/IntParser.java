/*
 * String-to-number parsing (kotlin.text toIntOrNull); also the base of StringUtilsKt.
 */
package unnamed;

import kotlin.text.StringsKt;

public abstract class IntParser {
    /** The decimal number in text, or null when text is not a valid Int. */
    public static Integer toIntOrNull(String text) {
        return StringsKt.toIntOrNull(text);
    }
}
