/*
 * Mapper that passes null through unchanged; for other input it acts as a ReplaceTransform,
 * running its replacer with its replacement over the string.
 */
package unnamed;

import com.google.common.base.Function;

public abstract class MappingFunction implements Function {

    public MappingFunction() {
    }

    public final Object apply(final Object input) {
        if (input == null) {
            return null;
        }
        // Every concrete subclass must be a ReplaceTransform, and the input must be a String;
        // otherwise this throws ClassCastException.
        final ReplaceTransform converter = (ReplaceTransform) this;
        final String converted = converter.replacer
                .to(converter.replacement, (String) input);
        converted.getClass();
        return converted;
    }

    public MappingFunction(int i) {
    }
}
