/*
 * A dialog action: a Kotlin function with no arguments (kotlin.jvm.functions.Function0), under the
 * type name the app's dialog actions implement.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public interface ZeroArgAction<R> extends Function0<R> {
}
