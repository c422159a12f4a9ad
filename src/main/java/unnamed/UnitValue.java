/*
 * The Kotlin Unit value, returned by LoginActivity.saveLoginState when it does not suspend.
 */
package unnamed;

import kotlin.Unit;

public final class UnitValue {
    public static final Unit INSTANCE = Unit.INSTANCE;

    private UnitValue() {
    }
}
