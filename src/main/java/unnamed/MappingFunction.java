/*
 * Mapper that passes null through unchanged; for other input it acts as a ReplaceTransform,
 * running its replacer with its replacement over the string.
 */
package unnamed;

import com.google.common.base.Function;

public abstract class MappingFunction implements Function {

    public MappingFunction() {
    }

    public final Object apply(final Object obj) {
        if (obj == null) {
            return null;
        }
        // Every concrete subclass must be a ReplaceTransform, and the input must be a String;
        // otherwise this throws ClassCastException.
        final ReplaceTransform replaceTransform = (ReplaceTransform) this;
        final String apply = replaceTransform.replacer
                .to(replaceTransform.replacement, (String) obj);
        apply.getClass();
        return apply;
    }

    public MappingFunction(int i) {
    }
}
