/*
 * The charset Kotlin's String.toByteArray() uses by default: UTF-8 (kotlin.text.Charsets).
 */
package unnamed;

import java.nio.charset.Charset;
import kotlin.text.Charsets;

public final class CharsetHolder {
    public static final Charset defaultCharset = Charsets.UTF_8;

    private CharsetHolder() {
    }
}
