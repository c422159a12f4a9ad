/*
 * Converts strings from one Guava CaseFormat to another (CaseFormat's StringConverter,
 * package-private there): replacer is the source format, replacement the target.
 */
package unnamed;

import com.google.common.base.CaseFormat;

import java.util.Objects;

public final class ReplaceTransform extends MappingFunction {
    public final CaseFormat replacer;
    public final CaseFormat replacement;

    public ReplaceTransform(CaseFormat replacer, CaseFormat replacement) {
        this.replacer = Objects.requireNonNull(replacer);
        this.replacement = Objects.requireNonNull(replacement);
    }

    @Override
    public String toString() {
        return replacer + ".converterTo(" + replacement + ")";
    }
}
