/*
 * The "OK" / "Got it" / "Awesome!" action of the information dialogs (announcements, notice,
 * developer info). The dialog closes itself after the action, so the action has nothing left to
 * do; selector 2 is the only one the dialogs use.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class NoOpDialogAction implements Function0<Object> {
    public final int id;

    public NoOpDialogAction(int id) {
        this.id = id;
    }

    @Override
    public final Object invoke() {
        return Unit.INSTANCE;
    }
}
